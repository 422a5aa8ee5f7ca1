/*
 * Carries what one config turned into: the resource base, the force-refresh and normal entry
 * lists, and the md5 of that config. PreloadModule fills it in configToPreloadInfo, reads the
 * lists to find uncached URLs, and reads the md5 to label trace events.
 */
package com.raldavik.preload.model;

import com.raldavik.network.bean.CommonResponse;

import java.util.List;

public class PreloadInfo extends CommonResponse {
    //包基地址，基于config
    private String resBase;
    //强刷url列表
    private List<PreloadResInfo> forceRefresh;
    //普通列表
    private List<PreloadResInfo> normal;
    //config的md5值
    String configMd5;

    public String getResBase() {
        return resBase;
    }

    public void setResBase(String resBase) {
        this.resBase = resBase;
    }

    public List<PreloadResInfo> getForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(List<PreloadResInfo> forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public List<PreloadResInfo> getNormal() {
        return normal;
    }

    public void setNormal(List<PreloadResInfo> normal) {
        this.normal = normal;
    }

    public String getConfigMd5() {
        return configMd5;
    }

    public void setConfigMd5(String configMd5) {
        this.configMd5 = configMd5;
    }
}
