/*
 * Key-value storage that sends every read, write and delete to a BridgeTableEditor. Values are
 * turned into strings on the way in and parsed back on the way out. Objects and arrays are stored
 * as fastjson JSON text, and primitives through String.valueOf. Typed getters fall back to the
 * caller's default when the key is missing or its text does not parse. The lifecycle methods do
 * nothing and observer registration is ignored, so callers get no change notifications from this
 * store.
 */
package com.raldavik.storage;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.storage.core.AbsTableEditor;
import com.raldavik.storage.core.BridgeTableEditor;

import java.lang.reflect.Array;
import java.util.List;

class BridgeKVStorage implements IStorage {

    private static BridgeKVStorage instance;

    /**
     * Lazily creates the shared instance with double-checked locking. The context passed on the
     * first call builds the editor, and contexts from later calls are ignored.
     */
    public static BridgeKVStorage getInstance(Context context){
        if(instance == null){
            synchronized (BridgeKVStorage.class){
                if(instance == null){
                    instance = new BridgeKVStorage(context);
                }
            }
        }
        return instance;
    }

    private AbsTableEditor mBridgeKVEditor;

    private BridgeKVStorage(Context context){
        mBridgeKVEditor = new BridgeTableEditor(context);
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
        mBridgeKVEditor.put(key, value);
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
        mBridgeKVEditor.delete(key);
    }

    /**
     * A null from the editor is treated as a missing key and replaced by defVal.
     */
    private String getKVFromEditor(String key, String defVal){
        String ret = mBridgeKVEditor.get(key);
        if(ret == null){
            return defVal;
        }
        return ret;
    }

    @Override
    public String get(String key, String defVal) {
        return getKVFromEditor(key, defVal);
    }

    @Override
    public <T> T getObject(String key, Class<T> clazz) {
        // Missing or empty text yields null without any parsing. Malformed JSON or a type mismatch
        // is caught and also yields null.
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
            // Array.newInstance builds an array whose runtime component type is clazz, so the
            // unchecked cast holds. For example, three parsed elements give a clazz[] of length 3.
            return result.toArray((T[]) Array.newInstance(clazz, result.size()));
        }catch (Exception ex){
            return null;
        }
    }

    @Override
    public short getShort(String key, short defVal) {
        String ret = get(key, null);
        try{
            // A missing key reaches valueOf as null, which throws, so the catch returns defVal.
            // Out-of-range text such as "70000" also falls back to defVal.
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
        // Passing the default as text makes a missing key return defVal. Boolean.valueOf never
        // throws, so any stored text other than "true" (in any case), for example "1", reads as
        // false and not as defVal.
        String ret = get(key, String.valueOf(defVal));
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

    //==桥接存储暂时不支持监听
    @Override
    public void registerObserver(Storage.Provider provider, String key, StorageObserver observer) {

    }

    @Override
    public void unregisterObserver(StorageObserver observer) {

    }


}
