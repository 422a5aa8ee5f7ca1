/*
 * Base class for a named disk cache: the constructor builds a DiskCacheExecutor under the name
 * from getCacheName, and every ICacheExecutor call is forwarded to it. Subclasses can change the
 * key through getCacheKey, which only get and the raw-data put apply. The two-argument put passes
 * the key through unchanged. The last config given to updateCacheConfig is kept in mConfigInfo,
 * and the size of the cache folder is computed by walking it on disk.
 */
package com.raldavik.cache.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.cache.ICacheExecutor;
import com.raldavik.cache.base.DiskCacheExecutor;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.runtime.cache.CacheEntry;
import com.raldavik.runtime.cache.CacheKey;

import java.io.File;
import java.util.Map;

/**
 * 用于包装成不同的缓存执行类
 */

public abstract class CacheExecutorWrapper implements ICacheExecutor {

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes. The constructor calls this, so an override runs before
     * the subclass's own fields are initialized.
     */
    protected long getDiskCacheSize() {
        //缓存空间
        return 20 * 1024 * 1024;
    }

    protected Context mContext;
    protected ICacheExecutor mCache;
    protected ConfigJsonInfo mConfigInfo;

    public CacheExecutorWrapper(Context context) {
        mContext = context;
        // getCacheName is abstract and is called here during construction, so an implementation
        // must not depend on subclass instance fields; the ones shown return constants.
        mCache = new DiskCacheExecutor(context, getCacheName(), getDiskCacheSize());
    }

    public abstract String getCacheName();

    public boolean shouldCache(String url) {
        return false;
    }

    /**
     * getCacheKey runs first so the entry is stored under the subclass's key and with the max age
     * it may have filled in; the entry's expiry is then derived from the response headers and that
     * cache control.
     */
    public void put(CacheKey key, byte[] data, Map<String, String> responseHeaders) {
        key = getCacheKey(key);
        put(key, CacheEntry.parseCacheHeaders(responseHeaders, data, key.getCacheControl()));
    }

    protected CacheKey getCacheKey(CacheKey key) {
        return key;
    }

    /**
     * Read lookups go through getCacheKey, so a key built from the URL finds data written by the
     * raw-data put.
     */
    @Override
    public CacheEntry get(CacheKey key) {
        key = getCacheKey(key);
        return mCache.get(key);
    }

    @Override
    public void put(CacheKey key, CacheEntry entry) {
        mCache.put(key, entry);
    }

    @Override
    public void remove(CacheKey key) {
        mCache.remove(key);
    }

    @Override
    public void clear() {
        mCache.clear();
    }

    @Override
    public String getCacheDir() {
        return mCache.getCacheDir();
    }

    public void updateCacheConfig(ConfigJsonInfo info) {
        mConfigInfo = info;
    }

    /**
     * Returns 0 when the delegate reports no directory.
     */
    public long getCacheSize() {
        String cachePath = getCacheDir();
        if(!TextUtils.isEmpty(cachePath)) {
            return getFolderSize(new File(cachePath));
        }
        return 0;
    }
    /**
     * 取得文件夹大小
     * @param file
     * @return
     */
    public static long getFolderSize(File file) {
        // Recursively adds file lengths below the folder. If listFiles gives null (not a
        // directory, or it cannot be read), the loop throws, the catch logs it and the bytes
        // counted so far are returned, which is 0 at the top level.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
