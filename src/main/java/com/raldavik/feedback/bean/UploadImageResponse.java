/*
 * Holds the single key string returned for an uploaded image, with a getter and a setter.
 */
package com.raldavik.feedback.bean;

/**
 * Reply of the image upload host: the key under which the photo was stored.
 */
public class UploadImageResponse {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
