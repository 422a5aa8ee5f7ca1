/*
 * Serializable holder of a shared web page's url, title, description and image url. It declares no
 * serialVersionUID, so the JVM computes one from the class's shape, and adding or removing fields
 * changes it.
 */
package com.raldavik.share.activity;

import java.io.Serializable;

/**
 * The web page ShareModule hands to ShareActivity.
 */
public class WXShareBean implements Serializable {
    private String url;
    private String title;
    private String description;
    private String imgUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
