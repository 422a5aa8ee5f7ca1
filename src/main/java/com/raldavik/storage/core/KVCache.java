/*
 * String-keyed cache contract that AbsTableEditor uses for its mirror.
 */
package com.raldavik.storage.core;

/**
 * 功能：键值缓存
 */
interface KVCache<T> {
    T get(String key);

    boolean containsKey(String key);

    void put(String key, T value);

    void remove(String key);
}
