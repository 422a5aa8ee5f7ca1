/*
 * Shows an ad page in a WebView, with a title bar, back and close buttons and a progress bar. On
 * creation it reads the ad URL and reporting fields from intent extras. It derives a request id
 * from the link type and the current time, and starts a click report before loading the page. Back
 * navigation walks the WebView history first. Once history runs out, or the close button is
 * tapped, closeAd sends a close report tagged with the same request id, sets RESULT_OK and
 * finishes.
 */
package ldd.zhcm.banklibrary.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ldd.zhcm.banklibrary.R;
import ldd.zhcm.banklibrary.appinfo.AppInfoUtil;
import ldd.zhcm.banklibrary.report.AdClickReportTask;
import ldd.zhcm.banklibrary.report.AdCloseReportTask;
import ldd.zhcm.banklibrary.utils.HashUtil;

/**
 * 广告页面
 */
public class WebForAdsActivity extends Activity {

    private WebView          webView;                       // 广告显示view
    private TextView         titleView;                     // 标题
    private ImageView        backView;                      // 返回按钮
    private ImageView        closeView;                     // 关闭按钮
    private ProgressBar      progressBar;                   // 进度条
    private String           adUrl         = ""; // adurl
    /**
     * Formats both the text hashed into requestId and the timestamps sent in the click and close
     * reports.
     */
    private SimpleDateFormat dateFormat    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Stays true until the first finished page with a non-empty title sets the header; titles of
     * later pages are never shown.
     */
    private boolean          titlePending  = true;
    /**
     * Shared by the click and close reports so both carry the same id; empty until onCreate
     * derives it.
     */
    private String requestId = "";                // 请求id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuli_web_for_ad);
        initViews();
        adUrl = getIntent().getStringExtra("shuli_ad_url");
        // finish() only marks the activity to close; the remaining steps of onCreate still run.
        if (TextUtils.isEmpty(adUrl)) {
            finish();
        }
        String identifyId = getIntent().getStringExtra("shuli_ad_identify_id");
        String userName = getIntent().getStringExtra("shuli_ad_user_name");
        String linkType = getIntent().getStringExtra("shuli_ad_link_type");
        String longitude = getIntent().getStringExtra("shuli_ad_lng");
        String latitude = getIntent().getStringExtra("shuli_ad_lat");
        String linkOrigin = getIntent().getStringExtra("shuli_ad_link_origin");
        String phoneNumber = getIntent().getStringExtra("shuli_ad_phone_number");
        // Hashes the link type joined to the time formatted to the second, so two ads of the same
        // link type opened within one second get the same id; a null link type is concatenated as
        // the text "null".
        requestId = HashUtil.hash(linkType + dateFormat.format(new Date()));
        // format() runs again here, so the reported time can be one second later than the time
        // hashed into requestId.
        new AdClickReportTask(identifyId, AppInfoUtil.getAppInfo(this), requestId, userName, linkType, longitude, latitude, dateFormat.format(new Date()),
                linkOrigin, phoneNumber).execute();
        setupWebView();
    }

    /**
     * Looks up views from the layout set in onCreate, so it must run after setContentView; both
     * buttons end in closeAd, directly or once history is exhausted.
     */
    private void initViews() {
        webView = (WebView) findViewById(R.id.web_shuli_for_ad);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (ImageView) findViewById(R.id.iv_back);
        closeView = (ImageView) findViewById(R.id.iv_finish);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrClose();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
    }

    /**
     * 初始化webView
     */
    private void setupWebView() {
        // Cleared before loading so back navigation only covers pages visited in this ad session.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        // 开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        //设置是否可以支持JavaScript打开新窗口,默认false
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // GBK is used only for pages that declare no charset of their own.
        webSettings.setDefaultTextEncodingName("GBK");
        webSettings.setNeedInitialFocus(false);
        // 支持本地存储
        webSettings.setDomStorageEnabled(true);
        // 支持缓存
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        // File access is turned off for plain, file-URL and universal cases, so the page cannot
        // load local files through these settings.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getExternalCacheDir().getPath());
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl(adUrl);
        // Loading is asynchronous, so this title is whatever the WebView holds now; onPageFinished
        // replaces it once a non-empty title exists.
        titleView.setText(webView.getTitle());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView instead of handing it to another app;
                // returning true marks the navigation as handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (titlePending && !TextUtils.isEmpty(view.getTitle())) {
                    titlePending = false;
                    titleView.setText(view.getTitle());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears with the new value for any lower progress,
                // such as when the next page starts.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    // 退后或关闭
    private void goBackOrClose() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            closeAd();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Matches the back button: the key is consumed while history remains; with none left,
        // closeAd finishes the activity and the key still falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            else {
                closeAd();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 关闭广告
    private void closeAd() {
        // Uses the requestId set in onCreate, so this report pairs with the earlier click report.
        new AdCloseReportTask(requestId, dateFormat.format(new Date())).execute();
        // RESULT_OK is set on every close path, whether from the button or the back key.
        setResult(RESULT_OK);
        finish();

    }
}
