/*
 * Keeps up to 10 pooled key objects for reuse, each pairing a url with its own copy of a
 * CacheControl. obtain takes a key from the pool, or makes a new one, and copies the mode and max
 * age into it. recycle clears the key and returns it to the pool, after which the caller must not
 * use it.
 */
package com.raldavik.runtime.cache;

import android.support.v4.util.Pools;

import com.raldavik.utils.DigestUtils;

/**
 * Key of a cache entry: the url, its cache control, and the disk key (md5 hex of the url unless
 * set).
 */
public class CacheKey {

    private static final Pools.SynchronizedPool<CacheKey> POOL = new Pools.SynchronizedPool<>(10);

    private String mUrl;
    private String mKey;
    private final CacheControl mCacheControl = new CacheControl();

    private CacheKey() {
    }

    public static CacheKey obtain(String url, CacheMode cacheMode) {
        CacheKey key = obtain(url, (CacheControl) null);
        key.mCacheControl.setCacheMode(cacheMode);
        return key;
    }

    public static CacheKey obtain(String url, CacheControl cacheControl) {
        CacheKey key = POOL.acquire();
        if (key == null) key = new CacheKey();
        key.mUrl = url;
        // The values are copied, so the caller's CacheControl can change or be reused without
        // touching this key. With null, the reset defaults of a fresh or recycled key stay in
        // place.
        if (cacheControl != null) {
            key.mCacheControl.setCacheMode(cacheControl.getCacheMode());
            key.mCacheControl.setMaxAgeMilliSeconds(cacheControl.getMaxAgeMilliSeconds());
        }
        return key;
    }

    public String getKey() {
        // The key is computed once and cached. setKey replaces it, and recycle clears it, so a
        // reused key hashes its new url.
        if (mKey == null) mKey = DigestUtils.md5ToHex(mUrl == null ? "" : mUrl);
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getUrl() {
        return mUrl;
    }

    public CacheControl getCacheControl() {
        return mCacheControl;
    }

    public void recycle() {
        mUrl = null;
        mKey = null;
        mCacheControl.recycle();
        // Releasing a key that is already in the pool makes the pool throw.
        POOL.release(this);
    }
}
