/*
 * Process-wide singleton that serializes all table work onto one HandlerThread. Callers enqueue
 * pooled Operations into a bounded queue of 100 through put, query and delete. A single
 * DatabaseOperationLooper posted to the worker takes them in order and routes each by table name
 * to its registered AbsTableEditor. It then reports finished PUT and DELETE operations to the
 * editor, fires the callback and returns the Operation to its pool. Registering an editor queues a
 * LOADING operation, so its full-table load runs before anything queued later for that table.
 */
package com.raldavik.storage.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.raldavik.storage.provider.KeyValue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 功能：核心存储类（单例单线程模型）
 */
class StorageModel {

    private static StorageModel instance;
    /**
     * 在非主线程完成所有存储工作
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("storage-loader");

    static {
        // This must run before sWorker below is built: static initializers run in text order, and
        // getLooper needs a started thread.
        sWorkerThread.start();
    }

    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());


    private BlockingQueue<Operation> mDBOperationQueue;

    private Map<String, AbsTableEditor> mTableEditors;

    static StorageModel getInstance(Context context) {
        if (instance == null) {
            synchronized (StorageModel.class) {
                if (instance == null) {
                    instance = new StorageModel(context);
                }
            }
        }
        return instance;
    }

    private StorageModel(Context context) {
        // 消息队列
        mDBOperationQueue = new LinkedBlockingQueue<Operation>(100);

        mTableEditors = new HashMap<String, AbsTableEditor>();
        // The looper never returns, so it holds the worker thread for the life of the process, and
        // anything else posted to sWorker would not run.
        sWorker.post(new DatabaseOperationLooper());
    }

    // *************************************外部接口*******************************************//

    public void registerTableEditor(AbsTableEditor tableEditor) {
        if (tableEditor == null) {
            return;
        }
        // An editor already registered is skipped, while a different editor with the same table
        // name replaces the earlier one.
        if (mTableEditors.containsValue(tableEditor)) {
            return;
        }

        mTableEditors.put(tableEditor.getTableName(), tableEditor);

        loadDatabaseToMirror(tableEditor.getTableName());
    }

    public void unregisterTableEditor(AbsTableEditor tableEditor) {
        if (tableEditor == null) {
            return;
        }

        mTableEditors.remove(tableEditor.getTableName());
    }


    private void loadDatabaseToMirror(String tableName) {
        Operation o = new Operation();
        o.type = Operation.OperationType.LOADING;
        o.tableName = tableName;

        // Built with new rather than taken from the pool. If the queue is full, the load is
        // dropped and that table's dbLoaded stays false.
        mDBOperationQueue.offer(o);
    }

    public boolean put(String tableName, String key, String value, OperationCallback callback) {
        Operation event = Operation.obtainPut(tableName, key, value);
        event.callback = callback;

        return mDBOperationQueue.offer(event);
    }

    public void query(String tableName, String key, OperationCallback callback) {
        Operation event = Operation.obtainQuery(tableName, key);
        event.callback = callback;

        mDBOperationQueue.offer(event);
    }

    public boolean delete(String tableName, String key, OperationCallback callback) {
        Operation event = Operation.obtainDelete(tableName, key);
        event.callback = callback;

        return mDBOperationQueue.offer(event);
    }

    private class DatabaseOperationLooper implements Runnable {
        @Override
        public void run() {
            Operation operation;
            while (true) {
                try {
                    operation = mDBOperationQueue.take();

                    String tableName = operation.tableName;
                    // Operations for an unregistered table are not run, but their callback still
                    // gets a null result.
                    AbsTableEditor te = mTableEditors.get(tableName);

                    OperationResult result = null;
                    if (te != null) {
                        result = te.operateTableAync(operation);
                        if (operation.type == Operation.OperationType.PUT
                                || operation.type == Operation.OperationType.DELETE) {
                            // Called after operateTableAync returns, so the key's queued count
                            // drops only once this write is in the table.
                            te.writeRan(operation.key);
                        }
                    }

                    if (operation.callback != null) {
                        // Runs on the worker thread. GetOperationCallback writes the mirror and
                        // wakes the waiting get from here.
                        operation.callback.onOperationFinish(result);
                    }
                    // Returned to the pool only after the callback, so the instance is not reused
                    // while still in use.
                    operation.release();
                } catch (InterruptedException e) {
                    // An interrupt is printed, and the loop goes on taking operations.
                    e.printStackTrace();
                }
            }
        }
    }


    static interface OperationCallback {
        void onOperationFinish(OperationResult result);
    }

    /**
     * 默认的getOperation回调
     */
    static class GetOperationCallback implements OperationCallback {
        private Object notify;
        private AbsTableEditor editor;
        GetOperationCallback(AbsTableEditor editor, Object notify) {
            this.editor = editor;
            this.notify = notify;
        }
        @Override
        public void onOperationFinish(OperationResult result) {
            // The mirror is written only for a successful result with a non-null key and value, and
            // only while no caller write to the key is queued.
            if (result != null && result.isSuccess()) {
                KeyValue kv = result.getKv();
                if (kv != null) {
                    String key = kv.getKey();
                    String value = kv.getValue();

                    if (key != null && value != null) {
                        editor.loadToMirror(kv.getKey(), kv.getValue());
                    }
                }
            }

            if (notify != null) {
                synchronized (notify) {
                    // Object.notify requires holding the monitor. It wakes the get thread waiting
                    // on this object.
                    notify.notify();
                }
            }
        }
    }
}
