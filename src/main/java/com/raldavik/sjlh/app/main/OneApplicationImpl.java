/*
 * Runs the app's startup configuration, called from OneApplication.onCreate. It initializes the
 * module manager, web view route and HTTP client first, then registers the push entry, debug flags
 * and crash reporter. SDGApi is started only in the main process, followed by analytics with the
 * install channel, the trade SDK, the X5 web environment and both image loaders.
 */
package com.raldavik.sjlh.app.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.meituan.android.walle.WalleChannelReader;
import com.raldavik.network.HeaderIntercept;
import com.raldavik.network.Headers;
import com.raldavik.network.SimplyHttp;
import com.raldavik.network.SimplyHttpConfig;
import com.raldavik.network.tools.Logger;
import com.raldavik.runtime.HeadsGetter;
import com.raldavik.runtime.IPush;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageOptions;
import com.raldavik.sdgapi.api.SDGApi;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.SLog;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.ut.mini.UTAnalytics;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OneApplicationImpl {

    private Application mApplication;
    private Context ctx;

    public OneApplicationImpl(Application application) {
        mApplication = application;
    }

    public void onCreate(Context context) {
        ctx = context;
        // Runs first because it calls ModuleManager.initialize, which comes before
        // setupPushService looks up a module.
        setupHttpClient(context);

        setupPushService();
        
        // Debug logging is on whenever the build is not a release build.
        SLog.isDebugMode = !UrlProvider.isRelease();

        //上报错误
        new SDGUncaughtExceptionHandler().init(context);
        String packageName = BuildConfigUtils.getPackageName();
        // SDGApi starts only in the process whose name equals the package name, so the app's other
        // processes skip it.
        if (getCurProcessName(context).equalsIgnoreCase(packageName)) {
            SDGApi.getInstance().init(context);
        }

        // The channel is read from the APK, and the app key from analytics config, for the
        // analytics session.
        String channel = WalleChannelReader.getChannel(mApplication.getApplicationContext());
        String appkey = AnalyticsConfig.getAppkey(context);
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, appkey, channel);
        MobclickAgent.startWithConfigure(config);
        // Analytics crash capture is enabled only in release builds.
        MobclickAgent.setCatchUncaughtExceptions(UrlProvider.isRelease());

        //初始化阿里百川
        AlibcTradeSDK.asyncInit(context, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                AppMonitor.enableLog(false);
            }
            @Override
            public void onFailure(int code, String msg) {
                AppMonitor.enableLog(false);
            }
        });
        //关闭自动页面统计
        UTAnalytics.getInstance().turnOffAutoPageTrack();

        //优先使用X5
        QbSdk.initX5Environment(mApplication, null);

        /** 配置图片加载插件 */
        ImageOptions imageOptions = new ImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(context.getResources().getDrawable(R.drawable.skin_image_error_image))
                .showImageOnLoading(context.getResources().getDrawable(R.drawable.skin_image_error_image))
                .build();
        ImageLoader.createDefaultDisplayImageOptions(imageOptions);
        // The views that load through Universal Image Loader itself, such as the goods badges
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .init(ImageLoaderHelper.getDefaultImageLoaderConfiguration(context));
    }

    /**
     * 获取当前进程名
     */
    private String getCurProcessName(Context context) {
        // Matches this process's pid against running processes; returns null when none match.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    private void setupPushService() {
        //初始化push服务
        IPush pushMouble = ModuleManager.getModule(IPush.class);
        // Skipped when no IPush module is registered. Otherwise the push payload is routed to the
        // named welcome activity class.
        if (pushMouble != null) {
            //设置透传入口
            pushMouble.bindData("pushClassName", "com.raldavik.sjlh.welcome.WelcomeActivity");
        }
    }

    private void setupHttpClient(Context context) {
        ModuleManager.initialize(context);
        Router.setWebViewAlias("main/webview");
        // Before each request, every header HeadsGetter supplies for that URL is added to the
        // outgoing headers.
        HeaderIntercept headerIntercept = new HeaderIntercept(){
            @Override
            public void header(String url, Headers headers) {
                Map<String, String> headerList = HeadsGetter.getHeaders(mApplication, url);
                for (String key:headerList.keySet()) {
                    headers.add(key, headerList.get(key));
                }

            }
        };

        // Failed requests are retried once, and the connection timeout is 5000 ms.
        SimplyHttpConfig.Builder build =   SimplyHttpConfig.newBuilder(context)
                // retry 重试
                .retry(1)
                // 连接超时时间 设置为5秒
                .connectionTimeout(5000, TimeUnit.MILLISECONDS)
                ;
        build.headerIntercept(headerIntercept);
        SimplyHttp.initialize(build
                .build()
        );
        Logger.setDebug(!UrlProvider.isRelease());
        SLog.isDebugMode = !UrlProvider.isRelease();
    }

}
