/*
 * A plain Serializable holder of three strings, each null until set and returned unchanged, so
 * whole banner lists can go through Java serialization.
 */
package com.raldavik.sjlh.category.bean;

import java.io.Serializable;

/**
 * One category banner: the (first or second level) category it belongs to, its picture and the page it opens.
 */
public class CategoryBannerBean implements Serializable {

    private String categoryId;
    private String bannerUrl;
    /**
     * The address of the page the banner opens, kept apart from the picture address in bannerUrl.
     */
    private String tmsUrl;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getTmsUrl() {
        return tmsUrl;
    }

    public void setTmsUrl(String tmsUrl) {
        this.tmsUrl = tmsUrl;
    }
}
