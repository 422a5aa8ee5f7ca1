package com.raldavik.keepalive;

import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

/**
 * 18+ 下通过 JobService 每过`500ms`允许 JobService 悄悄启动一个前台 `Service` 而不弹出 `Notification`
 * */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class KeepLiveServiceCompV21 extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
        KeepLiveManager.getInstance().createAndStart(this);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startJobScheduler();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    public void startJobScheduler(){
        try {
            ComponentName componentName = new ComponentName(getPackageName(), KeepLiveServiceCompV21.class.getName());
            JobInfo.Builder builder = new JobInfo.Builder(1, componentName);
            // Android 7.0
            int SDK_INT = android.os.Build.VERSION.SDK_INT;
            if (SDK_INT >= Build.VERSION_CODES.N) { // android7.0以上，改为500毫秒
                builder.setMinimumLatency(500);
                builder.setOverrideDeadline(500);
                builder.setMinimumLatency(500);
                builder.setBackoffCriteria(500, 0);
            } else {
                // 设定合适的间隔时间 单位：毫秒
                builder.setPeriodic(500);
            }
            builder.setPersisted(true); // 设置设备重启时，执行该任务
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KeepLiveManager.getInstance().setForeground(this);
        startJobScheduler();
        return START_STICKY;
    }

    public static class InnerService extends Service{
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // 当手机锁屏时，在当前service中创建一个notification，然后在结束掉notification，欺骗系统，让系统以为这个service在前台运行，从而不会被系统杀死。
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(getApplicationInfo().icon);
            startForeground(KeepLiveManager.foregroundPushId, builder.build()); //这是调系统方法

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(KeepLiveManager.foregroundPushId);
                    stopSelf();
                }
            },100);
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
