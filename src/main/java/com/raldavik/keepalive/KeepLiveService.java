package com.raldavik.keepalive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.Utilities;

public class KeepLiveService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // 在service中创建一个假的activity，，然后让这个假的activity在任务列表中占个坑，一直到屏幕正起来时挂掉。
        KeepLiveManager.getInstance().createAndStart(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void keepLivedNotification(){
        Context context = getApplicationContext();
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String packageName = BuildConfigUtils.getPackageName();
        Intent notificationIntent = context.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        // PendingIntent.FLAG_UPDATE_CURRENT这个参数
        // 如果PendingIntent已经存在，保留它并且只替换它的extra数据
        PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String appName = Utilities.getAppName(context);
        Notification notify = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon).setTicker(appName)
                .setWhen(System.currentTimeMillis()).setContentTitle(appName + "正在运行")
                .setContentText(appName + "将持续为您服务~")
                .setContentIntent(pi).build();
        notify.flags = Notification.FLAG_ONGOING_EVENT;// 点击notificaion栏不清除
        nm.notify(1, notify);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KeepLiveManager.getInstance().setForeground(this);
        return START_STICKY;

    }
}
