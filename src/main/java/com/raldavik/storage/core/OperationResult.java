/*
 * Outcome of one table operation, handed to callbacks. Each constructor derives success from its
 * argument: true with no argument, rowId > 0 for a row id, and non-null for a KeyValue.
 */
package com.raldavik.storage.core;

import com.raldavik.storage.provider.KeyValue;

public class OperationResult {
    public OperationResult() {
        this.success = true;
    }

    public OperationResult(long rowId) {
        this.rowId = rowId;
        this.success = rowId > 0;
    }

    public OperationResult(KeyValue kv) {
        this.kv = kv;
        this.success = kv != null;
    }

    private boolean success = false;

    private long rowId;

    private KeyValue kv;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public KeyValue getKv() {
        return kv;
    }

    public void setKv(KeyValue kv) {
        this.kv = kv;
    }
}
