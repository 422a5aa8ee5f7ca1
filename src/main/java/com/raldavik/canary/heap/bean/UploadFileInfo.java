/*
 * Maps the upload host's reply, whose only field read here is the desc text.
 */
package com.raldavik.canary.heap.bean;

/**
 * Reply of the file upload host; desc tells where the uploaded report is.
 */
public class UploadFileInfo {
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
