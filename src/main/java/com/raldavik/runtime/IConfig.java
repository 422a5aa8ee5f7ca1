/*
 * Config lookup: URL and cache period by key, config MD5, and the parsed config.
 */
package com.raldavik.runtime;

import com.raldavik.runtime.bean.config.ConfigJsonInfo;

public interface IConfig {
    String getConfigUrl(String key);

    long getCacheValidPeriod(String key);

    String getConfigMd5();

    ConfigJsonInfo getConfig();
}
