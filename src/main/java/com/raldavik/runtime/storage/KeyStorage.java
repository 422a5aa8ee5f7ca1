/*
 * Process-wide holder of the stored offset between device clock and server clock, backed by the
 * default key-value storage, used to estimate current server time.
 */
package com.raldavik.runtime.storage;

import android.content.Context;

import com.raldavik.storage.IStorage;
import com.raldavik.storage.Storage;

public class KeyStorage {

    private static KeyStorage instance = null;

    private IStorage mStorage;

    public static KeyStorage getInstance(Context context) {
        if (instance == null) {
            instance = new KeyStorage(context);
        }
        return instance;
    }

    private KeyStorage(Context context) {
        mStorage = Storage.defaultKVStorage(context);
    }

    public void setErrorTime(long eTime) {
        mStorage.putLong("errorTime", eTime);
    }

    public long getErrorTime() {
        return mStorage.getLong("errorTime", 0);
    }


    /**
     * 获取当前服务器时间
     */

    public static long getCurServerTimeFromLocal(Context context) {
        // Example: a stored offset of 500 and a device clock of 1,000,500 ms give 1,000,000; with
        // nothing stored the offset is 0 and the device time is returned as is.
        long errorTime = KeyStorage.getInstance(context).getErrorTime();
        //服务器时间等于系统当前时间减去系统当前时间与服务器时间差值
        return System.currentTimeMillis() - errorTime;
    }

}
