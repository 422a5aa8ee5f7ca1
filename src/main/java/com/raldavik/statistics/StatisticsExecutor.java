/*
 * Persists statistics records to SQLite on a writer thread and uploads their row ids in batches
 * from a second thread. queueStatistic puts records on mWritingQueue. WriteThread inserts each one
 * under the write lock, queues the new id on mUploadQueue and wakes the uploader through
 * mUploadSignal. UploadThread first re-queues up to 500 rows left in the database, then waits
 * until enough ids are queued or an immediate upload is requested, reads and builds those rows
 * under the read lock, and posts them as zipped JSON. An "OK" reply deletes the rows
 * asynchronously; any other outcome puts the ids back and delays the next attempt.
 */
package com.raldavik.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.async.AsyncExecutor;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.ZipBinary;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.statistics.db.StatisticsDaoUtil;
import com.raldavik.statistics.model.StatisticsInfo;
import com.raldavik.statistics.parse.Const;
import com.raldavik.statistics.parse.DefaultParser;
import com.raldavik.statistics.parse.SPMParser;
import com.raldavik.statistics.parse.TagKey;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.IOUtils;
import com.raldavik.utils.NetworkUtils;
import com.raldavik.utils.SLog;
import com.raldavik.utils.Utilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class StatisticsExecutor {

    private static final String TAG = "StatisticsExecutor";

    private static final long DELETE_DB_SIGNAL = -1001L;

    private Context mContext;

    private StatisticsBuilder mStatisticsBuilder;

    /**
     * Records waiting to be inserted. The queue is unbounded; queueStatistic fills it and only
     * WriteThread drains it.
     */
    private LinkedBlockingQueue<StatisticsInfo> mWritingQueue = new LinkedBlockingQueue<StatisticsInfo>();

    /**
     * Row ids that are in the database but not yet uploaded. Ids from a failed upload are appended
     * again, so the order is not strictly the order of insertion.
     */
    private LinkedBlockingQueue<Long> mUploadQueue = new LinkedBlockingQueue<Long>();

    private StatisticsDaoUtil mStatisticsDao;

    /**
     * Monitor the uploader waits on. The writer, notifyUpload, notifyUploadImmediately and
     * onFailed notify it, and it also guards reading and clearing uploadImmediately.
     */
    private Object mUploadSignal = new Object();

    private WriteThread mWriteThread;
    private UploadThread mUploadThread;

    /**
     * Lets the next batch go out below the threshold; the uploader clears it once that batch's ids
     * are taken.
     */
    private boolean uploadImmediately = false;

    private static final int DEFAULT_UPLOAD_THRESHOLD = 50;

    /**
     * The number of statistics data to be uploaded each time
     */
    private int mUploadThreshold = DEFAULT_UPLOAD_THRESHOLD;

    /**
     * Inserts and deletes take the write lock and row reads take the read lock, so a batch query
     * never overlaps an insert or delete.
     */
    private ReadWriteLock rwlock = new ReentrantReadWriteLock();

    /**
     * Builds the DAO over the shared database with its schema version. Both threads are created
     * here but run only after start() or, in a secondary process, queueStatistic.
     */
    StatisticsExecutor(Context context, StatisticsBuilder builder) {
        mContext = context;
        SQLiteDatabase db = StatisticsDBUtil.getInstance(context).getDb();
        int schemaVersion = StatisticsDBUtil.getInstance(context).getSchemaVersion();
        mStatisticsDao = new StatisticsDaoUtil(db, schemaVersion);

        mWriteThread = new WriteThread();
        mUploadThread = new UploadThread();

        mStatisticsBuilder = builder;
    }

    private boolean isStarted = false;

    /**
     * Starts both threads. isStarted is set only after both start() calls return, so the threads
     * are started at most once through here.
     */
    public void start() {
        if (!isStarted) {
            try {
                mWriteThread.start();
                mUploadThread.start();
                isStarted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set when queueStatistic started only the writer thread.
     */
    private boolean isWriteStarted = false;


    /**
     * In a process whose name differs from the package name, the first call starts the writer
     * thread early, so records reach the database without waiting for start(). The record is
     * queued in every case.
     */
    public void queueStatistic(StatisticsInfo info) {
        if (!isStarted && !isWriteStarted) {
            String curProcessName = Utilities.getCurProcessNameV2();
            String curPackageName = BuildConfigUtils.getPackageName();
            try {
                if (!TextUtils.equals(curProcessName, curPackageName)) { //非主进程时单独启动写线程，入库不必等待start()
                    mWriteThread.start();
                    isWriteStarted = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // If no thread is running yet, the record waits in memory until the writer starts.
        mWritingQueue.add(info);
    }

    public void queueUploadId(long uploadId) {
        mUploadQueue.add(uploadId);
    }

    /**
     * Wakes the uploader to re-check its conditions; a batch is still taken only once the
     * threshold is reached.
     */
    public void notifyUpload() {
        synchronized (mUploadSignal) {
            mUploadSignal.notify();
        }
    }


    /**
     * Sets the flag and notifies under the same monitor, so the uploader cannot miss the flag
     * between its check and its wait.
     */
    public void notifyUploadImmediately() {
        synchronized (mUploadSignal) {
            uploadImmediately = true;
            mUploadSignal.notify();
        }
    }

    private class WriteThread extends Thread {
        boolean mQuit = false;

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            while (true) {
                try {
                    // Blocks until a record arrives.
                    StatisticsInfo info = mWritingQueue.take();
                    if (info != null) {
                        rwlock.writeLock().lock();
                        long id;
                        try {
                            id = mStatisticsDao.insert(info);
                        } finally {
                            rwlock.writeLock().unlock();
                        }

                        // Only a positive id means a row was written; any other result is not
                        // queued for upload.
                        if (id > 0) {
                            queueUploadId(id);
                        }

                        // Notifies after every record, so the uploader re-counts the queue as it
                        // grows.
                        synchronized (mUploadSignal) {
                            mUploadSignal.notify();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    mQuit = true;
                } finally {
                    if (mQuit) {
                        break;
                    }
                }
            }
        }

        public void quit() {
            mQuit = true;
            interrupt();
        }
    }

    /**
     * Takes ids from mUploadQueue in batches, loads and uploads their rows, and keeps the retry
     * backoff in uploadFailureTimestamp and failureCount.
     */
    private class UploadThread extends Thread {

        private boolean mQuit = false;
        private CleanStatisticsDataTask cleanTask = null;
        private static final long DEFAULT_RETRY_TIME = 20 * 1000L; //20 seconds

        /**
         * Picks uploadUrl by build type and creates the startup task that re-queues rows left in
         * the database.
         */
        private UploadThread() {
            if (BuildConfigUtils.isDaily()) {
                uploadUrl = "http://stats.example/appstat/uploadStream";
            } else {
                uploadUrl = "http://stats.example/appstat/uploadStream";
            }
            cleanTask = new CleanStatisticsDataTask();
        }

        /**
         * Earliest time for the next attempt; 0 means no backoff. It is volatile because the
         * network callbacks write it.
         */
        private volatile long uploadFailureTimestamp = 0;
        private volatile int failureCount = 0;
        private String uploadUrl;

        @Override
        public void run() {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Runs once on this thread before the first wait, so leftover rows join the queue
            // before any batch is taken.
            if (cleanTask != null) {
                cleanTask.run();
            }
            while (true) {
                try {
                    boolean isNetworkAvailable;
                    int uploadSize = 0;
                    ArrayList<Long> list = new ArrayList<Long>();
                    // The checks and the removal of a batch happen under the monitor, so a notify
                    // cannot slip in between a check and its wait.
                    synchronized (mUploadSignal) {
                        try {
                            if (System.currentTimeMillis() < uploadFailureTimestamp) {
                                //not the time to retry yet
                                long waitTime = uploadFailureTimestamp - System.currentTimeMillis();
                                // A notify can end the wait early; the continue re-runs every
                                // check.
                                mUploadSignal.wait(waitTime);
                                continue;
                            }
                            isNetworkAvailable = NetworkUtils.isAvailable(mContext);
                            if (!isNetworkAvailable) {
                                // TODO: Create a builtin listener for incoming network connectivity events?
                                mUploadSignal.wait(DEFAULT_RETRY_TIME);
                                continue;
                            }


                            uploadSize = mUploadQueue.size();

                            // For example, with a threshold of 50, 30 queued ids wait up to 20 s
                            // and are checked again, while 120 queued ids yield one batch of 50.
                            if (uploadSize < mUploadThreshold && !uploadImmediately) {
                                mUploadSignal.wait(DEFAULT_RETRY_TIME);
                                continue;
                            }

                            // Only this thread removes ids, and uploadSize was counted first, so
                            // take() here does not block.
                            for (int index = 0; index < uploadSize && index < mUploadThreshold; ++index) {
                                list.add(mUploadQueue.take());
                            }
                            uploadImmediately = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    SLog.d(TAG, "uploading size:" + uploadSize + ", mUploadThreshold:" + mUploadThreshold + ", uploading...");
                    // The rows are queried outside the monitor, so notifiers are not held up by
                    // the database read.
                    List<StatisticsInfo> statisticsInfoList = getStatisticsList(list);
                    // Ids already removed from the queue are not put back; their rows stay in the
                    // database until the startup scan re-queues them.
                    if (statisticsInfoList == null || statisticsInfoList.size() == 0) {
                        continue;
                    }

                    addOrganizedId(statisticsInfoList);
                    // Sends the request without waiting for it; the outcome arrives through the
                    // "uploadZip" callbacks, which carry the same id list.
                    uploadData(statisticsInfoList, list);
                } catch (Exception e) {
                    e.printStackTrace();
                    mQuit = true;
                } finally {
                    if (mQuit) {
                        break;
                    }
                }
            }
        }

        /**
         * Stamps every record with the organize id parsed from Constants.getOidParam(). If parsing
         * fails, none are stamped and the batch is still uploaded.
         */
        private void addOrganizedId(List<StatisticsInfo> statisticsInfoList) {
            if (statisticsInfoList == null || statisticsInfoList.size() == 0) {
                return;
            }
            try {
                int organizeId = Integer.valueOf(Constants.getOidParam());
                for (int i = 0; i < statisticsInfoList.size(); i++) {
                    StatisticsInfo info = statisticsInfoList.get(i);
                    if (info != null) {
                        info.setOrganizeId(organizeId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Serializes the batch with fastjson, encodes it as UTF-8, wraps it in ZipBinary and posts
         * it at low priority. uploadingList is bound to the request so the callbacks know which
         * ids it covered.
         */
        private void uploadData(List<StatisticsInfo> statisticsInfoList, ArrayList<Long> uploadingList) {
            String body = JSON.toJSONString(statisticsInfoList);
            byte[] bodyByte = body.getBytes(Charset.forName("UTF-8"));
            ZipBinary zipBinary = new ZipBinary(bodyByte);
            RequestBuilder.obtain().postStream(zipBinary).into(this, "uploadZip", uploadingList).setUrl(uploadUrl)
                    .setPriority(RequestBuilder.Priority.LOW)
                    .buildStringRequest().send();
        }

        /**
         * Only the exact body "OK" counts as success. It resets the backoff and deletes the
         * uploaded rows on AsyncExecutor.
         */
        @NetworkCallback(name = "uploadZip", type = ResponseType.SUCCESS)
        private void onUploadResponse(String response, ArrayList<Long> uploadingList) {
            SLog.d(TAG, "onUploadResponse:" + response);
            if (TextUtils.equals(response, "OK")) {
                failureCount = 0;
                uploadFailureTimestamp = 0;
                AsyncExecutor.submit(new DeleteTask(uploadingList));
            } else {
                onFailed(uploadingList);
            }
        }

        @NetworkCallback(name = "uploadZip", type = ResponseType.FAILED)
        private void onUploadFailed(CommonError error, ArrayList<Long> uploadingList) {
            onFailed(uploadingList);
        }

        /**
         * Puts the ids back and sets the backoff. The delay is (failureCount + 1) × 20 s, capped
         * at 600 s: the first failure waits 40 s, the second 60 s, and from the 29th failure on
         * every delay is 600 s.
         */
        private void onFailed(ArrayList<Long> uploadingList) {
            SLog.d(TAG, "onFailed ---- add to uploading size:" + uploadingList.size());
            // The ids go to the tail, so they are retried after any ids queued in the meantime.
            mUploadQueue.addAll(uploadingList);
            ++failureCount;
            uploadFailureTimestamp = System.currentTimeMillis() + Math.min(failureCount * DEFAULT_RETRY_TIME + DEFAULT_RETRY_TIME, 10 * 60 * 1000);
            // Wakes the uploader so it recomputes its wait from the new timestamp.
            synchronized (mUploadSignal) {
                mUploadSignal.notify();
            }
        }

        /**
         * Loads the rows for the given ids under the read lock, then passes them through the
         * builder outside the lock.
         */
        private List<StatisticsInfo> getStatisticsList(List<Long> list) {
            rwlock.readLock().lock();
            List<StatisticsInfo> statisticsList;
            try {
                statisticsList = mStatisticsDao.getStatisticsList(list);
            } finally {
                rwlock.readLock().unlock();
            }
            return getBuildStatisticsList(statisticsList);
        }

        /**
         * Without a builder the DAO list is returned as is. Otherwise each record is replaced by
         * the builder's result, and records for which it returns null are dropped.
         */
        private List<StatisticsInfo> getBuildStatisticsList(List<StatisticsInfo> statisticsList) {
            if (mStatisticsBuilder == null || statisticsList == null) {
                return statisticsList;
            }

            List<StatisticsInfo> builtList = new ArrayList<>(statisticsList.size());
            for (StatisticsInfo info : statisticsList) {
                StatisticsInfo builtInfo = mStatisticsBuilder.buildStatistics(info);
                if (builtInfo != null) {
                    builtList.add(builtInfo);
                }
            }
            return builtList;
        }

        /**
         * Queues the ids of at most the first 500 stored rows; any rows beyond that are not queued
         * by this scan.
         */
        private class CleanStatisticsDataTask implements Runnable {

            // 启动时把库中残留的数据重新加入上传队列
            @Override
            public void run() {
                rwlock.readLock().lock();
                try {
                    // For example, 1200 stored rows give a size of 500, and 80 rows give 80.
                    int size = (int) Math.min(500, mStatisticsDao.getCount());
                    List<StatisticsInfo> allLimitData = mStatisticsDao.getStatisticsList(0, size);
                    if (allLimitData == null) {
                        SLog.d(TAG, "clean statistics data task! add all size: 0");
                        return;
                    }
                    SLog.d(TAG, "clean statistics data task! add all size:" + allLimitData.size());
                    List<Long> ids = new ArrayList<>();
                    for (StatisticsInfo info : allLimitData) {
                        if (info != null) {
                            ids.add(info.getId());
                        }
                    }
                    mUploadQueue.addAll(ids);
                } finally {
                    rwlock.readLock().unlock();
                }

            }
        }

    }

    /**
     * Unzips a payload in memory and parses each file entry as a JSON array of records, decoded
     * with the platform default charset. The loop stops at the first directory entry. Returns
     * "success" if at least one entry parsed fully, and otherwise "fail", including when an
     * exception cuts the loop short.
     */
    public String uploadV2(byte[] dataBinary) {
        String result = "fail";
        try {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(dataBinary);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(byteInputStream);
            ZipInputStream zis = new ZipInputStream(bufferedInputStream);
            ZipEntry ze;

            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    break;
                }
                byte[] datas = IOUtils.toByteArray(zis);
                String resultStr = new String(datas);
                if (parseRecords(resultStr, "")) {
                    result = "success";
                }
                zis.closeEntry();
            }
            zis.close();
        } catch (Throwable e) {
            System.out.println("解析zip包出错!" + e);
        }
        return result;
    }

    /**
     * Sends each element of the JSON array to SPMParser when its tagKey is "clickMonitor" and to
     * DefaultParser otherwise. Returns true only if the whole array is processed without an
     * exception.
     */
    private boolean parseRecords(String records, String spm) {
        boolean ret = false;
        SPMParser spmParser = new SPMParser();
        DefaultParser defaultParser = new DefaultParser();
        try {
            JSONArray array = new JSONArray(records);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String filed = jsonObject.optString("tagKey", Const.STR_NULL);
                if (filed.equals("clickMonitor")){
                    spmParser.parse(jsonObject, spm);
                }else{
                    defaultParser.parse(jsonObject, spm);
                }
                if (TagKey.REQ_FAIL.equals(filed)) {
                    // TODO: 附带埋点暂时不处理
                    JSONObject value = new JSONObject(jsonObject.optString("tagValue", Const.STR_NULL));
                }
            }
            ret = true;
        } catch (Throwable t) {
            t.printStackTrace();
            System.out.println("解析json错误!" + t);
        }
        return ret;
    }

    /**
     * Runs on AsyncExecutor after a successful upload and deletes the batch's rows under the write
     * lock.
     */
    private class DeleteTask implements Runnable {

        private ArrayList<Long> mDeletingList = new ArrayList<Long>();

        public DeleteTask(ArrayList<Long> deletingList) {
            mDeletingList = deletingList;
        }

        @Override
        public void run() {
            try {
                rwlock.writeLock().lock();
                SLog.d(TAG, "Delete db size:" + mDeletingList.size());
                mStatisticsDao.deleteAllById(mDeletingList);
                // Clears the same list object that the request callback received.
                mDeletingList.clear();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                rwlock.writeLock().unlock();
            }
        }
    }
}
