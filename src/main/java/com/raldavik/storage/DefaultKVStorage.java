/*
 * Key-value storage backed by a ConfigTableEditor, with per-key change notification through the
 * Android ContentResolver. Reads and writes use string conversion: JSON text for objects and
 * arrays, String.valueOf for primitives, and typed getters that fall back to the caller's default.
 * Observers are grouped by the key's content URI under the provider authority and the config
 * table. The first registration for a key creates one KeyValueContentObserver and registers it
 * with the resolver, and later registrations join its list. Unregistering drops an observer from
 * every key and unregisters any ContentObserver left with no listeners.
 */
package com.raldavik.storage;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.storage.core.AbsTableEditor;
import com.raldavik.storage.core.ConfigTableEditor;
import com.raldavik.storage.provider.KeyValueProvider;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DefaultKVStorage implements IStorage {

    private static DefaultKVStorage instance;

    /**
     * Creates the shared instance on the first call; contexts from later calls are ignored.
     */
    public static DefaultKVStorage getInstance(Context context){
        if(instance == null){
            synchronized (DefaultKVStorage.class){
                if(instance == null){
                    instance = new DefaultKVStorage(context);
                }
            }
        }
        return instance;
    }

    private AbsTableEditor mTableEditor;
    private Context mContext;
    /**
     * Maps a key's content URI string to the one ContentObserver serving it, so each key is
     * registered with the resolver at most once.
     */
    private Map<String, KeyValueContentObserver> mObservers = new HashMap<>();

    private String mTableName;

    private DefaultKVStorage(Context context){
        // Only the application context is kept here; the editor below receives the context exactly
        // as passed in.
        mContext = context.getApplicationContext();
        mTableName = "config";
        mTableEditor = new ConfigTableEditor(context);
    }

    private String getAuthorities(){
        return "content://" + KeyValueProvider.AUTHORITY + "/";
    }

    private Uri getUri(long id){
        return Uri.parse(getAuthorities() + mTableName + "/" + String.valueOf(id));
    }

    private Uri getKeyUri(String key){
        return Uri.parse(getAuthorities() + mTableName + "/key/" + key);
    }

    /**
     * 从Uri获取Key
     * */
    private String getKey(Uri uri){
        if(uri == null){
            return null;
        }
        // Reverses getKeyUri by stripping the prefix, so .../config/key/theme yields "theme". A
        // null URI yields a null key.
        return uri.toString().replace(getAuthorities() + mTableName + "/key/", "");
    }

    @Override
    public void open() {

    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void close() {

    }

    @Override
    public void put(String key, String value) {
        mTableEditor.put(key, value);
    }

    @Override
    public void put(String key, Object obj) {
        put(key, JSON.toJSONString(obj));
    }

    @Override
    public void put(String key, Object[] objs) {
        put(key, JSON.toJSONString(objs));
    }

    @Override
    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void putShort(String key, short value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void putFloat(String key, float value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void putLong(String key, long value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void del(String key) {
        mTableEditor.delete(key);
    }

    @Override
    public String get(String key, String defVal) {
        String ret = mTableEditor.get(key);
        if(ret == null){
            return defVal;
        }
        return ret;
    }

    @Override
    public <T> T getObject(String key, Class<T> clazz) {
        // Missing or empty text gives null, and parse failures are caught and also give null.
        String ret = get(key, null);
        if(TextUtils.isEmpty(ret)){
            return null;
        }
        try{
            return JSON.parseObject(ret, clazz);
        }catch (Exception ex){
            return null;
        }
    }

    @Override
    public <T> T[] getObjectArray(String key, Class<T> clazz) {
        String ret = get(key, null);
        if(TextUtils.isEmpty(ret)){
            return null;
        }
        try{
            List<T> result = JSON.parseArray(ret, clazz);
            // The array is created with clazz as its runtime component type, so the cast to T[] is
            // valid.
            return result.toArray((T[]) Array.newInstance(clazz, result.size()));
        }catch (Exception ex){
            return null;
        }
    }

    @Override
    public short getShort(String key, short defVal) {
        String ret = get(key, null);
        try{
            // A missing key passes null to valueOf, which throws. The catch turns that case, and
            // any unparseable or out-of-range text, into defVal.
            return Short.valueOf(ret);
        }catch (Exception ex){
            return defVal;
        }
    }

    @Override
    public int getInt(String key, int defVal) {
        String ret = get(key, null);
        try{
            return Integer.valueOf(ret);
        }catch (Exception ex){
            return defVal;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defVal) {
        String ret = get(key, null);
        // This null check is what returns defVal for a missing key. Boolean.valueOf itself never
        // throws and reads any text other than "true" as false.
        if(ret == null){
            return defVal;
        }
        try{
            return Boolean.valueOf(ret);
        }catch (Exception ex){
            return defVal;
        }
    }

    @Override
    public double getDouble(String key, double defVal) {
        String ret = get(key, null);
        try{
            return Double.valueOf(ret);
        }catch (Exception ex){
            return defVal;
        }
    }

    @Override
    public long getLong(String key, long defVal) {
        String ret = get(key, null);
        try{
            return Long.valueOf(ret);
        }catch (Exception ex){
            return defVal;
        }
    }

    @Override
    public float getFloat(String key, float defVal) {
        String ret = get(key, null);
        try{
            return Float.valueOf(ret);
        }catch (Exception ex){
            return defVal;
        }
    }

    @Override
    public void registerObserver(Storage.Provider provider, String key, StorageObserver observer) {
        // Observers are keyed by the exact key URI, and the resolver registration passes
        // notifyForDescendants as false. Only notifications for that exact URI reach them.
        Uri uri = getKeyUri(key);
        KeyValueContentObserver contentObserver = mObservers.get(uri.toString());
        if(contentObserver == null){
            // The provider from the first registration for a key supplies the callback handler and
            // is the one passed to every observer of that key. Later calls for the same key only
            // add to the list and their provider is not used.
            contentObserver = new KeyValueContentObserver(provider, observer);
            mObservers.put(uri.toString(), contentObserver);

            // If no resolver is available, the observer stays in the map but is never registered.
            // Later registrations for that key then only add to a list that receives nothing.
            if(mContext.getContentResolver()!=null) {
                mContext.getContentResolver().registerContentObserver(uri, false, contentObserver);
            }
        }else{
            contentObserver.addObserver(observer);
        }
    }

    @Override
    public void unregisterObserver(StorageObserver observer) {
        // Every key is visited because the same observer may be registered under several keys.
        Iterator it = mObservers.keySet().iterator();
        while(it.hasNext()){
            String key = (String) it.next();
            KeyValueContentObserver contentObserver = mObservers.get(key);
            if(contentObserver != null){
                contentObserver.removeObserver(observer);
                if(contentObserver.isObserverEmpty()){
                    //==解注册并移除带有空观察者列表的ContentObserver
                    if(mContext.getContentResolver()!=null) {
                        mContext.getContentResolver().unregisterContentObserver(contentObserver);
                    }
                    // Removing through the iterator keeps the HashMap iteration valid. Removing
                    // through the map here would make the next it.next() throw
                    // ConcurrentModificationException.
                    it.remove();
                }
            }
        }
    }

    private class KeyValueContentObserver extends ContentObserver{

        private List<StorageObserver> mObservers = new ArrayList<>();
        private Storage.Provider mProvider;

        private KeyValueContentObserver(Storage.Provider provider, StorageObserver observer){
            // The provider's main handler makes onChange run on the main looper.
            super(provider.getMainHandler());
            addObserver(observer);
            mProvider = provider;
        }

        /**
         * 添加观察者
         * */
        private void addObserver(StorageObserver observer){
            // Duplicates, judged by equals, are skipped, so each observer is notified once per
            // change.
            if(mObservers.contains(observer)){
                return;
            }
            mObservers.add(observer);
        }

        /**
         * 移除观察者
         * */
        private void removeObserver(StorageObserver observer){
            if(mObservers.contains(observer)){
                mObservers.remove(observer);
            }
        }

        /**
         * 检测观察者列表是否为空
         * */
        private boolean isObserverEmpty(){
            return mObservers.isEmpty();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String key = getKey(uri);
            // Iterating over a copy lets an observer unregister itself during the callback without
            // breaking the loop.
            for(StorageObserver observer : new ArrayList<>(mObservers)){
                observer.onChanged(mProvider, key);
            }
        }
    }

}
