/*
 * Holds one configured file extension and its cache validity period. HybridCacheImpl copies each
 * config extension into one of these, then uses the period as a max age in milliseconds.
 */
package com.raldavik.cache.bean;

import java.io.Serializable;

/**
 * Extension子项数据解析
 */

public class ExtensionInfo implements Serializable {

    private String extension;
    private long validPeriod;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getValidPeriod() {
        return validPeriod;
    }

    public void setValidPeriod(long validPeriod) {
        this.validPeriod = validPeriod;
    }
}
