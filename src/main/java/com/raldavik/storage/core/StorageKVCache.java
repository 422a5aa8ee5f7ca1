/*
 * Default KVCache, backed by a ConcurrentHashMap so callers can read the mirror while the worker
 * writes it. Like that map, it rejects null keys and values with NullPointerException.
 */
package com.raldavik.storage.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能：默认的缓存
 */
class StorageKVCache<T> implements KVCache<T> {

    private ConcurrentHashMap<String, T> mCache;

    public StorageKVCache() {
        mCache = new ConcurrentHashMap<String, T>();
    }

    @Override
    public T get(String key) {
        return mCache.get(key);
    }

    @Override
    public boolean containsKey(String key) {
        return mCache.containsKey(key);
    }

    @Override
    public void put(String key, T value) {
        mCache.put(key, value);
    }

    @Override
    public void remove(String key) {
        mCache.remove(key);
    }
}
