/*
 * Launch screen that decides where the app opens. onCreate first may force the system web view
 * core for device models listed in the remote config. It then reads the launching intent: a push
 * flag with a URL, or a VIEW intent whose query string URL-decodes to JSON carrying params.url. A
 * usable URL becomes a handler message, which interruptMessage answers by starting
 * WindVaneActivity with that URL as entry_url and finishing this screen; otherwise
 * startMainActivity is called. The startActivity overrides add a slide-in transition to every
 * launch from here.
 */
package com.raldavik.sjlh.app.main.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.utils.JsonMapper;
import com.raldavik.sjlh.app.main.webview.WebViewCreator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.utils.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseFragmentActivity {

    /**
     * Message codes handled in interruptMessage; MSG_EXIT_APP only clears exitDoubleClicked.
     */
    private static final int MSG_EXIT_APP = 100;
    private static final int MSG_ENTER_PUSH = 106;
    private static final int MSG_ENTER_HTML = 107;
    private ViewPager guideContainer;
    private TextView countDownTV;
    private LinearLayout countDownLL;
    private ImageView actionIV;
    private LinearLayout indicator;

    /**
     * Set in onCreate from the intent. A push takes priority over a VIEW intent, and each flag
     * counts only together with a usable matching URL.
     */
    private boolean mIsFromHtml = false;
    private boolean mIsFromPush = false;
    private String mFromHtmlUrl = null;
    private String mFromPushUrl = null;

    private boolean exitDoubleClicked = false;

    @Override
    public String getReferrerId() {
        return "unknown";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set; it catches every exception, so a config problem does not
        // stop startup.
        checkCloseX5();
        setContentView(R.layout.ac_loading);
        setupView();
        Intent intent = getIntent();
        String action = intent.getAction();
        mIsFromPush = intent.getBooleanExtra("is_from_push", false);
        if (mIsFromPush) {
            mFromPushUrl = intent.getStringExtra("from_push_url");
            // Falls back to the "url" extra when from_push_url is missing or empty.
            if(TextUtils.isEmpty(mFromPushUrl)) {
                mFromPushUrl = intent.getStringExtra("url");
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            mIsFromHtml = true;
            Uri uri = intent.getData();
            String jsonUrl = null;
            // The query is decoded as UTF-8 and parsed as a JSON map shaped like
            // {"params":{"url":...}}. If decoding throws, jsonUrl stays null and is passed to
            // json2map as is. A null map returns from onCreate at once, so no message is sent and
            // neither startMainActivity nor needRemoveConfig runs.
            if (uri != null && uri.getQuery() != null) {
                try {
                    jsonUrl = URLDecoder.decode(uri.getQuery(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Map<String, Object> map = JsonMapper.json2map(jsonUrl);
                if (map == null) {
                    return;
                }
                // Cast to a raw Map; a params value that is not a map throws ClassCastException
                // here.
                Map<String, String> params = (Map)map.get("params");
                if (params != null) {
                    mFromHtmlUrl = params.get("url");
                }
            }
        }
        // Both routes need Utilities.isUrlAvailable to accept the URL. The launch goes through
        // mHandler, so it happens on a later handler turn after onCreate has returned.
        if (mIsFromPush && Utilities.isUrlAvailable(mFromPushUrl)) {
            mHandler.sendEmptyMessage(MSG_ENTER_PUSH);
        } else if(mIsFromHtml && Utilities.isUrlAvailable(mFromHtmlUrl)) {
            mHandler.sendEmptyMessage(MSG_ENTER_HTML);
        } else {
            startMainActivity();
        }
        needRemoveConfig(getApplicationContext());
    }

    /**
     * An upgrade is detected when the installed version code is greater than the one stored in
     * PreferenceProvider.
     */
    private void needRemoveConfig(Context context) {
        PreferenceProvider provider = PreferenceProvider.instance(context);
        int versionCode = provider.getVersionCode();
        int currentCode = Utilities.getVersionCode(context);
        if(currentCode > versionCode) {
            IConfig module = ModuleManager.getModule(IConfig.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceInfo.instance(getApplicationContext());
    }

    /**
     * Finds the pid of the running process named with the ":BackgroundService" suffix of this
     * package, or returns 0 when no such process is found.
     */
    private int getBackgroundServicePid(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo procInfo : procInfos){
            if(procInfo.processName.equals("com.raldavik.sjlh.app.main:BackgroundService")){
                return procInfo.pid;
            }
        }
        return 0;
    }

    private void setupView() {
        actionIV = (ImageView) findViewById(R.id.action_iv);
        actionIV.setVisibility(View.GONE);
        countDownLL = (LinearLayout) findViewById(R.id.countdown_ll);
        countDownTV = (TextView) findViewById(R.id.countDown_tv);
        guideContainer = (ViewPager) findViewById(R.id.viewpager_guide);
        indicator = (LinearLayout) findViewById(R.id.layout_guide_circles);
    }

    @Override
    protected boolean interruptMessage(Message msg) {
        // Every message is reported as handled. Unknown codes are passed to the base class first.
        // Both enter cases finish this screen so back does not return to it.
        switch(msg.what) {
            case MSG_EXIT_APP:
                exitDoubleClicked = false;
                return true;
            case MSG_ENTER_PUSH:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), WindVaneActivity.class);
                intent.putExtra("entry_url", mFromPushUrl);
                startActivity(intent);
                finish();
                return true;
            case MSG_ENTER_HTML:
                intent = new Intent();
                intent.setClass(getApplicationContext(), WindVaneActivity.class);
                intent.putExtra("entry_url", mFromHtmlUrl);
                startActivity(intent);
                finish();
                return true;
        }
        super.interruptMessage(msg);
        return true;
    }

    public void startMainActivity() {

    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this screen slides in from the right and pushes this screen out to the
        // left.
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int req) {
        super.startActivityForResult(intent, req);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never closes this screen; it only sets
        // exitDoubleClicked, which MSG_EXIT_APP clears.
        exitDoubleClicked = true;
    }


    /**
     * 配置中列出的机型强制使用系统内核
     */
    private void checkCloseX5() {
        // The device list is read only when the config and its configUrl are present. The build
        // model is compared with each entry ignoring case. On the first match a system web view is
        // laid out at zero size and the force-system-core preference is saved.
        try {
             String mode = android.os.Build.MODEL;
              ConfigJsonInfo configJsonInfo = ModuleManager.getModule(IConfig.class).getConfig();
             List<String> devices;
             if (configJsonInfo != null && configJsonInfo.getConfigUrl() != null ) {
                 devices = configJsonInfo.getClose_x5_device();
             } else {
                 return;
             }
             if(devices == null) {
                 return;
             }

             for (String devive : devices) {
                 if(mode != null && devive!=null && mode.equalsIgnoreCase(devive)) {
                     WebViewCreator.getInstance().getSysWebview(this).layout(0,0,0,0);
                     PreferenceProvider.instance(this).setForceSysCore(true);
                     return;
                 }
             }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
