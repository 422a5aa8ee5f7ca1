/*
 * Wraps a WebView so that it refuses loads after destroy, records when each load starts, installs
 * its own view and chrome clients, and drives a loading and error UI from a main-thread message
 * loop. Page events arrive as message codes through onMessage; for example, HybridWebViewClient
 * posts NOTIFY_PAGE_ERROR. handleMessage then shows or hides the loading view and error page of
 * the WVUIModel built in init. It relies on the shared flags isShowloadingView, hasNetwork and
 * isServerError, plus two delayed messages that handle hiding and the 12-second timeout. Every
 * constructor runs init, which sets isAlive last; destroy clears it along with the clients,
 * pending messages and listeners.
 */
package com.raldavik.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.NetworkUtils;
import com.raldavik.utils.SLog;
import com.raldavik.utils.UrlUtils;
import com.raldavik.webview.filter.UrlFilter;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

public class HybridWebView extends WebView implements Handler.Callback, OnClickListener {

    /**
     * These are the message codes that handleMessage switches on. Outside callers send them
     * through onMessage, and handleMessage also posts the two DELAY_ codes to itself.
     */
    public static final int NOTIFY_PAGE_START = 400;
    public static final int NOTIFY_PAGE_FINISH = 401;
    public static final int NOTIFY_PAGE_ERROR = 402;
    public static final int NOTIFY_TIME_OUT = 403;
    public static final int NOTIFY_SAVE_IMAGE_SUCCESS = 404;
    public static final int NOTIFY_SAVE_IMAGE_FAIL = 405;
    public static final int DELAY_HIDELOADINGVIEW = 406;
    public static final int DELAY_TOERRORVIEW = 407;
    public static final int NOTIFY_SERVER_ERROR = 408;//服务器错误

    private static final String TAG = "HybridWebView";

    protected Context context;
    protected WebViewClient webViewClient;
    protected WebChromeClient webChromeClient;
    protected Handler mHandler = null;

    /**
     * Becomes true only at the end of init and false only in destroy. While it is false, loadData,
     * loadDataWithBaseURL, superLoadUrl and both loadUrl overloads and postUrl return without
     * loading.
     */
    protected boolean isAlive;
    /**
     * Set from NetworkUtils at NOTIFY_PAGE_FINISH and read later by DELAY_HIDELOADINGVIEW. An
     * offline finish therefore still leads to the error page even if the network comes back before
     * that message runs; only the next online finish resets it.
     */
    protected boolean hasNetwork = true;
    private WVUIModel wvUIModel = null;
    protected boolean supportDownload = true;


    /**
     * Set by NOTIFY_SERVER_ERROR so that the next NOTIFY_PAGE_FINISH leaves the server error page
     * visible instead of hiding it. That finish clears the flag, so it covers exactly one finish.
     */
    private boolean isServerError;//是否是服务错误
    private boolean wvSupportNativeJs = true;

    private WebViewErrorLevelListener webViewErrorLevelListener;
    private OnScrollListener mOnScrollListener;
    private OnReloadListener onReloadListener;

    /**
     * True while the loading view is up. DELAY_TOERRORVIEW acts only if this is still true, so
     * every path that hides the loading view also defuses a pending timeout.
     */
    private boolean isShowloadingView = false;//是否显示loadingView
    /**
     * Wall-clock start of the latest load, exposed by getLoadTimestamp. It starts at construction
     * time and is refreshed by the load methods, reload, and setLoadTimestamp calls from
     * HybridWebViewClient.
     */
    private long loadTime = System.currentTimeMillis();
    /**
     * Wall-clock time of the last NOTIFY_PAGE_START. The timeout shows the error page only if at
     * least 12000 ms have passed since this moment.
     */
    private long onRefreshTime = 0;


    /**
     * 滑动监听
     */
    public interface OnScrollListener {
        /**
         * Receives the new vertical offset, the t argument of onScrollChanged. Horizontal-only
         * scrolls also call it, with t unchanged.
         */
        public void onScroll(int scrollY);
    }

    public interface OnReloadListener {
        /**
         * Invoked at the end of every reload(), including the one that onClick triggers.
         */
        public void load();
    }

    /**
     * @Description: 定义错误页面回调，通过该接口可以返回自定义错误页面VIEW，并处理网页错误进行的动作
     */
    public interface WebViewErrorLevelListener {
        /**
         * @Description:回调获取自定义页面
         */
        View loadErrorView();

        /**
         * @param errorView 错误View
         * @param errorType 错误类型<br>
         *                  0.网络错误；<br>
         *                  2.服务器错误；<br>
         */
        void errorLevel(View errorView, int errorType);
    }

    /**
     * 滑动监听设置
     *
     * @param onScrollListener
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public void setOnReloadListener(OnReloadListener mOnReloadListener) {
        this.onReloadListener = mOnReloadListener;
    }


    /**
     * 设置错误页监听
     *
     * @param webViewErrorLevelListener
     */
    public void setWebViewErrorLevelListener(WebViewErrorLevelListener webViewErrorLevelListener) {
        this.webViewErrorLevelListener = webViewErrorLevelListener;
        // wvUIModel is built in init, so after construction the listener reaches it too. Passing
        // null, as destroy and release do, clears the listener in both places.
        if (wvUIModel != null) {
            wvUIModel.setWebViewErrorLevelListener(webViewErrorLevelListener);
        }
    }

    /**
     * 滚动高度
     *
     * @return
     */
    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    /**
     * 滑动回调
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(t);
        }
    }

    /**
     * Each constructor must call init after super, because init installs the clients, settings and
     * UI model and only then marks the view alive.
     */
    public HybridWebView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * 拦截MotionEvent如果interceptTouchEvent，HyWebView的onTouchEvent不会被触发，不能监听到ACTION_DOWN, ACTION_UP等事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 接受MotionEvent事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        return super.onTouchEvent(event);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        if (!isAlive) {
            return;
        }
        super.loadData(data, mimeType, encoding);
        // The timestamp moves only when the view is alive and the load was actually issued.
        loadTime = System.currentTimeMillis();
    }

    @Override
    public void reload() {
        // Unlike the load methods, reload has no isAlive check. Marking the UI model as reloaded
        // makes NOTIFY_PAGE_FINISH put the loading view back up while offline; reload then
        // notifies the reload listener.
        super.reload();
        if (wvUIModel != null) {
            wvUIModel.setIsReloaded(true);
        }
        loadTime = System.currentTimeMillis();
        if (onReloadListener != null) {
            onReloadListener.load();
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
                                    String encoding, String historyUrl) {
        if (!isAlive) {
            return;
        }
        // SLog.d takes its message as separate parts, which it presumably joins only when logging
        // is on.
        SLog.d(TAG, "loadDataWithBaseURL: baseUrl=", baseUrl);
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        loadTime = System.currentTimeMillis();
    }

    /**
     * Unlike loadUrl(String), this path also refreshes loadTime, but only when
     * UrlUtils.isCommonUrl accepts the URL; any other URL loads without moving the timestamp.
     */
    public void superLoadUrl(String url) {
        if (!isAlive) {
            return;
        }
        super.loadUrl(url);
        if (UrlUtils.isCommonUrl(url)) {
            loadTime = System.currentTimeMillis();
        }
    }

    @Override
    public void loadUrl(String url) {
        // Null URLs are dropped here. This overload never updates loadTime; use superLoadUrl or
        // the headers overload when the timestamp should move.
        if (!isAlive || url == null) {
            return;
        }

        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (!isAlive || url == null) {
            return;
        }
        SLog.d(TAG, "loadUrl with headers: url=", url);

        super.loadUrl(url, additionalHttpHeaders);
        // Same conditional timestamp rule as superLoadUrl, applied after the request with extra
        // headers is issued.
        if (UrlUtils.isCommonUrl(url)) {
            loadTime = System.currentTimeMillis();
        }
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        if (!isAlive || url == null) {
            return;
        }

        SLog.d(TAG, "postUrl: url=", url);

        // The POST body is passed through unchanged; loadTime follows the same isCommonUrl rule as
        // the other URL loads.
        super.postUrl(url, postData);
        if (UrlUtils.isCommonUrl(url)) {
            loadTime = System.currentTimeMillis();
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // The handler is bound to the main looper with this view as its callback. Messages posted
        // from any thread through onMessage therefore run handleMessage on the UI thread, where
        // the wvUIModel and Toast calls are made.
        mHandler = new Handler(Looper.getMainLooper(), this);

        webViewClient = new HybridWebViewClient(context);
        // The super setters are called directly so that the type checks in this class's own
        // setWebViewClient and setWebChromeClient overloads are bypassed for the built-in clients.
        super.setWebViewClient(webViewClient);

        webChromeClient = new HybridWebChromeClient(context);
        super.setWebChromeClient(webChromeClient);

        this.setVerticalScrollBarEnabled(false);
        this.requestFocus();


        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings settings = this.getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);

        if (!TextUtils.isEmpty("") && !TextUtils.isEmpty("")) {
            settings.setUserAgentString(settings.getUserAgentString() + " AliApp(/)");
        }
        // 在UA后面追加"UA"
        settings.setUserAgentString(settings.getUserAgentString() + "UA");

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // API 5: 支持DB，DB缓存目录
        if (Build.VERSION.SDK_INT >= 5) {
            settings.setDatabaseEnabled(true);
            // One directory under the app's data folder, built from the package name, holds both
            // the web databases and the geolocation database.
            String dbPath = "/data/data/" + BuildConfigUtils.getPackageName() + "/databases";

            settings.setDatabasePath(dbPath);

            // 允许访问地理位置
            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath(dbPath);
        }

        // API 7: 打开HTML5 DOM Storage，AppCache定位
        if (Build.VERSION.SDK_INT >= 7) {
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            // The app cache path is set only when a context with a cache directory exists;
            // otherwise the cache is enabled with the engine's default path.
            if (context != null && context.getCacheDir() != null) {
                settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
            }
        }

        if (Build.VERSION.SDK_INT < 18) {
            // 不保存密码
            settings.setSavePassword(false);
        }

        // 剪切板为空或含有指定的intent scheme指令时，将其重置
        if (Build.VERSION.SDK_INT > 15) {
            try {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    ClipData clipData = cm.getPrimaryClip();
                    if (clipData == null) {
                        cm.setPrimaryClip(ClipData.newPlainText("初始化", ""));
                    } else {
                        String strIntent = "intent:#Intent;S.K_1171477665=;end";
                        String curClipboardData = clipData.getItemAt(0).coerceToText(context).toString();
                        if (strIntent.equals(curClipboardData)) {
                            // 清空剪切板中的scheme指令
                            cm.setPrimaryClip(ClipData.newPlainText("初始化", ""));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        wvUIModel = new WVUIModel(context, this, this, this);
        // The UI model exists from here on. Every case in handleMessage calls it without a null
        // check, so nothing may be posted to the handler before this line runs.
        wvUIModel.enableShowLoading();

        this.setDownloadListener(new WVDownLoadListener());

        // Setting the flag last means any load attempted while init is still running is ignored.
        isAlive = true;
    }

    /**
     * Downloads are not handled in-process. The URL goes to whichever activity can VIEW it;
     * FLAG_ACTIVITY_NEW_TASK is added because context need not be an Activity.
     */
    class WVDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            if (SLog.getLogStatus()) {
                SLog.d(TAG, "Download start, url: ", url,
                        " contentDisposition: ", contentDisposition,
                        " mimetype: ", mimetype,
                        " contentLength: ", contentLength);
            }

            // With setSupportDownload(false), the download request is dropped after a warning log,
            // and no activity is started.
            if (!supportDownload) {
                SLog.w(TAG, "DownloadListener is not support for webview.");
                return;
            }

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "对不起，您的设备找不到相应的程序", Toast.LENGTH_LONG).show();
                SLog.e(TAG, "DownloadListener not found activity to open this url.");
            }
        }
    }

    public void setWebViewClient(HybridWebViewClient client) {
        if (!(client instanceof HybridWebViewClient)) {
            throw new WindVaneError(
                    "Your WebViewClient must be extended from HybridWebViewClient");
        }
        // Replacing the client also changes which filter setUrlFilter and getUrlFilter reach,
        // since both go through this field.
        webViewClient = client;
        super.setWebViewClient(webViewClient);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Any other chrome client type is rejected with WindVaneError, because
        // addJavascriptInterface below API 17 casts webChromeClient to HybridWebChromeClient.
        if (!(client instanceof HybridWebChromeClient)) {
            throw new WindVaneError(
                    "Your WebChromeClient must be extended from HybridWebChromeClient");
        }
        webChromeClient = client;
        super.setWebChromeClient(webChromeClient);
    }

    public void setUrlFilter(UrlFilter filter) {
        // The filter is forwarded to the current client. After destroy or release have nulled
        // webViewClient, this call does nothing and getUrlFilter returns null.
        if (webViewClient instanceof HybridWebViewClient) {
            ((HybridWebViewClient) webViewClient).setUrlFilter(filter);
        }
    }

    public UrlFilter getUrlFilter() {
        if (webViewClient instanceof HybridWebViewClient) {
            return ((HybridWebViewClient) webViewClient).getUrlFilter();
        }
        return null;
    }

    public long getLoadTimestamp() {
        return loadTime;
    }

    /**
     * 该方法外部请小心调用
     */
    public void setLoadTimestamp(long timestamp) {
        // Overwrites loadTime directly. HybridWebViewClient calls it with the current time for
        // every navigation that no UrlFilter handled.
        this.loadTime = timestamp;
    }

    @Override
    public void destroy() {
        // A second call returns at once because isAlive is already false.
        if (!isAlive) {
            return;
        }
        isAlive = false;

        super.setWebViewClient(null);
        super.setWebChromeClient(null);
        webViewClient = null;
        webChromeClient = null;

        // Clearing the queue drops any pending DELAY_HIDELOADINGVIEW or DELAY_TOERRORVIEW. Without
        // this, such a message could still drive wvUIModel after the view is torn down.
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
        this.setOnReloadListener(null);
        this.setOnScrollListener(null);
        this.setWebViewErrorLevelListener(null);
        try {
            super.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Detaches the same clients, messages and listeners as destroy, but leaves isAlive true, keeps
     * child views and does not call super.destroy. Loads are therefore still accepted afterwards,
     * and destroy can still run later.
     */
    public void release() {
        super.setWebViewClient(null);
        super.setWebChromeClient(null);
        webViewClient = null;
        webChromeClient = null;

        mHandler.removeCallbacksAndMessages(null);
        this.setOnReloadListener(null);
        this.setOnScrollListener(null);
        this.setWebViewErrorLevelListener(null);
    }

    public boolean isAlive() {
        return isAlive;
    }

    public WVUIModel getWvUIModel() {
        return wvUIModel;
    }

    /**
     * This is the entry point for clients that post events. It wraps what and obj in a pooled
     * Message and queues it on the main-thread handler. It does nothing only when mHandler is
     * null, which cannot happen after init.
     */
    public void onMessage(int what, Object obj) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    private String addTTID(String url) {
        if (url == null) {
            return null;
        }

        Uri parseUri = Uri.parse(url);
        String host = parseUri.getHost();
        String scheme = parseUri.getScheme();

        if (host == null || !host.endsWith("m.taobao.com") || (!"http".equals(scheme) && !"https".equals(scheme))) {
            return url;
        }

        String ttid = parseUri.getQueryParameter("ttid");

        if (ttid != null) {
            return url;
        }

        Uri.Builder builder = parseUri.buildUpon();


        return builder.toString();
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            // A new page start shows the loading view and re-arms the 12000 ms timeout. Removing
            // the old message first keeps only one pending: a start at 0 ms followed by another at
            // 5000 ms moves the timeout from 12000 to 17000.
            case NOTIFY_PAGE_START:
                wvUIModel.showLoadingView();
                isShowloadingView = true;
                mHandler.removeMessages(DELAY_TOERRORVIEW);
                mHandler.sendEmptyMessageDelayed(DELAY_TOERRORVIEW, 12000);
                onRefreshTime = System.currentTimeMillis();
                return true;
            case NOTIFY_PAGE_FINISH:
                // Offline finish: hasNetwork is recorded as false, and the loading view is put
                // back only for a reload. The DELAY_HIDELOADINGVIEW sent below still runs next and
                // hides it, then shows the error page because the network is still missing.
                if (!NetworkUtils.isAvailable(context)) {
                    hasNetwork = false;
                    if (wvUIModel.getIsReloaded()) {
                        wvUIModel.showLoadingView();//判断请求状态，Reloaded时继续显示loadingview
                        isShowloadingView = true;
                    }
                } else {
                    hasNetwork = true;
                    isShowloadingView = false;
                    wvUIModel.resetNaviBar();
                    // A finish that follows NOTIFY_SERVER_ERROR consumes the flag and leaves the
                    // server error page in place; any other online finish hides the error page.
                    if (isServerError) {
                        isServerError = false;
                    } else {
                        wvUIModel.hideErrorPage();
                    }
                }
                mHandler.sendEmptyMessage(DELAY_HIDELOADINGVIEW);
                wvUIModel.setIsReloaded(false);
                return true;
            case NOTIFY_PAGE_ERROR:
                // Shows the error page at once but hides the loading view only 1000 ms later,
                // through DELAY_HIDELOADINGVIEW. isShowloadingView stays as it was until then.
                wvUIModel.loadErrorPage(WVUIModel.ERRORNORMAL);
                wvUIModel.setIsReloaded(false);
                mHandler.sendEmptyMessageDelayed(DELAY_HIDELOADINGVIEW, 1000);
                return true;
            case NOTIFY_TIME_OUT:
                // An explicit timeout shows the error page regardless of elapsed time, unlike
                // DELAY_TOERRORVIEW, which checks onRefreshTime.
                wvUIModel.hideLoadingView();
                isShowloadingView = false;
                wvUIModel.loadErrorPage(WVUIModel.ERRORNORMAL);
                return true;
            case NOTIFY_SAVE_IMAGE_SUCCESS:
                Toast.makeText(context, "图片保存到相册成功", Toast.LENGTH_LONG).show();
                return true;
            case NOTIFY_SAVE_IMAGE_FAIL:
                Toast.makeText(context, "图片保存到相册失败", Toast.LENGTH_LONG).show();
                return true;
            case DELAY_HIDELOADINGVIEW:
                wvUIModel.hideLoadingView();
                isShowloadingView = false;
                // Shows the error page if the device is offline now, or if the last finish was
                // offline. For example, a finish with no network sets hasNetwork false; even if
                // the network returns before this runs, the error page still appears.
                if (!NetworkUtils.isAvailable(context)) {
                    wvUIModel.loadErrorPage(WVUIModel.ERRORNORMAL);
                } else if (!hasNetwork) {
                    wvUIModel.loadErrorPage(WVUIModel.ERRORNORMAL);
                }
                wvUIModel.setIsReloaded(false);
                return true;
            case DELAY_TOERRORVIEW:
                // Acts only while the loading view is still showing. For example, with
                // onRefreshTime at 1000 ms, delivery at 13000 ms gives 12000 and the error page is
                // shown; the loading view is hidden in either case.
                if (isShowloadingView) {
                    wvUIModel.setIsReloaded(false);
                    wvUIModel.hideLoadingView();
                    isShowloadingView = false;
                    if (System.currentTimeMillis() - onRefreshTime >= 12000) {
                        wvUIModel.loadErrorPage(WVUIModel.ERRORNORMAL);
                    }
                }
                return true;
            case NOTIFY_SERVER_ERROR:
                wvUIModel.hideLoadingView();
                // Marks the server error so that the following NOTIFY_PAGE_FINISH keeps the
                // ERRORINTERFACE page instead of hiding it.
                isServerError = true;
                isShowloadingView = false;
                wvUIModel.setIsReloaded(false);
                wvUIModel.loadErrorPage(WVUIModel.ERRORINTERFACE);
                return true;

            default:
                break;
        }
        // Returning false for unknown codes passes them on to the Handler's own handleMessage.
        return false;
    }


    @Override
    @TargetApi(11)
    public void onPause() {
        // Pause and resume are forwarded to the engine only from API 11 on; on older versions both
        // calls do nothing.
        if (Build.VERSION.SDK_INT >= 11) {
            super.onPause();
        }
    }

    @Override
    @TargetApi(11)
    public void onResume() {
        if (Build.VERSION.SDK_INT >= 11) {
            super.onResume();
        }
    }

    /**
     * 是否支持下载功能
     *
     * @param support
     */
    public void setSupportDownload(boolean support) {
        this.supportDownload = support;
    }


    /**
     * API < 17: 通过WebChromeClient注入Native方法
     *
     * @param object     Native方法的class对象
     * @param classAlias class对象别名
     */
    @Override
    public void addJavascriptInterface(Object object, String classAlias) {
        // After supportJavascriptInterface(false), later calls are dropped silently; interfaces
        // added before the switch stay registered.
        if (!wvSupportNativeJs) {
            // 外部不支持自定义JavaScript接口
            return;
        }

        // Below API 17 the object itself is never registered with the view: only its class and
        // alias reach HybridWebChromeClient.injectClass. This is why setWebChromeClient insists on
        // that type.
        if (Build.VERSION.SDK_INT < 17) {
            ((HybridWebChromeClient) webChromeClient).injectClass(object.getClass(), classAlias);
        } else {
            super.addJavascriptInterface(object, classAlias);
        }
    }

    /**
     * 是否支持JS-Native交互
     *
     * @param isSupport
     */
    public void supportJavascriptInterface(boolean isSupport) {
        this.wvSupportNativeJs = isSupport;
    }

    @Override
    public void onClick() {
        // Goes through reload, so the UI model is marked as reloaded and the OnReloadListener also
        // fires.
        reload();
    }


}
