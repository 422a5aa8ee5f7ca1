/*
 * Keeps the app's web configuration in memory, seeded at creation from storage or from the bundled
 * config.json and config-md5.json assets, and refreshed from the network. On app launch and on
 * each return to the foreground it fetches a remote MD5 string, and it fetches the full config
 * only when that string differs from the stored MD5. The new config replaces the in-memory copy on
 * a background task and is saved with its MD5. The loaded config also sets per-URL cache lifetimes
 * by file extension, and a separate request records the offset between the local clock and server
 * time.
 */
package com.raldavik.configv2;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.async.AsyncExecutor;
import com.raldavik.configv2.provider.ConfigProvider;
import com.raldavik.configv2.provider.ConfigUrlProvider;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.runtime.bean.config.ExtensionJsonInfo;
import com.raldavik.runtime.storage.KeyStorage;
import com.raldavik.storage.Storage;
import com.raldavik.utils.IOUtils;
import com.raldavik.utils.UrlUtils;

import java.io.InputStream;
import java.util.List;

public class ConfigModule extends IModule<ConfigJsonInfo> implements IConfig {
    /**
     * Fallback lifetime in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000.
     */
    private static final long DEFAULT_CACHE_VALID_PERIOD = 30L * 24 * 3600 * 1000L; // 30day
    /**
     * Query parameter whose value, when digits only, overrides the cache lifetime for that single
     * URL.
     */
    private static final String SINGLE_URL_CACHE_MARK = "native_cache";
    private static final String CONFIG_FILENAME = "config.json";
    private static final String CONFIG_MD5_FILENAME = "config-md5.json";
    private ConfigJsonInfo mConfig;
    private String mConfigMd5;
    private ConfigProvider mConfigProvider;
    private String mConfigInfoUrl;
    private String mConfigInfoMD5Url;
    private String mLatestConfigMd5;

    @Override
    public String getName() {
        return IConfig.class.getName();
    }

    @Override
    protected void enterForeground() {
        getConfigFromNetworkIfNeed();
        updateServerTime();
    }

    @Override
    protected void enterBackground() {

    }

    @Override
    public void onCreate() {
        // Must run before appLaunch or enterForeground, since the request URLs both of them use
        // are resolved here; ConfigUrlProvider throws if a URL cannot be resolved.
        mConfigProvider = ConfigProvider.getInstance(mContext);
        mConfigInfoUrl = ConfigUrlProvider.getWebViewConfigUrl(mContext);
        mConfigInfoMD5Url = ConfigUrlProvider.getWebViewConfigMD5Url(mContext);
        setConfig(mConfigProvider.getConfig());

        // Nothing was saved yet, or the save flag was cleared, so the bundled asset is used and
        // persisted; if the asset cannot be read, mConfig stays null and saveConfig writes
        // nothing.
        if (mConfig == null) {
            mConfig = getDefaultConfig();
            mConfigProvider.saveConfig(mConfig);
        }

        mConfigMd5 = mConfigProvider.getConfigMD5();
        // A stored MD5 that is absent comes back as an empty string, which selects the bundled
        // default.
        if(TextUtils.isEmpty(mConfigMd5)) {
            mConfigMd5 = getDefaultConfigMD5();
            mConfigProvider.saveConfigMD5(mConfigMd5);
        }
    }

    @Override
    public void appLaunch() {
        getConfigFromNetworkIfNeed();
        updateServerTime();
    }

    @Override
    public Storage.Provider getStorageProvider() {
        return mConfigProvider.getStorageProvider();
    }

    @Override
    public String getConfigMd5() {
        return mConfigMd5;
    }

    @Override
    public ConfigJsonInfo getConfig() {
        return mConfig;
    }

    @Override
    public String getConfigUrl(String key) {
        try {
            return mConfig.getConfigUrl().get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getObserverKey() {
        return ConfigProvider.KEY_CONFIG;
    }

    @Override
    public long getCacheValidPeriod(final String url) {
        return getValidPeriod(url);
    }

    /**
     * Returns -1 when there is no config or the URL's suffix is not listed in its extensions.
     * Otherwise a digits-only native_cache query value wins, then the first extension entry
     * matching the suffix (ignoring case), then the 30-day default. Example: for a listed suffix
     * and a native_cache value of 60000, the result is 60000.
     */
    public long getValidPeriod(final String url) {
        final String extension = UrlUtils.getSuffix(url);
        if (!matchSuffix(extension)) return -1;
        long limitTime = DEFAULT_CACHE_VALID_PERIOD;
        if (UrlUtils.isMatchQuery(url, SINGLE_URL_CACHE_MARK)) {
            String period = UrlUtils.getQueryValue(url, SINGLE_URL_CACHE_MARK);
            // A digit string too long to fit in a long throws here, which leaves the 30-day
            // default in place.
            if (TextUtils.isDigitsOnly(period)) {
                try {
                    limitTime = Long.parseLong(period);
                } catch (NumberFormatException ignored) {
                }
            }
            return limitTime;
        }
        List<ExtensionJsonInfo> configs = mConfig.getExtensions();
        if (configs != null) {
            for (int i = 0; i < configs.size(); i++) {
                ExtensionJsonInfo info = configs.get(i);
                if (info.getExtension().equalsIgnoreCase(extension)) {
                    limitTime = info.getValidPeriod();
                    break;
                }
            }
        }
        return limitTime;
    }

    public boolean matchSuffix(final String suffix) {
        if (mConfig == null || mConfig.getExtensions() == null) return false;
        for (ExtensionJsonInfo info : mConfig.getExtensions()) {
            // Exact, case-sensitive comparison, whereas the lookup in getValidPeriod ignores case.
            if (TextUtils.equals(info.getExtension(), suffix)) {
                return true;
            }
        }
        return false;
    }

    private void getConfigFromNetworkIfNeed() {
        performConfigMd5Request();
    }

    private void performConfigMd5Request() {
        RequestBuilder.obtain()
                .setUrl(mConfigInfoMD5Url)
                .into(this, "getConfigMd5")
                .get()
                .buildStringRequest()
                .send();
    }

    private void performConfigRequest() {
        RequestBuilder.obtain()
                .setUrl(mConfigInfoUrl)
                .into(this, "getConfig")
                .get()
                .buildJsonRequest(ConfigJsonInfo.class)
                .send();
    }

    @NetworkCallback(name = "getConfigMd5", type = ResponseType.SUCCESS)
    @Keep
    private void getConfigMD5FromNetwork(final String newMD5) {
        if (TextUtils.isEmpty(newMD5)) return;
        mLatestConfigMd5 = newMD5;
        if(mConfig != null) {
            mConfig.setExpiredMd5(mConfigMd5);
            mConfig.setLatestMd5(newMD5);
        }
        // Equal MD5s mean the stored config is current, so the full download is skipped.
        if(!TextUtils.equals(newMD5, mConfigMd5)){
            performConfigRequest();
        }
    }

    @NetworkCallback(name = "getConfig", type = ResponseType.SUCCESS)
    @Keep
    private void getConfigFromNetwork(final ConfigJsonInfo latestConfig) {
        AsyncExecutor.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        //如果网络请求的config设置异常,则不替换本地的config
                        if(latestConfig == null) return ;
                        ConfigJsonInfo backupConfig = mConfig;
                        // MD5 stamps come from the previous config when there is one, otherwise
                        // from the fields set by the MD5 callback.
                        String expiredMd5 = backupConfig != null ? backupConfig.getExpiredMd5() : mConfigMd5;
                        String latestMd5 = backupConfig != null ? backupConfig.getLatestMd5() : mLatestConfigMd5;

                        latestConfig.setLatestMd5(latestMd5);
                        latestConfig.setExpiredMd5(expiredMd5);
                        latestConfig.wrapRedirectUrl();
                        setConfig(latestConfig);

                        // The latest MD5 becomes the stored MD5, so a later MD5 response equal to
                        // it skips the download.
                        mConfigMd5 = latestMd5;
                        mConfigProvider.saveConfigMD5(mConfigMd5);
                        mConfigProvider.saveConfig(mConfig);
                    }
                }
        );
    }

    private void setConfig(ConfigJsonInfo config) {
        mConfig = config;
    }

    private ConfigJsonInfo getDefaultConfig() {
        AssetManager mgr = mContext.getAssets();
        InputStream in = null;
        try {
            in = mgr.open(CONFIG_FILENAME);
            String content = IOUtils.toString(in, "utf-8");
            return JSON.parseObject(content, ConfigJsonInfo.class);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return null;
    }

    private String getDefaultConfigMD5() {
        AssetManager mgr = mContext.getAssets();
        InputStream in = null;
        try {
            in = mgr.open(CONFIG_MD5_FILENAME);
            return IOUtils.toString(in, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return null;
    }

    /**
     * Deletes the stored MD5 and the save flag but not the config object; with the flag gone,
     * ConfigProvider.getConfig returns null, so the next onCreate reloads both bundled defaults.
     */
    public static void clearConfig(Context context) {
        ConfigProvider.getInstance(context).clearConfigMD5();
        ConfigProvider.getInstance(context).clearConfigFlag();
    }

    public void updateServerTime() {
            String url = ConfigUrlProvider.getServerTimeUrl(mContext);
            RequestBuilder.obtain().get().setUrl(url).into(this, "getServerTime").buildStringRequest().send();
    }

    @NetworkCallback(name = "getServerTime", type = ResponseType.SUCCESS)
    private void saveServerTime(final String response) {
        // The response is read as whole seconds. Example: a local time of 1,700,000,005,000 ms and
        // a response of 1700000000 give an error time of 5000, the local clock being 5 s ahead.
        long serverTime = Long.parseLong(response) * 1000;
        long errorTime = System.currentTimeMillis() - serverTime;
        KeyStorage.getInstance(mContext).setErrorTime(errorTime);
    }
}
