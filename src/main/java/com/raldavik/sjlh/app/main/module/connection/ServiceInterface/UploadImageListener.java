/*
 * Receives image upload results; onFailed can get null, which MainNetworkUtil passes on transport
 * failure or an empty parsed reply.
 */
package com.raldavik.sjlh.app.main.module.connection.ServiceInterface;

import com.raldavik.sjlh.app.main.model.UploadImageBean;

public interface UploadImageListener {
    void onSuccess(UploadImageBean uploadImageBean);
    void onFailed(UploadImageBean uploadFailureImageBean);
}
