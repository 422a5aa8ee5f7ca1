/*
 * Serializable bean that groups one set of web cache rules: per-extension validity periods, a
 * cache on/off switch, host white and black lists, and a map from URL to verify string.
 */
package com.raldavik.cache.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 缓存配置实体Bean
 */

public class WebCacheRuleInfo implements Serializable {

    /**
     * Each item pairs an extension with its validity period, in the same shape HybridCacheImpl
     * keeps for suffix matching and max-age lookup.
     */
    private List<ExtensionInfo> extensions;
    private boolean cacheOn;
    private List<String> cacheWhiteList;
    private List<String> cacheBlacklist;
    /**
     * Declared as HashMap rather than Map, so the getter and setter accept and return that
     * concrete type.
     */
    private HashMap<String,String> verifyMap;


    public List<ExtensionInfo> getExtensions() {
        return extensions;
    }

    public void setExtensions(List<ExtensionInfo> extensions) {
        this.extensions = extensions;
    }

    public boolean isCacheOn() {
        return cacheOn;
    }

    public void setCacheOn(boolean cacheOn) {
        this.cacheOn = cacheOn;
    }

    public List<String> getCacheWhiteList() {
        return cacheWhiteList;
    }

    public void setCacheWhiteList(List<String> cacheWhiteList) {
        this.cacheWhiteList = cacheWhiteList;
    }

    public List<String> getCacheBlacklist() {
        return cacheBlacklist;
    }

    public void setCacheBlacklist(List<String> cacheBlacklist) {
        this.cacheBlacklist = cacheBlacklist;
    }
    public HashMap<String, String> getVerifyMap() {
        return verifyMap;
    }

    public void setVerifyMap(HashMap<String, String> verifyMap) {
        this.verifyMap = verifyMap;
    }
}
