package com.raldavik.keepalive;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class KeepLiveManager {

    private static KeepLiveManager instance = null;
    private Context mContext = null;
    private KeepLiveReceiver mKeepLiveReceiver = null;
    private LockScreenListener mLockScreenListener = null;
    private static boolean isScreenOn;
    public final static int foregroundPushId = 1001;
    public static void startKeepLiveService(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(context, KeepLiveService.class);
            context.startService(intent);
        } else {
            Intent intent = new Intent(context, KeepLiveServiceCompV21.class);
            context.startService(intent);
        }

    }
    static KeepLiveManager getInstance() {
        if (instance == null) {
            instance = new KeepLiveManager();
        }
        return instance;
    }
    private KeepLiveManager() {

    }
    synchronized void  createAndStart(Context context){
        mContext = context;
        registerReceiver(mContext);
    }
    boolean registerScreenListener(LockScreenListener listener){
        if (isScreenOn)
            return false;
        mLockScreenListener = listener;
        return true;
    }

    void unregisterScreenListener(LockScreenListener listener){
        if (mLockScreenListener == listener)
            mLockScreenListener = null;
    }

    private void registerReceiver(Context context) {
        if (mKeepLiveReceiver == null) {
            mKeepLiveReceiver = new KeepLiveReceiver();
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON); //亮屏
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF); //锁屏
            screenFilter.addAction(Intent.ACTION_USER_PRESENT); //解锁
            context.getApplicationContext().registerReceiver(mKeepLiveReceiver, screenFilter);
        }
    }
    public void startKeepLiveActivity() {

        if (mLockScreenListener != null) {
            return;
        }
        Intent intent = new Intent(mContext, KeepLiveActivity.class);
        //通过Intent启动Activity，所以需要设置FLAG_ACTIVITY_NEW_TASK
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    public void finishKeepLiveActivity() {
        if (mLockScreenListener != null){
            mLockScreenListener.onScreenOff();
        }
    }
    public void setIsScreenOn(boolean isScreenOn) {
        KeepLiveManager.isScreenOn = isScreenOn;
    }

    public void setForeground(Service service){
        if(Build.VERSION.SDK_INT < 18){
            service.startForeground(foregroundPushId, new Notification());

        }else {
            service.startForeground(foregroundPushId, new Notification());
            service.startService(new Intent(service, KeepLiveServiceCompV21.InnerService.class));
        }
    }
    interface LockScreenListener{
        void onScreenOff();
        void onScreenOn();
    }
}
