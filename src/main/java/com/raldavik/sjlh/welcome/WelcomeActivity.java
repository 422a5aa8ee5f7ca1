/*
 * Runs the splash screen: it starts a two-second countdown, asks the TheaterViewModel to preload
 * home and location data, and starts the IdentifySDK license setup. When the countdown ends, or on
 * any resume after the first, it runs a permission check. A grant routes to main/guide and
 * finishes this activity, while a denial only finishes it. The route's query string comes either
 * from a VIEW deep link or from the launch intent's extras. The timeCountFinish and
 * checkingPermission flags are shared by the timer callback, onResume and the permission listener.
 */
package com.raldavik.sjlh.welcome;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.alibaba.fastjson.JSON;
import com.linkface.liveness.network.InitLicenseCallback;
import com.raldavik.permission.PermissionListener;
import com.raldavik.permission.PermissionRequest;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.R;
import com.raldavik.sjlh.app.main.activity.BaseFragmentActivity;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.theater.viewmodel.TheaterViewModel;
import com.raldavik.utils.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ldd.zhcm.banklibrary.utils.IdentifySDK;

public class WelcomeActivity extends BaseFragmentActivity {

    /**
     * Countdown length in seconds; startLauncherCounter multiplies it by 1000, giving 2000 ms with
     * one tick per second.
     */
    private static final int DEFAULT_COUNT_DOWN_TIME = 2;
    /**
     * Set only by the timer's onFinish; openGuideActivity does nothing until it is true.
     */
    private boolean timeCountFinish = false;
    private boolean checkingPermission = false;
    /**
     * False until the first onResume, so the resume that follows onCreate does not start a check
     * before the countdown ends.
     */
    boolean isAlreadyInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.WelcomeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        startLauncherCounter();
        preload();
        // The license result and reason are ignored; the splash flow goes on without waiting for
        // this callback.
        IdentifySDK.getInstance().initLicense(WelcomeActivity.this, new InitLicenseCallback() {
            @Override
            public void onResult(boolean result, String reason) {
            }
        });

    }

    private void preload() {
        // ViewModelProviders.of(this) scopes the view model to this activity.
        TheaterViewModel viewModel = ViewModelProviders.of(this).get(TheaterViewModel.class);
        viewModel.registerForPreload(viewModel.getHomeLiveData(), "preload_homeBean");
        viewModel.registerForPreload(viewModel.getLocationLiveData(),"preload_location");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAlreadyInit) {
            //初始化后执行一次权限检查，用户手动判断授予权限
            checkPermission();
        } else {
            //首次进入，标记为已初始化
            isAlreadyInit = true;
        }
    }


    private void checkPermission() {
        // Set only after a grant once the countdown has finished, so any later check returns here. A denial clears it, but
        // finish() has already been called.
        if (checkingPermission) {
            return;
        }
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                openGuideActivity();
                // Copies timeCountFinish: a grant that arrives before the countdown ends opens
                // nothing and leaves the flag false, so the check at onFinish can run again.
                checkingPermission = timeCountFinish;
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                finish();
                checkingPermission = false;
            }
        };
        PermissionRequest request = PermissionRequest.instance(this);
        request.setPermissionListener(permissionListener);
        request.check();
    }

    private void openGuideActivity() {
        if (!timeCountFinish) {
            return;
        }
        String targetUri = "main/guide";
        Intent intent = getIntent();

        //处理deepLink
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            targetUri += "?is_from_html=true";
            Uri deepLinkUri = intent.getData();
            if (deepLinkUri != null && deepLinkUri.getQuery() != null) {
                try {
                    String data = null;
                    try {
                        String query = deepLinkUri.getQuery();
                        data = URLDecoder.decode(query, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Map<String, Object> map = (Map<String, Object>) JSON.parse(data);
                    if (map == null) {
                        return;
                    }
                    Map<String, Object> params = (Map<String, Object>) map.get("params");
                    String htmlUrl = String.valueOf(params.get("url"));
                    if (!UrlUtils.isUrl(htmlUrl)) {
                        htmlUrl = "";
                    }
                    // Encoded so the inner URL's own ':', '/', '?' and '&' do not split the outer
                    // route's query.
                    htmlUrl = Uri.encode(htmlUrl);
                    targetUri += "&from_html_url=" + htmlUrl;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (intent.getExtras() != null) {
                targetUri += "?";
                Bundle bundle = intent.getExtras();
                Set<String> keys = bundle.keySet();
                if (keys.size() > 0) {
                    for (String key : keys) {
                        if ("url".equals(key)) {
                            targetUri += "from_push_url=" + Uri.encode((String) bundle.get(key)) + "&";
                        } else {
                            targetUri += Uri.encode(key) + "=" + Uri.encode(String.valueOf(bundle.get(key))) + "&";
                        }
                    }
                    // Drops the '&' appended after the last pair.
                    targetUri = targetUri.substring(0, targetUri.length() - 1);
                }

            }
        }

        Router.openUri(targetUri, this);
        // Finishing takes the splash off the back stack, so backing out of the guide does not
        // return here.
        finish();
    }

    private void startLauncherCounter() {
        LauncherCountTimer countTimer = new LauncherCountTimer(DEFAULT_COUNT_DOWN_TIME
                * 1000, 1000);
        countTimer.start();
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getActionPage();
    }

    class LauncherCountTimer extends CountDownTimer {

        public LauncherCountTimer(long millisInFuture,
                                  long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            timeCountFinish = true;
            // The flag is set first so that a grant in this pass can reach openGuideActivity.
            checkPermission();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
