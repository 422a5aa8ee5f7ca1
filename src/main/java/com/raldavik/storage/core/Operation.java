/*
 * Carries one queued storage request from StorageModel's callers to the worker: its table, type,
 * key, value and optional callback. Instances come from a synchronized pool of up to 10 through
 * the obtain methods. They go back through release once the worker has run the callback, so an
 * Operation must not be touched after release.
 */
package com.raldavik.storage.core;

import android.support.v4.util.Pools;

import com.raldavik.utils.TestLog;

/**
 * 功能：一次操作所包含的内容
 */
public class Operation {

    public enum OperationType {
        LOADING,  // 加载
        PUT,
        DELETE,
        QUERY
    }

    OperationType type;
    String key;
    String value;
    String tableName;

    StorageModel.OperationCallback callback;

    public void print() {
        TestLog.d("table:" + tableName + ", type:" + type + ", key:" + key + ", value:" + value + ",Process:" + android.os.Process.myPid());
    }

    private static final Pools.SynchronizedPool<Operation> EVENTS_POOL = new Pools.SynchronizedPool<Operation>(10);

    public static Operation obtainPut(String tableName, String key, String value) {
        // Reuses a pooled instance when one is free, as obtainDelete and obtainQuery also do.
        // Fields left unset here rely on release having cleared them.
        Operation event = EVENTS_POOL.acquire();
        if (event == null) {
            event = new Operation();
        }
        event.tableName = tableName;
        event.type = OperationType.PUT;
        event.key = key;
        event.value = value;

        return event;
    }

    public static Operation obtainDelete(String tableName, String key) {
        Operation event = EVENTS_POOL.acquire();
        if (event == null) {
            event = new Operation();
        }
        event.tableName = tableName;
        event.type = OperationType.DELETE;
        event.key = key;

        return event;
    }

    public static Operation obtainQuery(String tableName, String key) {
        Operation event = EVENTS_POOL.acquire();
        if (event == null) {
            event = new Operation();
        }
        event.tableName = tableName;
        event.type = OperationType.QUERY;
        event.key = key;
        return event;
    }

    public void release() {
        this.tableName = null;
        this.type = null;
        this.key = null;
        this.value = null;
        this.callback = null;
        // Fields are cleared before pooling. SynchronizedPool keeps the instance only while it
        // holds fewer than 10.
        EVENTS_POOL.release(this);
    }
}
