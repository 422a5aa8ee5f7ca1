/*
 * Wraps the version reply: the status fields inherited from BaseEntity plus one UpdateInfo
 * payload.
 */
package com.raldavik.appupdate.bean;

/**
 * Reply of version/app/update.jsonp: one version under "data".
 */
public class UpdateEntry extends BaseEntity {

    private UpdateInfo data;

    public UpdateInfo getData() {
        return data;
    }

    public void setData(UpdateInfo data) {
        this.data = data;
    }
}
