/*
 * Holds one lazily built, process-wide instance, created under a lock in getInstance using the
 * first Context passed. It wraps two things: a default key-value store, where the path of the
 * latest merged or downloaded package is written and read under "key_preload", and a default
 * Storage provider, which PreloadModule returns as its storage provider.
 */
package com.raldavik.preload.provider;

import android.content.Context;

import com.raldavik.storage.IStorage;
import com.raldavik.storage.Storage;

public class PreloadStorage {

    public static final String KEY_PRELOAD = "key_preload";

    private IStorage mStorage;
    private Storage.Provider mProvider;
    private static PreloadStorage mInstance;

    public synchronized static PreloadStorage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreloadStorage(context);
        }

        return mInstance;
    }

    private PreloadStorage(Context context) {
        mStorage = Storage.defaultKVStorage(context);
        mProvider = Storage.createDefaultProvider(context);
    }

    public Storage.Provider getProvider() {
        return mProvider;
    }

    public void setKeyPreload(String value) {
        mStorage.put(KEY_PRELOAD, value);
    }

    public String getKeyPreload() {
        return mStorage.get(KEY_PRELOAD, null);
    }
}
