/*
 * Moves statistics records from memory to SQLite and uploads them in batches, keeping the shared
 * state in one Storage object. The Writer thread runs produce: cleanData first re-adds up to 500
 * stored row ids, then each queued record is inserted, its id is appended to the statistic list
 * and uploadCondition is signalled. The Uploader thread runs consume: it waits out the backoff, a
 * missing network or a short list, then removes a batch under the lock, loads and builds its rows
 * and posts them as zipped JSON. The "uploadZip" callbacks delete the rows on "OK" or put the ids
 * back with a growing delay.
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
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.statistics.db.StatisticsDaoUtil;
import com.raldavik.statistics.model.StatisticsInfo;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.NetworkUtils;
import com.raldavik.utils.SLog;
import com.raldavik.utils.TestLog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 思路:
 * <p/>
 * 1. Statistic被queue之后，先存储，再加到statistic队列中，再通过同步唤醒Uploader
 * 2. Uploader被唤醒之后，当statistic数目达到mUploadThreshold时取出一批尝试上传
 * 2.1 失败，将count++，并加回statistic队尾，延迟重试
 * 2.2 成功，从数据库中删除这一批
 */
@SuppressWarnings("rawtypes")
public class StatisticsExecutorV2 {
    /**
     * Keeps the application context, so no shorter-lived context is held.
     */
    private Context mContext;

    private StatisticsBuilder mStatisticsBuilder;

    private StatisticsDaoUtil mStatisticsDao;

    private Writer writer;
    private Uploader uploader;
    private Storage storage;

    /**
     * Creates both threads over one shared Storage but does not start them.
     */
    public StatisticsExecutorV2(Context context, StatisticsBuilder builder) {
        mContext = context.getApplicationContext();
        SQLiteDatabase db = StatisticsDBUtil.getInstance(context).getDb();
        int schemaVersion = StatisticsDBUtil.getInstance(context).getSchemaVersion();
        mStatisticsDao = new StatisticsDaoUtil(db, schemaVersion);
        mStatisticsBuilder = builder;

        storage = new Storage();
        writer = new Writer(storage);
        uploader = new Uploader(storage);
    }

    /**
     * Only enqueues the record; nothing is written to the database until start() runs the writer.
     */
    public void queueStatistic(StatisticsInfo info) {
        storage.queueStatistic(info);
    }

    public void notifyUpload() {
        storage.notifyUpload();
    }

    /**
     * Each thread can be started only once; a second call makes Thread.start throw, and the
     * exception is caught and printed here.
     */
    public void start() {
        try {
            writer.start();
            uploader.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    class Writer extends Thread {

        private Storage storage;

        public Writer(Storage storage) {
            this.storage = storage;
        }

        @Override
        public void run() {
            storage.produce();
        }
    }

    class Uploader extends Thread {

        private Storage storage;

        public Uploader(Storage storage) {
            this.storage = storage;
        }

        @Override
        public void run() {
            storage.consume();
        }
    }

    /**
     * Holds the in-memory id list shared by the writer and the uploader. The uploader waits on
     * uploadCondition, which the writer and notifyUpload signal.
     */
    public class Storage {

        /**
         * Row ids waiting for upload. A LinkedList is not thread-safe, so produce, cleanData and
         * the batch step of consume change it only while holding lock.
         */
        private LinkedList<Long> statistic = new LinkedList<>();

        private static final int DEFAULT_UPLOAD_THRESHOLD = 50;

        private static final long DEFAULT_RETRY_TIME = 20 * 1000L; //20 seconds

        /**
         * Records waiting for the writer. The queue is unbounded; queueStatistic fills it and
         * produce drains it.
         */
        private BlockingQueue<StatisticsInfo> mWritingQueue = new LinkedBlockingQueue<StatisticsInfo>();

        private final Lock lock = new ReentrantLock();

        /**
         * The uploader awaits this condition; produce, cleanData and notifyUpload signal it.
         */
        private final Condition uploadCondition = lock.newCondition();
        private volatile int failureCount = 0;
        private int mUploadThreshold = DEFAULT_UPLOAD_THRESHOLD;
        /**
         * Earliest time for the next upload attempt; 0 means no backoff.
         */
        private volatile long uploadFailureTimestamp = 0;
        private String uploadUrl;

        public Storage() {
            if (BuildConfigUtils.isDaily()) {
                uploadUrl = "http://staging.example/collector/uploadStream";
            } else {
                uploadUrl = "http://collector.example:48005/appstat/log/uploadStream";
            }
        }

        public void queueStatistic(StatisticsInfo info) {
            mWritingQueue.add(info);
        }

        /**
         * signal() requires the caller to hold lock, so the lock is taken around it.
         */
        public void notifyUpload() {
            lock.lock();
            uploadCondition.signal();
            lock.unlock();
        }

        /**
         * Runs on the writer thread and never returns unless interrupted.
         */
        public void produce() {

            cleanData();

            // 用Condition代替wait/notify:
            // myLock.wait() => myCondition.await();
            // myLock.notify() => myCondition.signal();

            try {
                while (true) {
                    StatisticsInfo info = mWritingQueue.take();
                    // The lock is held across the insert so the uploader cannot take a batch while
                    // an id is being appended; a slow insert delays the uploader for as long.
                    lock.lock();
                    if (info != null) {
                        //insert into db里面有可能耗时比较大
                        long id = mStatisticsDao.insert(info);
                        TestLog.d("Insert into db:" + id);
                        if (id > 0) {
                            statistic.add(id);
                        }
                    }
                    // Signals even when the insert gave no id, and the uploader re-checks its
                    // threshold either way.
                    uploadCondition.signal();
                    lock.unlock();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Appends the ids of at most the first 500 stored rows, for example 500 of 1200 rows, and
         * signals the uploader.
         */
        private void cleanData() {
            lock.lock();
            int size = (int) Math.min(500, mStatisticsDao.getCount());
            List<StatisticsInfo> allLimitData = mStatisticsDao.getStatisticsList(0, size);
            if (allLimitData == null) {
                lock.unlock();
                return;
            }
            for (StatisticsInfo info : allLimitData) {
                if (info != null) {
                    statistic.add(info.getId());
                }
            }
            uploadCondition.signal();
            lock.unlock();
        }

        /**
         * Each wait below gives up the lock while waiting, so the writer can keep appending ids.
         */
        public void consume() {
            try {
                while (true) {

                    //没有超过重试时间时才会进此分支
                    if (System.currentTimeMillis() < uploadFailureTimestamp) {
                        lock.lock();
                        //not the time to retry yet
                        long waitTime = uploadFailureTimestamp - System.currentTimeMillis();
                        uploadCondition.await(waitTime, TimeUnit.MILLISECONDS);
                        lock.unlock();
                        continue;
                    }

                    if (!NetworkUtils.isAvailable(mContext)) {
                        lock.lock();
                        // TODO: Create a builtin listener for incoming network connectivity events?
                        uploadCondition.await(DEFAULT_RETRY_TIME, TimeUnit.MILLISECONDS);
                        lock.unlock();
                        continue;
                    }

                    int uploadSize = size();
                    // There is no immediate-upload flag here, so with a threshold of 50, a list of
                    // 49 ids waits for more records.
                    if (uploadSize < mUploadThreshold) {
                        lock.lock();
                        uploadCondition.await(DEFAULT_RETRY_TIME, TimeUnit.MILLISECONDS);
                        lock.unlock();
                        continue;
                    }
                    lock.lock();
                    ArrayList<Long> list = new ArrayList<>();
                    // remove() takes ids from the head, at most mUploadThreshold per batch.
                    for (int i = 0; i < uploadSize && i < mUploadThreshold; i++) {
                        list.add(statistic.remove());
                    }
                    SLog.d("uploading size:", uploadSize, " >= ", mUploadThreshold, ", uploading----");
                    // The database read and the sending of the request happen while holding the
                    // lock, so the writer waits until they finish.
                    List<StatisticsInfo> statisticsInfoList = getStatisticsList(list);
                    // The removed ids are not put back; their rows stay in the database until the
                    // next cleanData.
                    if (statisticsInfoList == null) {
                        lock.unlock();
                        continue;
                    }
                    // Returns once the request is sent; the outcome comes through the callbacks.
                    uploadData(statisticsInfoList, list);
                    lock.unlock();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                lock.unlock();
            }
        }

        public boolean isEmpty() {
            return statistic.isEmpty();
        }

        public int size() {
            return statistic.size();
        }

        private List<StatisticsInfo> getStatisticsList(List<Long> list) {
            List<StatisticsInfo> statisticsList = mStatisticsDao.getStatisticsList(list);
            return getBuildStatisticsList(statisticsList);
        }

        /**
         * Without a builder the DAO list is returned as is. Otherwise each record is replaced by
         * the builder's result, and null results are dropped.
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
         * Serializes the batch as UTF-8 JSON, wraps it in ZipBinary and posts it at low priority,
         * binding the id list to the callbacks.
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
         * Only the exact body "OK" counts as success. It resets the backoff and deletes the rows
         * on AsyncExecutor.
         */
        @NetworkCallback(name = "uploadZip", type = ResponseType.SUCCESS)
        private void onUploadResponse(String response, ArrayList<Long> uploadingList) throws InterruptedException {
            SLog.d("onUploadResponse----response:" + response);
            if (TextUtils.equals(response, "OK")) {
                failureCount = 0;
                uploadFailureTimestamp = 0;
                AsyncExecutor.submit(new DeleteTask(uploadingList));
            } else {
                onFailed(uploadingList);
            }
        }

        @NetworkCallback(name = "uploadZip", type = ResponseType.FAILED)
        private void onUploadFailed(CommonError error, ArrayList<Long> uploadingList) throws InterruptedException {
            onFailed(uploadingList);
        }

        /**
         * Re-adds only positive ids, then sets a delay of (failureCount + 1) × 20 s capped at 600
         * s, for example 40 s after the first failure. It does not signal, so the uploader sees
         * the new delay once its current wait ends.
         */
        private void onFailed(ArrayList<Long> uploadingList) throws InterruptedException {
            SLog.d("onFailed ---- add to uploading size:", uploadingList.size());
            for (Long value : uploadingList) {
                if (value > 0)
                    statistic.add(value);
            }
            ++failureCount;
            uploadFailureTimestamp = System.currentTimeMillis() + Math.min(failureCount * DEFAULT_RETRY_TIME + DEFAULT_RETRY_TIME, 10 * 60 * 1000);
        }
    }

    /**
     * Deletes an uploaded batch's rows on AsyncExecutor.
     */
    private class DeleteTask implements Runnable {

        private ArrayList<Long> mDeletingList = new ArrayList<Long>();

        public DeleteTask(ArrayList<Long> deletingList) {
            mDeletingList = deletingList;
        }

        @Override
        public void run() {
            try {
                SLog.d("Delete db size:", mDeletingList.size());
                mStatisticsDao.deleteAllById(mDeletingList);
                mDeletingList.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
