/*
 * Single-method callback that receives a ConfigJsonInfo.
 */
package com.raldavik.configv2;

import com.raldavik.runtime.bean.config.ConfigJsonInfo;

public interface ConfigObserver {
    void onChange(ConfigJsonInfo json);
}
