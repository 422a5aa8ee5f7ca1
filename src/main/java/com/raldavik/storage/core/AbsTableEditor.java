/*
 * Keeps an in-memory mirror of one key-value table and hands each put, delete and query to the
 * shared StorageModel queue, whose worker later runs them through the subclass's operateTableAync.
 * get reads the mirror first. Only when a miss might be wrong does it queue a query and block, up
 * to a timeout, for the worker to fill the mirror. mQueuedWrites, guarded by its own monitor,
 * counts caller writes that have not run yet, so worker-side loads cannot overwrite a newer mirror
 * value with an older stored one.
 */
package com.raldavik.storage.core;

import android.content.Context;

import com.raldavik.storage.provider.OpenHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 功能：抽象出一套适用于java层本地存储的标准
 */
public abstract class AbsTableEditor {
    /**
     * 读取数据库时的默认等待时间，300ms
     */
    private static final int DEFAULT_READ_WAIT = 300;
    /**
     * 内存最新数据
     */
    protected KVCache<String> mMirror;

    /**
     * 优化存储逻辑，保证绝大数情况下不需要走数据库
     */
    private Set<String> mKetSet;

    protected Context mContext;

    /**
     * Set by a subclass after its full-table load. Until then a mirror miss proves nothing, so get
     * always queries.
     */
    private volatile boolean dbLoaded = false;

    protected void setDbLoaded() {
        this.dbLoaded = true;
    }

    protected void insertKetSet(String key) {
        mKetSet.add(key);
    }

    protected void removeKeySet(String key) {
        mKetSet.remove(key);
    }

    /**
     * Caller puts and deletes that the worker has not run yet, counted by key. While a key has
     * any, its stored value is older than the mirror, so the worker leaves the mirror alone.
     */
    private final Map<String, Integer> mQueuedWrites = new HashMap<String, Integer>();

    /**
     * Called on the worker to copy a stored value into the mirror.
     */
    protected void loadToMirror(String key, String value) {
        synchronized (mQueuedWrites) {
            if (!mQueuedWrites.containsKey(key)) {
                mMirror.put(key, value);
            }
        }
    }

    /**
     * Called on the worker once a caller's put or delete of the key has run.
     */
    void writeRan(String key) {
        synchronized (mQueuedWrites) {
            // Removing and then re-putting lowers the count and drops the entry at zero. Two
            // queued puts of one key give 2, then 1, then no entry, after which loads reach the
            // mirror again.
            Integer count = mQueuedWrites.remove(key);
            if (count != null && count > 1) {
                mQueuedWrites.put(key, count - 1);
            }
        }
    }

    /**
     * Callers must hold the mQueuedWrites monitor, as put and delete do.
     */
    private void writeQueued(String key) {
        Integer count = mQueuedWrites.get(key);
        mQueuedWrites.put(key, count == null ? 1 : count + 1);
    }

    protected StorageModel mDefaultDatabaseModel;

    public AbsTableEditor(Context context) {
        mContext = context;
        mKetSet = new ConcurrentSkipListSet<String>();
        mMirror = new StorageKVCache<String>();
        mDefaultDatabaseModel = StorageModel.getInstance(context);
    }


    /**
     * 数据库异步线程中对表的操作行为
     * @param operation
     * @return OperationResult 操作的结果
     */
    public abstract OperationResult operateTableAync(Operation operation);

    public abstract OpenHelper getDatabase();

    public abstract String getTableName();


    public final String get(String key) {// 默认时延
    	return get (key, DEFAULT_READ_WAIT);
    }

    public final String get(String key, long timeOut) {
        if (key == null) {
            return null;
        }
        String value = mMirror.get(key);

        // A miss is trusted only after the table has loaded and only when the key set lacks the
        // key.
        if (value == null && (mKetSet.contains(key) || !dbLoaded)) {
            Object wait = new Object();
            StorageModel.OperationCallback callback = new StorageModel.GetOperationCallback(this, wait);
            mDefaultDatabaseModel.query(getTableName(), key, callback);
            synchronized (wait) {
                try {
                    // GetOperationCallback notifies this monitor after writing the mirror. After a
                    // timeout the re-read below returns whatever the mirror holds, possibly null.
                    wait.wait(timeOut);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            value = mMirror.get(key);
        }
        return value;
    }

    public final boolean delete(String key) {
        if (key == null) {
            return false;
        }
        // The mirror change, the enqueue and the count happen under one lock, so a worker load
        // cannot slip in between them and bring back the old value.
        synchronized (mQueuedWrites) {
            mMirror.remove(key);
            boolean queued = mDefaultDatabaseModel.delete(getTableName(), key, null);
            if (queued) {
                writeQueued(key);
            }
            return queued;
        }
    }

    public final boolean put(String key, String value) {
        boolean updated;
        if (key == null || value == null) {
            return false;
        }
        synchronized (mQueuedWrites) {
            mMirror.put(key, value);
            // false means the queue was full, so the write is neither counted nor stored, though
            // the mirror already holds the new value.
            updated = mDefaultDatabaseModel.put(getTableName(), key, value, null);
            if (updated) {
                writeQueued(key);
            }
        }
        return updated;
    }
}
