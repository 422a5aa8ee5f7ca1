/*
 * Contract for a string-backed key-value store. It covers typed puts and gets keyed by string,
 * with defaults for missing or unreadable values, plus delete, lifecycle hooks and per-key change
 * observers tied to a Storage.Provider.
 */
package com.raldavik.storage;

public interface IStorage {
    void open();
    boolean isOpen();
    void destroy();
    void close();

    void put(String key, String value);
    void put(String key, Object obj);
    void put(String key, Object[] objs);
    void putInt(String key, int value);
    void putShort(String key, short value);
    void putBoolean(String key, boolean value);
    void putDouble(String key, double value);
    void putFloat(String key, float value);
    void putLong(String key, long value);

    void del(String key);

    /**
     * Returns defVal when the key has no stored value.
     */
    String get(String key, String defVal);
    <T> T getObject(String key, Class<T> clazz);
    <T> T[] getObjectArray(String key, Class<T> clazz);
    short getShort(String key, short defVal);
    int getInt(String key, int defVal);
    boolean getBoolean(String key, boolean defVal);
    double getDouble(String key, double defVal);
    long getLong(String key, long defVal);
    float getFloat(String key, float defVal);

    void registerObserver(Storage.Provider provider, String key, StorageObserver observer);
    void unregisterObserver(StorageObserver observer);
}
