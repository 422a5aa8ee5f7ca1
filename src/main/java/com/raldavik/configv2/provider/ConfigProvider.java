/*
 * Process-wide singleton that persists the config object and its MD5 string in the default
 * key-value storage. A boolean save flag, written after each config, gates reads: without the
 * flag, getConfig returns null even if the object is still stored.
 */
package com.raldavik.configv2.provider;

import android.content.Context;

import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.storage.IStorage;
import com.raldavik.storage.Storage;

public class ConfigProvider {
    public static final String KEY_CONFIG = "key_config";
    private static final String KEY_CONFIG_MD5 = "config_md5";
    private static final String CONFIG_SAVE_FLAG_KEY = "config_flag";

    private IStorage configStorage;
    private Storage.Provider configProvider;
    private static ConfigProvider mProvider;

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized ConfigProvider getInstance(Context context){
        if(mProvider == null){
            mProvider = new ConfigProvider(context);
        }
        return mProvider;
    }

    private ConfigProvider(Context context) {
        this.configStorage = Storage.defaultKVStorage(context);
        this.configProvider = Storage.createDefaultProvider(context);
    }

    public Storage.Provider getStorageProvider() {
        return configProvider;
    }

    public void saveConfig(ConfigJsonInfo config) {
        // A null config writes nothing, so any earlier config and flag stay in place.
        if (config == null) {
            return;
        }
        configStorage.put(KEY_CONFIG, config);
        configStorage.putBoolean(CONFIG_SAVE_FLAG_KEY, true);
    }

    public ConfigJsonInfo getConfig() {
        if (!configStorage.getBoolean(CONFIG_SAVE_FLAG_KEY, false)) {
            return null;
        }
        return configStorage.getObject(KEY_CONFIG, ConfigJsonInfo.class);
    }

    public void saveConfigMD5(String md5) {
        configStorage.put(KEY_CONFIG_MD5, md5);
    }

    public String getConfigMD5() {
        // Returns an empty string, not null, when nothing is stored.
        return configStorage.get(KEY_CONFIG_MD5, "");
    }

    public void clearConfigFlag(){ configStorage.del(CONFIG_SAVE_FLAG_KEY);}

    public void clearConfig() {
        configStorage.del(KEY_CONFIG);
    }

    public void clearConfigMD5() {
        configStorage.del(KEY_CONFIG_MD5);
    }

}
