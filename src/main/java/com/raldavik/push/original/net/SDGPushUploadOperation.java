/*
 * Runnable that posts the current push info as a form request to a token endpoint chosen by build
 * type. It reads the shared SDGPushManager state when it runs, so the tokens and the phone must be
 * set before then.
 */
package com.raldavik.push.original.net;

import com.raldavik.network.request.RequestBuilder;
import com.raldavik.push.original.SDGPushManager;
import com.raldavik.push.original.data.SDGPushInfo;
import com.raldavik.utils.BuildConfigUtils;

/**
 * Sends the device's push tokens with the user's phone and role to the push host, so messages for
 * that user reach this device.
 */
public class SDGPushUploadOperation implements Runnable {

    private static String getUploadUrl() {
        // "daily" and "gray" builds use their own hosts, and any other build type uses the www
        // host.
        switch (BuildConfigUtils.getBuildType()) {
            case "daily":
                return "http://daily.push-service.example/msgcenter/token";
            case "gray":
                return "http://gray.push-service.example/msgcenter/token";
            default:
                return "http://www.push-service.example/msgcenter/token";
        }
    }

    @Override
    public void run() {
        SDGPushInfo info = SDGPushManager.getInstance().getPushInfo();
        // The request is only sent; its reply is never read here.
        RequestBuilder.obtain()
                .postFormEncode()
                .setUrl(getUploadUrl())
                .addParam("mobile", info.getUserPhoneNumber())
                .addParam("role", info.getRole())
                .addParam("xmToken", info.getXMToken())
                .addParam("gtToken", info.getGTToken())
                .addParam("deviceInfo", info.getDeviceInfo())
                .addParam("packageName", info.getPackageName())
                .buildStringRequest()
                .send();
    }
}
