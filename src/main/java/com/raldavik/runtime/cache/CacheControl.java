/*
 * Per-request cache settings: a mode, which is DEFAULT unless set, and a max age in milliseconds,
 * where 0 means none was set. The copy constructor and recycle let CacheKey copy and reset these
 * values. Because setCacheMode maps null to DEFAULT, getCacheMode never returns null.
 */
package com.raldavik.runtime.cache;

/**
 * Cache mode and max age of one request. By default nothing is cached.
 */
public class CacheControl {

    private CacheMode mCacheMode = CacheMode.DEFAULT;
    private long mMaxAgeMilliSeconds;

    public CacheControl() {
    }

    public CacheControl(CacheControl other) {
        if (other != null) {
            mCacheMode = other.mCacheMode;
            mMaxAgeMilliSeconds = other.mMaxAgeMilliSeconds;
        }
    }

    public void setCacheMode(CacheMode cacheMode) {
        mCacheMode = cacheMode == null ? CacheMode.DEFAULT : cacheMode;
    }

    public CacheMode getCacheMode() {
        return mCacheMode;
    }

    public boolean shouldCache() {
        return mCacheMode == CacheMode.CACHE_FIRST;
    }

    public long getMaxAgeMilliSeconds() {
        return mMaxAgeMilliSeconds;
    }

    /**
     * There is no range check here; parseCacheHeaders uses the value only when it is above 0.
     */
    public void setMaxAgeMilliSeconds(long maxAgeMilliSeconds) {
        mMaxAgeMilliSeconds = maxAgeMilliSeconds;
    }

    public void recycle() {
        mCacheMode = CacheMode.DEFAULT;
        mMaxAgeMilliSeconds = 0;
    }
}
