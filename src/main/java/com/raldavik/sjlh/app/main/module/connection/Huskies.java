/*
 * Tracks connectivity changes and reacts to the current network type. The constructor registers
 * this receiver on the application context and reads the starting type. Each connectivity
 * broadcast then refreshes that type and sets the shared image quality in UrlProvider. Unless the
 * type is "none", it also triggers the "NetWorkChange" action with the type as its message. The
 * registration lasts until unregisterBroadcast is called.
 */
package com.raldavik.sjlh.app.main.module.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.NetworkUtils;

public class Huskies extends BroadcastReceiver {

    public final static String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private Context context;
    private String netType;

    public Huskies(Context context) {
        // The application context is kept so the receiver holds no Activity, and both registration
        // and unregistration go through it.
        this.context = context.getApplicationContext();
        registerBroadcast();
        netType = NetworkUtils.getCurrentNetType(context);
    }

    /**
     * 注册网络连接状态变化的广播接受器
     */
    private void registerBroadcast() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ACTION_CONNECTIVITY_CHANGE);
        context.registerReceiver(this, mFilter);
    }

    /**
     * 注销广播
     */
    public void unregisterBroadcast() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so call this once per instance.
        context.unregisterReceiver(this);
    }

    /**
     * 当网络状态变化时，广播接收器监听变化
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, ACTION_CONNECTIVITY_CHANGE)) {
            netType = NetworkUtils.getCurrentNetType(context);
            setImageLevel(netType);
            downloadAPK(netType);
            isNetWorkConnect();
        }
    }

    private void downloadAPK(String netType) {
        if ("wifi".equals(netType)) {
        }
    }

    /**
     * 根据网络类型设置图片质量
     */
    private void setImageLevel(String netType) {
        // Only "2G" selects low quality; "wifi" and every other type, including "none", select
        // high.
        if ("wifi".equals(netType)) {
            UrlProvider.QUALITY = UrlProvider.QUALITY_HIGH;
        } else if ("2G".equals(netType)) {
            UrlProvider.QUALITY = UrlProvider.QUALITY_LOW;
        } else {
            UrlProvider.QUALITY = UrlProvider.QUALITY_HIGH;
        }
    }

    public boolean isNetWorkAvailable() {
        // Any type other than "none" counts as available, and so does a null type.
        return !TextUtils.equals(netType, "none");
    }

    public void isNetWorkConnect() {
        if (isNetWorkAvailable()) {
            SActionMessage actionMessage = new SActionMessage();
            actionMessage.msg = netType;
            SActionManager.getInstance().triggerAction("NetWorkChange",actionMessage);
        }
    }

}
