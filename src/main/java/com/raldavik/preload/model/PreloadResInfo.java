package com.raldavik.preload.model;

import java.util.List;

/**
 * One preloaded page: its url, the md5 to verify it and the resources it includes.
 */
public class PreloadResInfo {
    private String mainUrl;
    private String verify;
    private List<String> includeRes;

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public List<String> getIncludeRes() {
        return includeRes;
    }

    public void setIncludeRes(List<String> includeRes) {
        this.includeRes = includeRes;
    }
}
