/*
 * Entry point that hands out the two key-value stores and builds Provider objects for reading.
 * Each Provider reads through the shared default store and serialises its own reads by locking on
 * itself. It also carries a main-looper Handler that the default store uses to deliver change
 * callbacks. Every created Provider shares the same underlying store instance, so the locks of
 * different Providers do not exclude one another.
 */
package com.raldavik.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Storage {

    /**
     * A read-only view: it offers getters and observer registration, but no writes.
     */
    public static class Provider{
        IStorage mStorage;
        Handler mainHandler;

        private Provider(Context context){
            mStorage = Storage.defaultKVStorage(context);
            mainHandler = new Handler(Looper.getMainLooper());
        }

        public String get(String key, String defVal){
            // Locks only this Provider, so writes made directly through the store or through
            // another Provider are not blocked by it.
            synchronized (this) {
                return mStorage.get(key, defVal);
            }
        }

        /**
         * Identical to get; both delegate to the store's string getter.
         */
        public String getString(String key, String defVal){
            synchronized (this) {
                return mStorage.get(key, defVal);
            }
        }

        public <T> T getObject(String key, Class<T> clazz){
            synchronized (this) {
                return mStorage.getObject(key, clazz);
            }
        }

        public <T> T[] getObjectArray(String key, Class<T> clazz){
            synchronized (this) {
                return mStorage.getObjectArray(key, clazz);
            }
        }

        public short getShort(String key, short defVal){
            synchronized (this) {
                return mStorage.getShort(key, defVal);
            }
        }

        public int getInt(String key, int defVal){
            synchronized (this) {
                return mStorage.getInt(key, defVal);
            }
        }

        public boolean getBoolean(String key, boolean defVal){
            synchronized (this) {
                return mStorage.getBoolean(key, defVal);
            }
        }

        public double getDouble(String key, double defVal){
            synchronized (this) {
                return mStorage.getDouble(key, defVal);
            }
        }

        public long getLong(String key, long defVal){
            synchronized (this) {
                return mStorage.getLong(key, defVal);
            }
        }

        public float getFloat(String key, float defVal){
            synchronized (this) {
                return mStorage.getFloat(key, defVal);
            }
        }

        /**
         * 注册存储对象值改变监听
         */
        public void registerStorageObserver(String key, StorageObserver observer){
            // Passes this Provider so the store can hand it back to observers and use its main
            // handler. Registration is not done under the provider's lock.
            mStorage.registerObserver(this, key, observer);
        }

        /**
         * 注销存储对象的监听
         */
        public void unregisterStorageObserver(StorageObserver observer){
            mStorage.unregisterObserver(observer);
        }

        public Handler getMainHandler(){
            return mainHandler;
        }
    }

    public static Provider createDefaultProvider(Context context){
        return new Provider(context);
    }

    /**
     * Returns the process-wide default store singleton.
     */
    public static IStorage defaultKVStorage(Context context){
        return DefaultKVStorage.getInstance(context);
    }

    public static IStorage bridgeKVStorage(Context context){
        return BridgeKVStorage.getInstance(context);
    }
}
