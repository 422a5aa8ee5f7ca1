/*
 * Watches page loads to report each one's duration or failure to AppTraceTool and forwards
 * main-frame errors to HybridWebView as NOTIFY_PAGE_ERROR. It also opens mailto and tel links
 * outside the view, lets an optional UrlFilter decide other navigations, and serves a response
 * from the IInterception module whenever that module has one for a URL. Redirect detection depends
 * on callback order. onPageStarted clears loadingFinished, shouldOverrideUrlLoading marks a
 * redirect if loading has not finished, and onPageFinished reports timing only for a load that
 * ended without a pending redirect. The error paths cast the view to HybridWebView, so this client
 * assumes it is attached to one.
 */
package com.raldavik.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.IInterception;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.webview.WebResponse;
import com.raldavik.utils.SLog;
import com.raldavik.utils.UrlUtils;
import com.raldavik.webview.filter.UrlFilter;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class HybridWebViewClient extends WebViewClient {

    private static final String TAG = "HybridWebViewClient";

    protected String mHost;
    protected Context mContext;

    protected UrlFilter filter = null;

    /**
     * Holds elapsedRealtime at page start. Zero means no measurement is pending; the field is
     * reset after every finish and after a failure of the started URL.
     */
    private long startTime;
    private long endTime;
    private String startUrl;
    private String mUrl;
    /**
     * Example of the two flags: start A clears loadingFinished, then an override to B arrives
     * before A finishes and sets redirect. A's finish is not traced and resets redirect; B then
     * starts and finishes normally and is traced with its own start time.
     */
    boolean loadingFinished = true;
    boolean redirect = false;

    public HybridWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Each page start records its URL and start time, and clears loadingFinished so that a
        // navigation arriving before the finish counts as a redirect.
        mUrl = url;
        this.mHost = UrlUtils.getHost(url);
        loadingFinished = false;
        startTime = SystemClock.elapsedRealtime();
        startUrl = url;

        // 移除无障碍服务注入到WebView的JavaScript接口
        view.removeJavascriptInterface("accessibility");
        view.removeJavascriptInterface("accessibilityTraversal");

        view.removeJavascriptInterface("searchBoxJavaBridge_");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (!redirect) {
            loadingFinished = true;
        }

        if (loadingFinished && !redirect) {
            endTime = SystemClock.elapsedRealtime();
            long loadTime = endTime - startTime;
            // A duration is reported only when a start was recorded, the time is positive and the
            // same URL finished. For example, a start at 1000 ms and a finish at 1450 ms traces
            // 450 ms for that URL.
            if (startTime > 0 && loadTime > 0 && startUrl.equals(url)) {
                AppTraceTool.tracePageDelay(url, loadTime);
            }
        } else {
            redirect = false;
        }
        startTime = 0;
        endTime = 0;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        String viewUrl = view.getUrl();
        // The error is forwarded only when the failing URL is the page the view shows, or the view
        // has no URL yet. Failures of other URLs with a different address therefore do not bring
        // up the error page.
        if (viewUrl == null || viewUrl.equals(failingUrl)) {
            ((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_ERROR, failingUrl);
        }

        // Only a failure of the URL that started the load is traced. Zeroing the times also keeps
        // the onPageFinished that follows from reporting a duration, since startTime is then 0.
        if (!TextUtils.isEmpty(startUrl) && !TextUtils.isEmpty(failingUrl)
                && startUrl.equals(failingUrl)) {
            startTime = 0;
            endTime = 0;
            AppTraceTool.tracePageFail(failingUrl, description, errorCode);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A navigation that arrives while the current page is still loading is treated as a
        // redirect.
        if (!loadingFinished) {
            redirect = true;
        }
        loadingFinished = false;

        // mailto and tel links are handed to an external app. The method returns true whether or
        // not one was found, so the view never tries to load them itself.
        if (url.startsWith("mailto:") || url.startsWith("tel:")) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                SLog.e(TAG, "shouldOverrideUrlLoading: ActivityNotFoundException, url=" + url);
            } catch (Exception e) {
                e.printStackTrace();
                AppTraceTool.traceException(e, "url:" + url);
            }
            return true;
        }

        try {
            // When a filter is set, its answer alone decides, and the load timestamp is not
            // updated. If doFilter throws, the error is logged and the default handling below
            // runs.
            if (filter != null) {
                return filter.doFilter(url);
            }
        } catch (Exception e) {
            SLog.e(TAG, "shouldOverrideUrlLoading: doFilter error, " + e.getMessage());
        }

        if (view instanceof HybridWebView) {
            ((HybridWebView) view).setLoadTimestamp(System.currentTimeMillis());
        }
        return super.shouldOverrideUrlLoading(view, url);
    }


    @Override
    @TargetApi(11)
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Both overloads ask IInterception first; a null result falls through to the engine's
        // normal network loading.
        WebResourceResponse response = getInterceptWebResourceResponse(url);
        if (response != null) {
            return response;
        }
        return super.shouldInterceptRequest(view, url);
    }

    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request.getUrl() != null) {
            String url = request.getUrl().toString();
            Log.d("xoxo", "shouldInterceptRequest: " + url);
            WebResourceResponse response = getInterceptWebResourceResponse(url);
            if (response != null) {
                return response;
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    private WebResourceResponse getInterceptWebResourceResponse(String url) {
        WebResponse webResponse = ModuleManager.getModule(IInterception.class).getInterceptWebResource(url);
        if (webResponse != null) {
            // The module's MIME type, encoding and stream are wrapped unchanged; the engine then
            // reads the page from that stream instead of the network.
            return new WebResourceResponse(webResponse.getMimeType(), webResponse.getEncoding(), webResponse.getInputStream());
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private WebResourceResponse getInterceptWebResourceResponse(WebResourceRequest request) {
        WebResponse webResponse;
        WebKitRequest webKitRequest;

        if (request.getUrl() == null) {
            return null;
        }

        IInterception iInterception = ModuleManager.getModule(IInterception.class);
        webKitRequest = WebKitRequest.obtain(request);
        webResponse = iInterception.getInterceptWebResource(request.getUrl().toString());
        if (webResponse == null) {
            webKitRequest.recycle();
            return null;
        }
        try {
            return new WebResourceResponse(webResponse.getMimeType(), webResponse.getEncoding(), webResponse.getInputStream());
        } finally {
            webKitRequest.recycle();
        }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        if (error != null) {
            SLog.w(TAG, "Receive ssl error: " + error.getPrimaryError());
        }

        if (!(mContext instanceof Activity)) {
            super.onReceivedSslError(view, handler, error);
            return;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        b.setTitle("警告");
        b.setMessage("您访问的网址安全证书不受信任，是否继续?");

        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (handler != null) {
                    handler.proceed();
                }
                dialog.dismiss();
            }
        });

        b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (handler != null) {
                    handler.cancel();
                }
                dialog.dismiss();
                ((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_ERROR, null);
            }
        });

        b.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (handler != null) {
                    handler.cancel();
                }
                dialog.dismiss();
                ((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_ERROR, null);
            }
        });

        b.create();

        if (mContext != null && !((Activity) mContext).isFinishing()) {
            b.show();
        }
    }


    // 外界获取UrlFilter
    public UrlFilter getUrlFilter() {
        return filter;
    }

    // 外界设置UrlFilter
    public void setUrlFilter(UrlFilter filter) {
        // The filter is read on every shouldOverrideUrlLoading call, so a change applies from the
        // next navigation.
        this.filter = filter;
    }
}
