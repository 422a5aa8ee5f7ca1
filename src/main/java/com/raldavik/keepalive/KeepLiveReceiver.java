package com.raldavik.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeepLiveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!KeepLiveUtils.isKeepLiveApp()){
            return;
        } else {
            String action = intent.getAction();
            // 当屏幕关闭，并没有上锁的情况下，会发出这条消息  默认情况下手机在没有操作的一段时间后自动灭屏，发出这条广播
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                KeepLiveManager.getInstance().setIsScreenOn(false);
                KeepLiveManager.getInstance().startKeepLiveActivity();
            } else if (action.equals(Intent.ACTION_USER_PRESENT) || action.equals(Intent.ACTION_SCREEN_ON)) {
                //解锁 或者用户唤醒屏幕广播
                KeepLiveManager.getInstance().setIsScreenOn(true);
                // 适当释放
                KeepLiveManager.getInstance().finishKeepLiveActivity();
            }
        }
    }
}
