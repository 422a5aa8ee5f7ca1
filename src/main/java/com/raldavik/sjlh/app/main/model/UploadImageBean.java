/*
 * Holds the single key returned for an uploaded image.
 */
package com.raldavik.sjlh.app.main.model;

/**
 * 图片上传结果：key 为图片在服务端的标识 ·
 */
public class UploadImageBean {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
