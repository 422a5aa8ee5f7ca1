/*
 * Key-value store over the BridgingUtil table. A read first answers two fixed keys from Constants,
 * then checks an LRU cache of 20 entries, then the list of pending writes, and finally the
 * database. A write goes to both the pending list and the cache, and the list is flushed to the
 * database once it reaches WAITING_SAVE_MAX_SIZE. The async variants run database work on one
 * shared "db-loader" HandlerThread. waitingSaveList also serves as the lock every path takes
 * before touching the pending list or the database.
 */
package com.raldavik.sjlh.app.main.module.glue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.raldavik.publiclib.Constants;
import com.raldavik.sjlh.app.main.model.BridgingInfo;
import com.raldavik.sjlh.app.main.module.db.BridgingUtil;
import com.raldavik.utils.LRUCache;
import com.raldavik.utils.SLog;

import java.util.ArrayList;
import java.util.List;

/**********************************************************************
 * 中间层数据操作类 [负责中间层DB的处理]
 */
public class DataProcess {

    private static final int CACHE_SIZE = 20;//缓存20条,存在则不读db了
    /**
     * With a limit of 1, every save reaches the threshold and flushes at once, so the pending list
     * is normally empty between saves.
     */
    private static final int WAITING_SAVE_MAX_SIZE = 1;//最大等待存储到DB的数量
    //缓存
    private LRUCache lruCache;
    List<BridgingInfo> waitingSaveList;//将要放到数据库的缓存
    private static DataProcess dataProcess;
    /**
     * There is one worker thread for the process, and its tasks run one at a time in post order,
     * so an async save posted before an async read is written first.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("db-loader");
    private static final Handler sWorker;
    private static final Handler mainHandler;
    //初始化
    static {
        sWorkerThread.start();
        sWorker = new Handler(sWorkerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }
    /**
     * 获取单例
     */
    public static DataProcess getInstance() {
        if (dataProcess == null) {
            dataProcess = new DataProcess();
        }
        return dataProcess;
    }

    private DataProcess() {
        lruCache = new LRUCache(CACHE_SIZE);
        waitingSaveList = new ArrayList<BridgingInfo>();
    }

    public void postWorkerTask(Runnable task) {
        if(task==null){
            return ;
        }
        // Running inline when already on the worker keeps a task posted from inside another worker
        // task from waiting in the queue behind its caller.
        if (sWorkerThread.getThreadId() == android.os.Process.myTid()) {
            // If we are on the worker thread, run the task immediately
            task.run();
        } else {
            sWorker.post(task);
        }
    }

    public void postMainThread(Runnable task) {
        if(task==null){
            return ;
        }
         mainHandler.post(task);
    }

    public String get(Context context, String key) {
        // These two keys never touch the cache or the database, and are read from Constants on
        // every call, so saving under them has no effect on get.
        if ("kaId".equals(key)) {
            return Constants.getKAId();
        }

        if ("organizeId".equals(key)) {
            return Constants.getOidParam();
        }

        Context realContext =  context.getApplicationContext();
        Object valueObject;
        String value = null;
        // On a cache miss the database value is returned but not put into the cache, so repeated
        // reads of an uncached key each open a new DAO.
        if (null == (valueObject = getFromMemory(key))) {
            BridgingUtil dao = new BridgingUtil(realContext);
            value = dao.getValue(key);
        }else{
            return (String) valueObject;
        }
        return value;
    }

    private String getFromMemory(String key) {
        Object result = lruCache.get(key);
        if (null== result) {
            // The pending list is scanned under the lock because the worker may be flushing and
            // clearing it, and the first entry with a matching key wins.
            synchronized (waitingSaveList) {
                for (int i = 0; i < waitingSaveList.size(); i++) {
                    if (waitingSaveList.get(i) != null && waitingSaveList.get(i).getKey() != null && waitingSaveList.get(i).getKey().equals(key)) {
                        result = waitingSaveList.get(i).getValue();
                        break;
                    }
                }
            }
        }
      return (String) (null!=result?result:null);
    }

    /**
     * Even memory hits are delivered through the worker, so processFinish runs on the worker
     * thread, and it runs inline before getAsync returns when called from that thread.
     */
    public void getAsync(Context context, final String key, final AsyncResultNotice resultNotice) {
        if (resultNotice==null) {
			return ;
		}

        final Context fCtx = context.getApplicationContext();
        final Object value;

        if ((value= getFromMemory(key))!= null) {
            postWorkerTask(new Runnable() {
                @Override
                public void run() {
                    resultNotice.processFinish(value);
                }
            });
        } else {
            postWorkerTask(new Runnable() {
                @Override
                public void run() {
                    BridgingUtil dao = new BridgingUtil(fCtx);
                    String value = dao.getValue(key);
                    if (resultNotice!=null) {
                        resultNotice.processFinish(value);
                    }
                }
            });
        }
    }

    public void save(Context context, String key, String value) {
        BridgingInfo info = new BridgingInfo();
        info.setValue(value);
        info.setKey(key);
        synchronized (waitingSaveList) {
            waitingSaveList.add(info);
        }
        // The cache entry survives the flush, so a get right after save is answered from memory.
        lruCache.put(key, value);
        if (waitingSaveList.size() >= WAITING_SAVE_MAX_SIZE) {
            synchronized (waitingSaveList) {
                // The flush runs on the caller's thread, and other threads wanting the pending
                // list wait on the lock until it is cleared.
                BridgingUtil dao = new BridgingUtil(context);
                dao.deleteList(waitingSaveList);
                dao.saveList(waitingSaveList);
                waitingSaveList.clear();
            }
        }
    }

    public void saveAsync(Context context,final String key, final String value, final AsyncResultNotice resultNotice) {
        final Context fCtx = context.getApplicationContext();
        BridgingInfo info = new BridgingInfo();
        info.setValue(value);
        info.setKey(key);

        synchronized (waitingSaveList) {
            waitingSaveList.add(info);
        }
        lruCache.put(key, value);
        // The posted task flushes whatever the list holds when it runs, which may include entries
        // added by later saves, and the callback fires only when a flush was posted.
        if (waitingSaveList.size() >= WAITING_SAVE_MAX_SIZE) {
            postWorkerTask(new Runnable() {
                @Override
                public void run() {
                    synchronized (waitingSaveList) {
                        BridgingUtil dao = new BridgingUtil(fCtx);
                        dao.deleteList(waitingSaveList);
                        dao.saveList(waitingSaveList);
                        waitingSaveList.clear();
                        if (resultNotice!=null) {
                            resultNotice.processFinish(null);
                        }
                    }
                }
            });
        }
    }

    public void immediatelySaveToDao(Context context) {
        // Unlike the save paths, this flush calls saveList without deleteList first.
        if (waitingSaveList.size() == 0) {
            return;
        }
        Context fCtx = context.getApplicationContext();
        BridgingUtil dao;
        synchronized (waitingSaveList) {
            dao = new BridgingUtil(fCtx);
            dao.saveList(waitingSaveList);
            waitingSaveList.clear();
        }
    }
    /**
     * The memory entry and the database row are removed under one lock, so no reader sees the
     * pending entry after the row is gone.
     */
    public void deleteBykey(Context context,final String key){
        Context fCtx = context.getApplicationContext();
        BridgingUtil dao;
        synchronized (waitingSaveList) {
            removeFromMemory(key);
           dao= new BridgingUtil(fCtx);
           dao.deleteByKey(key);
        }
    }
    private void removeFromMemory(String key) {
        synchronized (waitingSaveList) {
            lruCache.remove(key);
            // Only the first pending entry with the key is removed.
            for (int i = 0; i < waitingSaveList.size(); i++) {
                if (waitingSaveList.get(i).getKey().equals(key)) {
                    waitingSaveList.remove(i);
                    break;
                }
            }
        }
    }
    public void deleteBykeyAsync(Context context, final String key,final AsyncResultNotice resultNotice){
        final Context fCtx = context.getApplicationContext();
        // A synchronous get between this call and the worker's delete misses memory and can still
        // read the old row from the database.
        removeFromMemory(key);
        postWorkerTask(new Runnable() {
            @Override
            public void run() {
                // The memory removal is done on the calling thread; the DB row is deleted on the
                // worker thread. The callback gets null when it finishes.
                synchronized (waitingSaveList) {
                    BridgingUtil dao= new BridgingUtil(fCtx);
                    dao.deleteByKey(key);
                    if (resultNotice!=null) {
                        resultNotice.processFinish(null);
                    }
                }
            }
        });

    }
    @Override
    protected void finalize() throws Throwable {
        SLog.e("Test","finalize");
        super.finalize();
    }

}
