/*
 * Hands out new HybridWebView instances and tears them down; getInstance lazily creates the single
 * shared object with double-checked locking. Each getWebView call builds a fresh view regardless
 * of the pool size, and resetWebView destroys the view passed in.
 */
package com.raldavik.webview;

import android.content.Context;
import android.content.MutableContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class WebViewPool {
    private static WebViewPool sInstance;
    private static List<HybridWebView> sAvailable;
    private static List<HybridWebView> sInUse;
    private int mPoolSize = 3;
    private Context mContext;
    private boolean init = false;
    /**
     * 构造方法
     */
    private WebViewPool() {
        sAvailable = new ArrayList<>();
        sInUse = new ArrayList<>();
    }

    /**
     * 获取实例
     */
    public static WebViewPool getInstance(){
        if (sInstance == null) {
            synchronized (WebViewPool.class) {
                if (sInstance == null) {
                    sInstance = new WebViewPool();
                }
            }
        }
        return sInstance;
    }

    public void setMaxSize(int poolSize){
        mPoolSize = poolSize;
    }

    public void initWebViewPool(Context c){
    }

    public  synchronized HybridWebView getWebView(Context context) {
        // The MutableContextWrapper lets the view's base context be swapped later without
        // recreating the view.
        HybridWebView webView = new HybridWebView(new MutableContextWrapper(context));
        if (webView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        }
        return webView;
    }

    public  synchronized void resetWebView(HybridWebView webView){
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        // After destroy the view cannot be used again.
        webView.destroy();
    }
}
