/*
 * Routes cache reads and writes by URL to one of three stores: the image store if it accepts the
 * URL, else the hybrid (offline package) store, else the common store. onCreate builds the stores.
 * appLaunch hooks them to the preload and config modules, whose change events pass new resource
 * zips to the hybrid store and new settings to all three stores. get also drops entries whose ttl
 * time has passed. Reads, writes, removal and clear are synchronized on the module; getCacheSize
 * and isNeedCache are not.
 */
package com.raldavik.cache;

import android.text.TextUtils;

import com.raldavik.cache.wrapper.CacheExecutorWrapper;
import com.raldavik.cache.wrapper.CommCacheImpl;
import com.raldavik.cache.wrapper.HybridCacheImpl;
import com.raldavik.cache.wrapper.ImageCacheImpl;
import com.raldavik.runtime.ICache;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IPreload;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.runtime.cache.CacheEntry;
import com.raldavik.runtime.cache.CacheKey;
import com.raldavik.storage.Storage;
import com.raldavik.storage.StorageObserver;
import com.raldavik.utils.SLog;
import com.raldavik.utils.TestLog;

import java.io.File;
import java.util.Map;

/**
 * 缓存模块：提供三个特色缓存 :1、ImageCache 图片的缓存<br/>
 * <p>
 * 2、CommonCache 默认的缓存，一般的HTTP请求缓存<br/>
 * <p>
 * 3、HybirdCache 离线包的缓存<br/>
 */
public class CacheModule extends IModule implements ICache {

    private static final String TAG = "CacheModule";


    /**
     * All three stores are null until onCreate, so every method that touches them needs onCreate
     * to have run first.
     */
    private CacheExecutorWrapper mCommonCache = null;

    private CacheExecutorWrapper mHybridCache = null;

    private CacheExecutorWrapper mImageCache = null;

    /**
     * Casts the hybrid store to its concrete type; before onCreate it yields null, which the
     * preload observer checks.
     */
    private HybridCacheImpl getHybridCache() {
        return (HybridCacheImpl)mHybridCache;
    }

    public void updateCacheConfig(ConfigJsonInfo configJsonInfo) {
        mHybridCache.updateCacheConfig(configJsonInfo);
        mImageCache.updateCacheConfig(configJsonInfo);
        mCommonCache.updateCacheConfig(configJsonInfo);
    }

    private StorageObserver mPreloadObserver = new StorageObserver() {
        @Override
        public void onChanged(Storage.Provider provider, String key) {
            if (getHybridCache() == null) {
                return;
            }
            // Reads the stored file path for the changed key; an empty or missing value means
            // there is nothing to load.
            String re_path = provider.get(key, null);
            if (TextUtils.isEmpty(re_path)) {
                return;
            }
            File filepath = new File(re_path);
            SLog.d("--preload file:", re_path);
            // Only a path that exists on disk is handed to the hybrid store as its new resource
            // zip.
            if (filepath.exists()) {
                getHybridCache().updateCachedResZip(filepath);
            }
        }
    };


    /**
     * 配置变化时更新缓存配置
     */
    private StorageObserver mConfigObserver = new StorageObserver() {
        @Override
        public void onChanged(Storage.Provider provider, String key) {
            // Reads the changed entry as a ConfigJsonInfo and pushes it to all three stores.
            ConfigJsonInfo configInfo = provider.getObject(key, ConfigJsonInfo.class);
            updateCacheConfig(configInfo);
        }
    };


    @Override
    public synchronized CacheEntry get(CacheKey key) {
        CacheExecutorWrapper wrapper = getCacheWrapper(key);
        if (wrapper == null) {
            return null;
        }
        CacheEntry cacheEntry = wrapper.get(key);
        // ttl>0 才有效
        if (cacheEntry != null && cacheEntry.ttl > 0 && cacheEntry.ttl < System.currentTimeMillis()) {
            // 缓存过期，移除cache
            TestLog.d("cacheEntry过期");
            // ttl is compared with the current time in milliseconds, so it acts as an expiry time.
            // With ttl 1000 and now 2000 the entry is removed and null is returned, while a ttl of
            // 0 never expires. remove takes the same lock again, which Java allows for the thread
            // that already holds it.
            remove(key);
            return null;
        }
        return cacheEntry;
    }

    @Override
    public synchronized void put(CacheKey key, byte[] data, Map<String, String> headers) {
        if (key == null) {
            return;
        }
        CacheExecutorWrapper wrapper = getCacheWrapper(key);
        if(wrapper != null){
            // Any old entry is removed before writing, so the store holds only the new data for
            // this key. Keys whose cache control forbids caching get no store and are dropped
            // silently.
            wrapper.remove(key);
            wrapper.put(key, data, headers);
        }
    }

    @Override
    public synchronized void put(CacheKey key, CacheEntry entry) {
        if (key == null || entry == null) {
            return;
        }
        CacheExecutorWrapper wrapper = getCacheWrapper(key);
        if(wrapper != null){
            // Same remove-then-write order as the byte-array put.
            wrapper.remove(key);
            wrapper.put(key, entry);
        }
    }

    @Override
    public synchronized void remove(CacheKey key) {
        CacheExecutorWrapper wrapper = getCacheWrapper(key);
        if (wrapper != null) {
            wrapper.remove(key);
        }
    }

    @Override
    public synchronized void clear() {
        mCommonCache.clear();
        mHybridCache.clear();
        mImageCache.clear();
    }

    @Override
    public long getCacheSize(){
        return mCommonCache.getCacheSize() + mHybridCache.getCacheSize() + mImageCache.getCacheSize();
    }

    @Override
    public boolean isNeedCache(String url){
        // Consults only the hybrid store's URL rule; the image and common stores are not asked.
        return mHybridCache.shouldCache(url);
    }

    private CacheExecutorWrapper getCacheWrapper(CacheKey key) {
        if (key == null) {
            return null;
        }
        // Cache control is checked first, so a no-cache key reaches no store for get, put or
        // remove.
        if (!key.getCacheControl().shouldCache()) {
            return null;
        }
        // The image rule wins over the hybrid rule: a URL both accept goes to the image store, and
        // a URL neither accepts goes to the common store.
        if(mImageCache.shouldCache(key.getUrl())){
            return mImageCache;
        }
        if (mHybridCache.shouldCache(key.getUrl())) {
            return mHybridCache;
        }
        return mCommonCache;
    }


    @Override
    public void onCreate() {
        // Creates the stores; this must run before any other method here touches them.
        mImageCache = new ImageCacheImpl(mContext);
        mHybridCache = new HybridCacheImpl(mContext);
        mCommonCache = new CommCacheImpl(mContext);
    }

    @Override
    public String getName() {
        // Reports the ICache interface name as this module's name, not this class's name.
        return ICache.class.getName();
    }

    @Override
    protected void appLaunch() {
        ((IModule) ModuleManager.getModule(IPreload.class)).registerObserver(mPreloadObserver);
        // Registers both observers, then applies the current config once, so the stores get
        // settings even if no change event follows.
        IConfig config = ModuleManager.getModule(IConfig.class);
        ((IModule) config).registerObserver(mConfigObserver);
        updateCacheConfig(config.getConfig());
    }

    @Override
    protected void enterBackground() {
    }

    @Override
    protected void enterForeground() {

    }
}
