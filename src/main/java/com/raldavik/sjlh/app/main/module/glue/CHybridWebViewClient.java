/*
 * Routes URLs loaded by a hybrid WebView to native action handlers, and keeps the title bar and
 * pull-to-refresh state in step with page loads. Each URL becomes an ActionEvent that
 * dispatchActionEvent offers to the registered targets in order; the first target whose actionHit
 * accepts the action handles it. Resource requests are dispatched synchronously and can be
 * answered with a response built from the result string. Navigations are dispatched asynchronously
 * and are cancelled when intercepted; otherwise they are checked against URL patterns that open
 * external views or new pages. The setters supply flags that the page callbacks read later.
 */
package com.raldavik.sjlh.app.main.module.glue;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.WindVaneActivity;
import com.raldavik.sjlh.app.main.activity.Workspace;
import com.raldavik.sjlh.app.main.controller.PullToRefreshController;
import com.raldavik.sjlh.app.main.controller.TitleBarController;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.UrlUtils;
import com.raldavik.webview.HybridWebView;
import com.raldavik.webview.HybridWebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CHybridWebViewClient extends HybridWebViewClient {
    /**
     * Result string used when no target accepts a non-empty action; it is also sent back as the
     * response body, so the page reads "false".
     */
    private static final String ACTION_NO_EXIST = "false";
    /**
     * Kept in registration order, which matters because dispatch stops at the first target that
     * accepts the action.
     */
    private final List<WebActionTarget> mWebActionTargets = new ArrayList<WebActionTarget>();
    private final transient Context mContext;
    private final transient WebActionManager mWebActionManager;
    /**
     * Starts true, so the first page finish ends the refresh indicator; it is then cleared, so
     * later finishes skip it until setIsOnRefresh(true). pullToRefreshController must be set
     * before that first finish.
     */
    private boolean isOnRefresh = true;
    private PullToRefreshController pullToRefreshController;
    private boolean isTitleBarVisible;
    private boolean isTspBar;
    /**
     * Time of the last accepted new-page open, in milliseconds; starting at 0 lets the first
     * request through.
     */
    private long lastOpenNewPageTime = 0;

    public CHybridWebViewClient(Context context) {
        super(context);
        mContext = context;
        mWebActionManager = WebActionManager.getInstance();
        // DataLinker is registered first, so it is asked before the hosting context, which is
        // added only when it implements WebActionTarget.
        addWebActionTarget(new DataLinker(context));
        if (context instanceof WebActionTarget) {
            addWebActionTarget((WebActionTarget) context);
        }
    }

    public void setIsOnRefresh(boolean isOnRefresh) {
        this.isOnRefresh = isOnRefresh;
    }

    public void setPullToRefreshController(PullToRefreshController pullToRefreshController) {
        this.pullToRefreshController = pullToRefreshController;
    }

    public void setIsTitleBarVisible(boolean isTitleBarVisible) {
        this.isTitleBarVisible = isTitleBarVisible;
    }

    public void setIsTspBar(boolean isTspBar) {
        this.isTspBar = isTspBar;
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap bitmap) {
        super.onPageStarted(view, url, bitmap);
        if (view instanceof HybridWebView) {
            // With a transparent bar, or a host activity without a title bar controller, every
            // page start is reported; otherwise only starts of reloaded pages are.
            if (isTspBar ||
                    ((mContext instanceof WindVaneActivity) && ((WindVaneActivity) mContext).getTitleBarController() == null)
                    || (mContext instanceof Workspace) && ((Workspace) mContext).getTitleBarController() == null) {
                ((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_START, null);
            } else {
                HybridWebView hybridWebView = (HybridWebView) view;
                if (hybridWebView.getWvUIModel().getIsReloaded()) {
                    ((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_START, null);
                }
            }
        }
        try {
            // Stores the host in the inherited mHost; an unparseable URL is stored whole instead.
            mHost = new URL(url).getHost();
        } catch (MalformedURLException e) {
            mHost = url;
        }
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        if (!(view instanceof HybridWebView)) {
            return;
        }
        if (isOnRefresh) {
            pullToRefreshController.pullRefreshFinish();
            isOnRefresh = false;
        }


        if (isTitleBarVisible) {
            // Full-screen URLs leave the title bar as it is; Workspace is checked before
            // WindVaneActivity.
            if (url.contains("fullscreen=true")) {
                // full-screen pages keep the title bar hidden
            } else if ((mContext instanceof Workspace) && ((Workspace) mContext).getTitleBarController() != null) {
                ((Workspace) mContext).getTitleBarController().setTitleBarVisibility(View.VISIBLE);
            } else if ((mContext instanceof WindVaneActivity) && ((WindVaneActivity) mContext).getTitleBarController() != null) {
                ((WindVaneActivity) mContext).getTitleBarController().setTitleBarVisibility(View.VISIBLE);
            }
        }

        // The injected script sends a synchronous XHR for origin/bridge/operation with the encoded
        // JSON action setAlpha when the page is at scroll position 0; that request comes back
        // through shouldInterceptRequest, where a target can handle it.
        if (isTspBar) {
            // ask the page to call setAlpha through the bridge whenever it is scrolled back to the top
            view.loadUrl("javascript:" + "function setAlphaX() { var urlJson = {'action':'setAlpha'};var url = location.origin+'/bridge/operation?'+encodeURIComponent(JSON.stringify(urlJson));var xhr = new XMLHttpRequest();xhr.open('GET', url,false);xhr.send();return xhr.responseText;}window.onscroll = function(){var top = window.scrollY;if(top ==0){try{setAlphaX();}catch(e){}}}");
        }
        ((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_FINISH, null);
        // Only the shop's own pages get the device id.
        String shopDomain = UrlUtils.getHost(UrlProvider.getHttpsUrlPrefix());
        shopDomain = shopDomain.substring(shopDomain.indexOf('.') + 1);
        String pageHost = UrlUtils.getHost(url);
        // "example.com" and "a.example.com" match, but "badexample.com" does not because of the
        // required leading dot.
        if (pageHost.equals(shopDomain) || pageHost.endsWith("." + shopDomain)) {
            String function = "function setUdid(udid) {window.udid = udid} setUdid('" + DeviceInfo.instance(mContext).getUDID() + "')";
            view.loadUrl("javascript:" + function);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (view instanceof HybridWebView) {
            try {
                ActionEvent actionEvent = new ActionEvent(view, url);
                // Synchronous, because the resource path must return its response before the
                // WebView continues.
                actionEvent.setSync(true);
                ActionProcessResult actionProcessResult = dispatchActionEvent(actionEvent);
                // Called after dispatch whatever the result was.
                mWebActionManager.watchingAction(actionEvent);
                // Null means no intercepted answer, so the request falls through to the default
                // loading.
                WebResourceResponse response = getInterceptedResponse(actionProcessResult);
                if (response != null) {
                    return response;
                }
            } catch (Exception e) {
                // Dispatch failures are logged with the page URL and the request URL, then the
                // request loads normally.
                String error = e.getMessage() + "\n";
                AppTraceTool.traceWebBridgeError(view.getUrl(), url, error);
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (view instanceof HybridWebView) {
            // A request with no URL is never dispatched.
            if (request.getUrl() != null) {
                String url = request.getUrl().toString();
                try {
                    ActionEvent actionEvent = new ActionEvent(view, url);
                    actionEvent.setSync(true);
                    ActionProcessResult actionProcessResult = dispatchActionEvent(actionEvent);
                    mWebActionManager.watchingAction(actionEvent);
                    WebResourceResponse response = getInterceptedResponse(actionProcessResult);
                    if (response != null) {
                        return response;
                    }
                } catch (Exception e) {
                    String error = e.getMessage() + "\n";
                    AppTraceTool.traceWebBridgeError(view.getUrl(), url, error);
                }
            }

        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * An explicit response wins; otherwise the "false" marker or any non-empty result string
     * becomes the body. An intercepted result with an empty or null string yields null.
     */
    private WebResourceResponse getInterceptedResponse(ActionProcessResult actionProcessResult) {
        if (actionProcessResult != null && actionProcessResult.isIntercept()) {
            if (actionProcessResult.getResourceResponse() != null) {
                return actionProcessResult.getResourceResponse();
            } else if (ACTION_NO_EXIST.equals(actionProcessResult.getResult())) {
                return getWebResourceResponseFromString(ACTION_NO_EXIST);
            } else if (!TextUtils.isEmpty(actionProcessResult.getResult())) {
                return getWebResourceResponseFromString(actionProcessResult.getResult());
            }
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (view instanceof HybridWebView) {
            try {
                ActionEvent actionEvent = new ActionEvent(view, url);
                // Asynchronous, unlike the resource path.
                actionEvent.setSync(false);
                ActionProcessResult aResult = dispatchActionEvent(actionEvent);
                mWebActionManager.watchingAction(actionEvent);
                // Returning true cancels the navigation in the WebView.
                if ((aResult != null) && aResult.isIntercept()) {
                    return true;
                }
            } catch (Exception e) {
                String error = e.getMessage() + "\n";
                AppTraceTool.traceWebBridgeError(view.getUrl(), url, error);
            }
            // The device user agent is reapplied before the URL pattern checks.
            view.getSettings()
                    .setUserAgentString(DeviceInfo.instance(mContext).getUserAgent());
            // Matched by substring anywhere in the URL; the URL opens through an ACTION_VIEW
            // intent, and returning true keeps the WebView from loading it.
            if (url.contains("github.com")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                mContext.startActivity(intent);
                return true;
            }
            // Returns true even when the debounce rejects the open, so the current view never
            // navigates to such URLs.
            if (url.contains("page=new-app-page")) {
                if (isCanOpenNewPage()) {
                    NewPageGenerator.startNewPage(mContext, url);
                }
                return true;
            }

            // Same as above, but the page slides in from the bottom while the current one stays in
            // place.
            if (url.contains("modal-page")) {
                if (isCanOpenNewPage()) {
                    NewPageGenerator.startNewPage(mContext, url, R.anim.slide_in_from_bottom, R.anim.keep);
                }
                return true;
            }

            if (url.contains("fullscreen=true") && mContext instanceof WindVaneActivity && ((WindVaneActivity) mContext).getTitleBarController() != null) {
                ((WindVaneActivity) mContext).getTitleBarController().setTitleBarVisibility(View.GONE);
            }
            if (mContext instanceof WindVaneActivity) {
                TitleBarController titleBarController = ((WindVaneActivity) mContext).getTitleBarController();
                // mailto and tel links leave the title bar untouched; other URLs get a back icon
                // unless they contain needBack=false, and the middle icon and right side are
                // hidden.
                if (titleBarController != null && !url.startsWith("mailto:") && !url.startsWith("tel:")) {
                    if (!url.contains("needBack=false"))
                        titleBarController.setTitlebarLeftIcon("back");
                    titleBarController.setTitlebarMiddleIconVisible(View.GONE);
                    titleBarController.setTitlebarRightVisible(View.GONE);
                }
            }
        }
        // Reached when nothing above claimed the URL.
        return super.shouldOverrideUrlLoading(view, url);
    }

    // ignores new-page requests that follow the previous one within 500 ms
    private boolean isCanOpenNewPage() {
        long now = System.currentTimeMillis();
        // With the last open at 1000 ms, a request at 1400 ms gives 400, which is not over 500, so
        // it is refused and the timestamp stays put; a request at 1600 ms is accepted.
        if (now - lastOpenNewPageTime > 500) {
            lastOpenNewPageTime = now;
            return true;
        }
        return false;
    }

    /**
     * Java platforms must support UTF-8, so the catch is not expected to run; if it did, the
     * response would carry a null stream.
     */
    private WebResourceResponse getWebResourceResponseFromString(String data) {
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return getUtf8EncodedWebResourceResponse(stream);
    }

    private WebResourceResponse getUtf8EncodedWebResourceResponse(InputStream data) {
        // Every string response is labelled text/css, whatever its content.
        return new WebResourceResponse("text/css",
                "UTF-8", data);
    }

    private void addWebActionTarget(WebActionTarget webActionTarget) {
        // Null targets are ignored, so the loop in dispatchActionEvent never meets a null entry.
        if (webActionTarget == null) {
            return;
        }
        mWebActionTargets.add(webActionTarget);
    }

    private ActionProcessResult dispatchActionEvent(ActionEvent actionEvent) {
        // Null or empty events give null, which callers treat as not intercepted. A non-empty
        // action that no target accepts is intercepted and answered with "false", so it never
        // loads normally.
        if ((actionEvent == null) || actionEvent.isEmpty()) {
            return null;
        }
        for (final WebActionTarget wat : mWebActionTargets) {
            if (wat.actionHit(actionEvent.getAction())) {
                return wat.onActionEvent(actionEvent);
            }
        }
        return new ActionProcessResult(true, ACTION_NO_EXIST);
    }

    /**
     * actionHit decides which target owns an action; onActionEvent returns the result that the
     * callers above inspect, and a null result counts as not intercepted.
     */
    public interface WebActionTarget {
        boolean actionHit(String action);

        ActionProcessResult onActionEvent(ActionEvent event);
    }
}
