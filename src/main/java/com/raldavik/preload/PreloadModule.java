/*
 * Keeps a local web resource package in step with the app config. On launch it subscribes to
 * config changes, and each change whose expired and latest md5 differ starts a download into a
 * "temp" folder: a patch applied to the old zip, or a full zip when no old zip is on disk. A
 * successful download stores the new package path in PreloadStorage. A failed one falls back to
 * fetching, one request per URL, each resource named by the config that the cache module lacks,
 * and writes each response into the cache. Handlers are matched to requests by the names given to
 * into(...), and receive the extra into arguments after the response parameter, in the same order.
 */
package com.raldavik.preload;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.preload.model.PreloadInfo;
import com.raldavik.preload.model.PreloadResInfo;
import com.raldavik.preload.provider.PreloadStorage;
import com.raldavik.preload.provider.PreloadUrlProvider;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ICache;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IPreload;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.config.CacheResJsonInfo;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.runtime.cache.CacheKey;
import com.raldavik.runtime.cache.CacheMode;
import com.raldavik.storage.Storage;
import com.raldavik.storage.StorageObserver;
import com.raldavik.utils.SLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreloadModule extends IModule implements IPreload {

    /**
     * Set in onCreate; cacheIsNull reads it to decide what to fetch, and onPreloadFileSuccess
     * writes fetched responses into it.
     */
    private ICache mCacheModule;
    /**
     * Absolute path of the "temp" folder from getLocalDir; every zip and patch file name is
     * resolved against it, so onCreate must run before preLoad.
     */
    private String mPreloadPath;

    @Override
    public String getName() {
        return IPreload.class.getName();
    }

    @Override
    public void onCreate() {
        //创建本地缓存路径
        mPreloadPath = getLocalDir(mContext).getAbsolutePath();
        mCacheModule = ModuleManager.getModule(ICache.class);
    }

    @Override
    protected String getObserverKey() {
        return PreloadStorage.KEY_PRELOAD;
    }

    @Override
    protected void enterForeground() {

    }

    @Override
    protected void enterBackground() {

    }

    @Override
    protected void appLaunch() {
        IConfig configModule = ModuleManager.getModule(IConfig.class);

        StorageObserver observer = new StorageObserver() {
            @Override
            public void onChanged(Storage.Provider provider, String key) {
                //监听配置信息更改，转换为preloadInfo后根据md5进行增量更新或全量更新
                ConfigJsonInfo configInfo = provider.getObject(key, ConfigJsonInfo.class);

                // With no config object under the key there is nothing to compare, so no download
                // starts.
                if (configInfo == null) {
                    return;
                }

                PreloadInfo preloadInfo = configToPreloadInfo(configInfo);
                // Stored so the success and failure handlers can tag trace events with the config
                // version that triggered them.
                preloadInfo.setConfigMd5(configInfo.getLatestMd5());

                // The expired md5 names the package expected on disk and the latest md5 names the
                // package wanted.
                preLoad(preloadInfo, configInfo.getExpiredMd5(), configInfo.getLatestMd5());
            }
        };

        ((IModule) configModule).registerObserver(observer);
    }

    @Override
    protected Storage.Provider getStorageProvider() {
        return PreloadStorage.getInstance(mContext).getProvider();
    }

    /**
     * Does nothing when either md5 is empty or both are equal. Otherwise it sends one request and
     * returns; the outcome arrives later in the "preloadPackage" handlers. Any exception from
     * PreloadUrlProvider propagates out before a request is sent.
     */
    public void preLoad(PreloadInfo preloadInfo, String oldMd5, String newMd5) {

        //配置信息不完整
        if (TextUtils.isEmpty(oldMd5) || TextUtils.isEmpty(newMd5)) {
            return;
        }

        //md5相同，不用处理
        if (oldMd5.equals(newMd5)) {
            return;
        }

        //查询本地是否有md5对应的包
        File file = new File(mPreloadPath + File.separator + oldMd5 + ".zip");
        String fileName;
        String preloadUrl;
        // Example: oldMd5 "a1", newMd5 "b2". Without temp/a1.zip it downloads b2.zip in full; with
        // it, it downloads b2-a1.patch and merges it into temp/b2.zip. The hyphen in the patch
        // name is what makes PreloadUrlProvider choose the patch base URL.
        if (!file.exists()) {
            //全量更新
            fileName = newMd5 + ".zip";
            preloadUrl = PreloadUrlProvider.getPreloadUrl(mContext, fileName);
            // A placeholder File("not exist") stands in as the base package, with isFullPackage
            // true, so the handlers have no real old zip to delete in this case.
            RequestBuilder.obtain()
                    .get()
                    .setUrl(preloadUrl)
                    .into(this, "preloadPackage", new File("not exist"), preloadInfo, true)
                    .buildFileRequest(mPreloadPath + File.separator + fileName)
                    .send();

        } else {
            //增量更新
            fileName = newMd5 + "-" + oldMd5 + ".patch";
            preloadUrl = PreloadUrlProvider.getPreloadUrl(mContext, fileName);
            String patchFileName = mPreloadPath + File.separator + fileName;
            String patchedFileName = mPreloadPath + File.separator + newMd5 + ".zip";
            // The existing old zip is passed both to the patch builder and as the handlers' base
            // package, with isFullPackage false.
            RequestBuilder.obtain()
                    .get()
                    .setUrl(preloadUrl)
                    .into(this, "preloadPackage", file, preloadInfo, false)
                    .buildPatchRequest(file, patchFileName, patchedFileName)
                    .send();
        }
    }

    @NetworkCallback(name = "preloadPackage", type = ResponseType.SUCCESS)
    private void onPreloadPackageSuccess(File mergeFile, File basePackage, PreloadInfo preloadInfo, boolean isFullPackage) {

        SLog.d("-----onPreloadPackageSuccess,file:", mergeFile.getAbsolutePath());

        //删除待合并的原包
        if (basePackage != null && basePackage.exists()) {
            // Removes the old zip once the patch has been merged. In the full case this is the
            // placeholder path.
            basePackage.delete();
        }

        // Without a result file, no path is saved and no success trace is sent.
        if (mergeFile == null || !mergeFile.exists()) {
            return;
        }

        //保存合并后的preload包路径
        PreloadStorage.getInstance(mContext).setKeyPreload(mergeFile.getAbsolutePath());

        if (preloadInfo == null) {
            return;
        }

        String md5 = preloadInfo.getConfigMd5();
        if (isFullPackage) {
            AppTraceTool.tracePreloadFull(md5, true);
        } else {
            AppTraceTool.tracePreloadIncremental(md5, true);
        }
    }

    @NetworkCallback(name = "preloadPackage", type = ResponseType.FAILED)
    private void onPreloadPackageFailed(CommonError error, File basePackage, PreloadInfo preloadInfo, boolean isFullPackage) {

        SLog.d("-----onPreloadPackageFailed");

        // After a failed patch the old zip is kept, so a later config change with the same expired
        // md5 can still take the patch route.
        if (isFullPackage && basePackage != null && basePackage.exists()) {
            basePackage.delete();
        }

        if (preloadInfo == null) {
            return;
        }

        String md5 = preloadInfo.getConfigMd5();
        if (isFullPackage) {
            AppTraceTool.tracePreloadFull(md5, false);
        } else {
            AppTraceTool.tracePreloadIncremental(md5, false);
        }

        //流程继续，拿到preloadInfo的list逐个拉取并缓存
        List<String> urlList = getPreloadUrlList(preloadInfo);
        // Fallback: each uncached URL gets its own low-priority GET. The URL rides along as the
        // extra argument so onPreloadFileSuccess knows the cache key.
        for (String url : urlList) {
            RequestBuilder.obtain().get().setUrl(url)
                    .into(this, "onPreloadFile", url)
                    .setPriority(RequestBuilder.Priority.LOW)
                    .buildCompleteRequest().send();
        }

        // Traced even when every URL was already cached and no request went out.
        AppTraceTool.tracePreloadOneByOne(md5);
    }

    @NetworkCallback(name = "onPreloadFile", type = ResponseType.SUCCESS)
    private void onPreloadFileSuccess(CompleteResponse completeResponse, String url) {
        // The key comes from obtain and is returned by recycle at the end, so it must not be kept
        // or used after that line.
        CacheKey key = CacheKey.obtain(url, CacheMode.CACHE_FIRST);
        // A response without headers is dropped rather than cached.
        if (completeResponse.getResponseHeaders() != null) {
            Map<String, String> header = completeResponse.getResponseHeaders().toRequestHeaders();
            mCacheModule.put(key, completeResponse.getResponseBody(), header);
            SLog.d("---onPreloadFileSuccess:", url, ",key:", key);
        }
        key.recycle();
    }

    /**
     * Returns null for null input. Otherwise it joins normal entries before force-refresh entries,
     * so on duplicates the normal entry's position wins.
     */
    public List<String> getPreloadUrlList(PreloadInfo preloadInfo) {
        //获取未缓存的urlList
        if (preloadInfo == null) {
            return null;
        }
        List<PreloadResInfo> totalUrlList = new ArrayList<>();
        if (preloadInfo.getNormal() != null) {
            totalUrlList.addAll(preloadInfo.getNormal());
        }

        if (preloadInfo.getForceRefresh() != null) {
            totalUrlList.addAll(preloadInfo.getForceRefresh());
        }

        return getPreloadUrlList(totalUrlList);
    }

    /**
     * 获取缓存中还没有的url列表（去重）
     * @param urlList
     * @return
     */
    private List<String> getPreloadUrlList(List<PreloadResInfo> urlList) {
        // Example: entries A{include [x, y], main m1} and B{include [y], main m2}, with nothing
        // cached, give [x, y, m1, m2]. Each entry's includes come before its main URL, and a
        // repeat URL keeps its first position.
        List<String> preloadUrlList = new ArrayList<>();

        for (int i = 0; i < urlList.size(); i++) {

            //依赖的资源
            List<String> includeResList = urlList.get(i).getIncludeRes();

            if (includeResList != null && includeResList.size() > 0) {
                for (int j = 0; j < includeResList.size(); j++) {
                    String url = includeResList.get(j);
                    //如果缓存中没有该url，加入待拉取列表
                    if (cacheIsNull(url)) {
                        if (!preloadUrlList.contains(url)) {
                            preloadUrlList.add(url);
                        }
                    }
                }
            }

            // Main URLs are used as given; only include entries were prefixed with the base in
            // formatUrl.
            String url = urlList.get(i).getMainUrl();
            if (cacheIsNull(url)) {
                if (!preloadUrlList.contains(url)) {
                    preloadUrlList.add(url);
                }
            }
        }

        return preloadUrlList;
    }

    public boolean cacheIsNull(String url) {
        // The finally block returns the key even if the cache lookup throws.
        CacheKey key = CacheKey.obtain(url, CacheMode.CACHE_FIRST);

        try {
            return mCacheModule.get(key) == null;
        } finally {
            key.recycle();
        }
    }

    /**
     * Requires getCacheConfig() to be non-null. Null or empty config lists become empty lists, not
     * null. formatUrl rewrites the config's own include lists in place, and those same list
     * objects are handed to the PreloadResInfo entries.
     */
    private PreloadInfo configToPreloadInfo(ConfigJsonInfo configInfo) {
        PreloadInfo preloadInfo = new PreloadInfo();

        List<CacheResJsonInfo> forceRefreshList = configInfo.getCacheConfig().getForceRefresh();
        String base = configInfo.getCacheConfig().getResBase();
        List<PreloadResInfo> preloadForceRefreshList = new ArrayList<>();

        if (forceRefreshList != null && forceRefreshList.size() > 0) {
            PreloadResInfo preloadResInfo;
            CacheResJsonInfo info;

            for (int i = 0; i < forceRefreshList.size(); i++) {
                preloadResInfo = new PreloadResInfo();
                info = forceRefreshList.get(i);

                preloadResInfo.setVerify(info.getVerify());
                preloadResInfo.setMainUrl(info.getMainUrl());

                formatUrl(info.getIncludeRes(), base);
                preloadResInfo.setIncludeRes(info.getIncludeRes());

                preloadForceRefreshList.add(preloadResInfo);
            }
        }

        preloadInfo.setForceRefresh(preloadForceRefreshList);

        List<CacheResJsonInfo> normalList = configInfo.getCacheConfig().getNormal();
        List<PreloadResInfo> preloadNormalList = new ArrayList<>();

        if (normalList != null && normalList.size() > 0) {
            PreloadResInfo preloadResInfo;
            CacheResJsonInfo info;

            for (int i = 0; i < normalList.size(); i++) {
                preloadResInfo = new PreloadResInfo();
                info = normalList.get(i);

                preloadResInfo.setVerify(info.getVerify());
                preloadResInfo.setMainUrl(info.getMainUrl());

                formatUrl(info.getIncludeRes(), base);
                preloadResInfo.setIncludeRes(info.getIncludeRes());

                preloadNormalList.add(preloadResInfo);
            }
        }
        preloadInfo.setNormal(preloadNormalList);

        preloadInfo.setResBase(base);

        return preloadInfo;
    }

    private void formatUrl(List<String> includeResList, String base) {

        for (int i = 0; includeResList != null && i < includeResList.size(); i++) {
            String url = includeResList.get(i);
            // Anything starting with "http", https included, is kept. Other entries get the base
            // prepended: base "B/" and "js/a.js" give "B/js/a.js".
            if (!url.startsWith("https") && !url.startsWith("http")) {
                includeResList.set(i, base + url);
            }
        }
    }

    /**
     * Picks the app's external files dir when storage is mounted or not removable, then the
     * internal files dir, then a fixed /data/data path. It appends "temp" and creates the folder
     * when it does not exist.
     */
    public File getLocalDir(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalDir = context.getExternalFilesDir(null);
            if (null != externalDir) {
                cachePath = externalDir.getPath();
            }
        }

        if (null == cachePath) {
            if (null != context.getFilesDir()) {
                cachePath = context.getFilesDir().getPath();
            }
            if (null == cachePath) {
                cachePath = "/data/data/" + context.getPackageName() + "/files";
            }
        }
        String filePath = "temp" + File.separator;

        File file = new File(cachePath + File.separator + filePath);
        if (!file.getParentFile().exists() || !file.exists()) {
            file.mkdirs();
        }

        return file;
    }
}
