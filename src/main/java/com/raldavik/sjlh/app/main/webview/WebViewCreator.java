/*
 * Lazily created singleton that takes HybridWebView instances from WebViewPool and gives each one
 * the same settings. Those settings turn off zoom controls, the wide viewport and overview mode,
 * enable JavaScript, stop password saving, set normal text size, bypass the cache and enable
 * JavaScript interface support. The three public getters differ only in whether
 * QbSdk.forceSysWebView() runs first. getSysWebview always calls it, getX5WebView never does, and
 * getWebView does when the stored preference asks for it.
 */
package com.raldavik.sjlh.app.main.webview;

import android.content.Context;

import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.webview.HybridWebView;
import com.raldavik.webview.WebViewPool;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;

public class WebViewCreator {
    private static WebViewCreator instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WebViewCreator getInstance() {
        if (instance == null) {
            instance = new WebViewCreator();
        }
        return instance;
    }

    private WebViewCreator() {
    }

    public HybridWebView getX5WebView(Context context) {
        return initWebView(context, false);
    }

    public HybridWebView getSysWebview(Context context) {
        return initWebView(context, true);
    }

    /**
     * Repeats initWebView's settings, with the force flag read from preferences, so a change to
     * the settings must be made in both places.
     */
    public HybridWebView getWebView(Context context) {
        if (PreferenceProvider.instance(context).getForceSysCore()) {
            QbSdk.forceSysWebView();
        }
        HybridWebView hybridWebView = WebViewPool.getInstance().getWebView(context);
        WebSettings settings = hybridWebView.getSettings();

        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);

        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // LOAD_NO_CACHE makes each page load fetch from the network rather than reuse cached
        // responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        hybridWebView.supportJavascriptInterface(true);
        return hybridWebView;
    }

    private HybridWebView initWebView(Context context, boolean forceSysCore) {
        if (forceSysCore) {
            // A false flag only skips this call. It does not undo a forceSysWebView made earlier.
            QbSdk.forceSysWebView();
        }
        HybridWebView hybridWebView = WebViewPool.getInstance().getWebView(context);
        WebSettings settings = hybridWebView.getSettings();

        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);

        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        hybridWebView.supportJavascriptInterface(true);
        return hybridWebView;
    }


}
