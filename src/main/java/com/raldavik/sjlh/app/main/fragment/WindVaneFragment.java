/*
 * Hosts a pooled hybrid web view inside a pull-to-refresh frame, loads either a URL with request
 * headers or a raw HTML string, and keeps the title bar, pull-to-refresh header and login
 * callbacks in step with the page. createView builds the view tree in a fixed order (web view
 * client, title bar controller, web view, pull-to-refresh), and onActivityCreated then loads
 * content into the web view that addWebview created. Flags parsed from the URL in onCreate decide
 * whether the fragment draws its own fading title bar or drives the hosting activity's one. Login
 * events arrive through SActionManager: a "login_callback" stores a pending JavaScript callback,
 * and a later "login_status_changed" re-syncs cookies and fires that callback once.
 */
package com.raldavik.sjlh.app.main.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.srain.cube.mints.base.TitleBaseFragment;
import in.srain.cube.util.LocalDisplay;
import com.company.cube.views.ptr.MaterialHeader;
import com.company.cube.views.ptr.PtrClassicFrameLayout;
import com.company.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.SimplyHttp;
import com.raldavik.runtime.HeadsGetter;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.WindVaneActivity;
import com.raldavik.sjlh.app.main.controller.PullToRefreshController;
import com.raldavik.sjlh.app.main.controller.TitleBarController;
import com.raldavik.sjlh.app.main.module.glue.CHybridWebViewClient;
import com.raldavik.sjlh.app.main.module.safejsinterface.HostJsScope;
import com.raldavik.sjlh.app.main.module.safejsinterface.HostJsScope_save;
import com.raldavik.sjlh.app.main.webview.WebViewCreator;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.trade.CartView;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.NetworkUtils;
import com.raldavik.webview.HybridWebChromeClient;
import com.raldavik.webview.HybridWebView;
import com.raldavik.webview.WebViewPool;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * Registers as a watcher for two action keys in onCreate and removes itself in onDestroy; both
 * keys are dispatched in onTrigger.
 */
public class WindVaneFragment extends TitleBaseFragment implements SActionManager.SActionWatcher {

    /**
     * Argument keys shared by newInstance and onCreate; the referrer key is written as the literal
     * "referrer" in both places instead of a constant.
     */
    private static final String PARAM_HTML_CONTENT = "htmlContent";
    private static final String PARAM_URL = "url";

    private HybridWebView webView;
    private CHybridWebViewClient mCHybridWebViewClient;

    /**
     * Overwritten in onCreate before createView reads it: true only when the url contains
     * "tspBar=true", e.g. "...?tspBar=true" makes the fragment build its own TitleBarController.
     */
    private boolean isTspBar = true;
    /**
     * Snapshot taken in onPause and handed to the web view client.
     */
    private boolean isTitleBarVisible = true;
    private boolean isFullScreen;
    /**
     * Sampled once in onCreate; when false, addWebview raises the page-error state right after
     * adding the web view.
     */
    private boolean isNetworkAvailable = true;

    /**
     * Scroll distance in pixels over which the own title bar goes from transparent to opaque; set
     * internally only in tsp mode.
     */
    private int fadingDistance;

    private String url;
    private String htmlContent;
    private String referrer;

    private View contentView;
    private PtrClassicFrameLayout mPtrFrame;
    private PullToRefreshController pullToRefreshController;
    private TitleBarController titleBarController;
    private CartView mCart;
    private View mTitleBar;
    private boolean needBack;

    /**
     * Screen width in pixels, cached in createView; both the cart size and the cart margins are
     * derived from it.
     */
    private int maxWidth;
    /**
     * Set only after the first load in onActivityCreated, by which time createView has assigned
     * mPtrFrame, so onDestroyView can clear the frame without a null check.
     */
    private boolean isInited = false;
    /**
     * Kept from onAttach; many callbacks cast it to WindVaneActivity, so those paths assume that
     * activity as host.
     */
    private Activity mActivity;

    private static final String MANUFACTURER_SAMSUN = "samsung";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before anything else so no login event is missed; onTrigger handles
        // both keys.
        SActionManager.getInstance().registerActionWatch(this, "login_callback");
        SActionManager.getInstance().registerActionWatch(this, "login_status_changed");
        // mActivity is already set here because onAttach runs before onCreate.
        isNetworkAvailable = NetworkUtils.isAvailable(mActivity);
        // Arguments must have been set, as newInstance does; a null bundle would make the
        // getString calls below throw.
        Bundle bundle = getArguments();
        url = "http://daily.shop.example/client/test/bridgeTest.html";
        url = bundle.getString(PARAM_URL);
        htmlContent = bundle.getString(PARAM_HTML_CONTENT);
        referrer = bundle.getString("referrer");
        // url may be empty when only htmlContent is given
        isTspBar = !TextUtils.isEmpty(url) && url.contains("tspBar=true");
        // Fullscreen mode suppresses page titles in onReceivedTitle and hides the activity's title
        // bar on reload.
        isFullScreen = !TextUtils.isEmpty(url) && url.contains("fullscreen=true");
        // Copies the HTTP client's cookies into the web view before any page loads; it needs
        // getActivity, which is available once attached.
        syncCookies();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after createView, so webView exists unless getX5WebView threw, in which case
        // loadUrl returns early.
        loadUrl();
        isInited = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // 判断title是否在显示
        if (mTitleBar != null) {
            // The activity's title bar check below runs second, so its visibility wins when both
            // bars exist.
            isTitleBarVisible = mTitleBar.getVisibility() == View.VISIBLE;
        }
        if (((WindVaneActivity) mActivity).getTitleBarController() != null && ((WindVaneActivity) mActivity).getTitleBarController().getTitleBar() != null) {
            isTitleBarVisible = ((WindVaneActivity) mActivity).getTitleBarController().getTitleBar().getVisibility() == View.VISIBLE;
        }
        // The client receives the latest visibility each time the fragment pauses.
        mCHybridWebViewClient.setIsTitleBarVisible(isTitleBarVisible);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
        }
        if (isInited) {
            // Clears every child of the frame, including the content holding the web view, before
            // the web view is handed back to the pool in onDestroy.
            mPtrFrame.removeAllViews();
        }
        if (mCart != null) {
            mCart.unregisterCartObserver();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no action is delivered to a fragment whose web view is being
        // reset.
        SActionManager.getInstance().unregisterActionWatch(this);
        super.onDestroy();
        if (webView != null) {
            // Returns the web view to WebViewPool for reset after the view hierarchy is gone.
            WebViewPool.getInstance().resetWebView(webView);
        }
    }

    public void setFadingDistance(int fadingDistance) {
        this.fadingDistance = fadingDistance;
    }

    public TitleBarController getTitleBarController() {
        return this.titleBarController;
    }

    public PullToRefreshController getPullToRefreshController() {
        return pullToRefreshController;
    }

    public HybridWebView getWebView() {
        return webView;
    }

    private LoginEvent mLoginEvent;

    public void setLoginEvent(LoginEvent mLoginEvent) {
        this.mLoginEvent = mLoginEvent;
    }

    public void setNeedBack(boolean needBack) {
        this.needBack = needBack;
    }

    /**
     * Any argument may be null; an empty url makes loadUrl fall back to htmlContent, which is then
     * loaded with a null base URL.
     */
    public static WindVaneFragment newInstance(String url, String htmlContent, String referrer) {
        WindVaneFragment fragment = new WindVaneFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_URL, url);
        bundle.putString(PARAM_HTML_CONTENT, htmlContent);
        bundle.putString("referrer", referrer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the base class is left to attach the returned view.
        contentView = inflater.inflate(R.layout.fragment_with_webview, null);
        mPtrFrame = (PtrClassicFrameLayout) contentView.findViewById(R.id.rotate_header_web_view_frame);
        maxWidth = DisplayUtils.getScreenWidthPixels(mActivity);
        RelativeLayout parent = (RelativeLayout) mPtrFrame.findViewById(R.id.parent);
        // Order matters: addWebview installs this client, the header in
        // initPullToRefreshController reads mTitleBar set by initTitleBarController, and
        // initPullToRefreshController does nothing unless addWebview produced a web view.
        initWebViewClient();
        initTitleBarController();
        addWebview(parent);
        initPullToRefreshController();
        return contentView;
    }

    private void initWebViewClient() {
        mCHybridWebViewClient = new CHybridWebViewClient(mActivity);
        // Depends on isTspBar having been parsed from the url in onCreate.
        mCHybridWebViewClient.setIsTspBar(isTspBar);
    }

    private void initTitleBarController() {
        // Outside tsp mode no controller is built here, so titleBarController and mTitleBar stay
        // null and titles go to the activity's controller instead.
        if (isTspBar) {
            setFadingDistance(DisplayUtils.getScaledHeight(mActivity, 300));
            titleBarController = new TitleBarController(mActivity, contentView);
            titleBarController.setIsTspBar(isTspBar);
            mTitleBar = titleBarController.getTitleBar();
            titleBarController.setTitlebarLeftIcon("back");
            titleBarController.setTitlebarLeftIconColor("0x333333");
            ConfigJsonInfo config_header = ModuleManager.getModule(IConfig.class).getConfig();
            titleBarController.setTitlebarMiddleText("示例商城");
            titleBarController.setTitlebarMiddleTextSize("35");
            titleBarController.setTitlebarLineAlpha(0f);
            // Header background comes from the remote config, falling back to a fixed light value
            // when the config gives an empty string.
            String bgColor = config_header.getHeaderBgColor();
            if (!TextUtils.isEmpty(bgColor)) {
                titleBarController.setBackgroundColor(bgColor);
            } else {
                titleBarController.setBackgroundColor("0xfff9f9f9");
            }
            // Starts fully transparent; the scroll listener in addWebview raises the alpha as the
            // page scrolls.
            titleBarController.setBackgroundAlpha(0f);
            titleBarController.setTitleBarVisibility(View.VISIBLE);

            titleBarController.makeFunctionTextViewBold();
        }
    }

    private void addWebview(RelativeLayout parent) {
        try {
            // May throw IllegalStateException, which the catch below turns into a restart dialog;
            // if it throws here, webView stays null and later setup steps skip.
            webView = WebViewCreator.getInstance().getX5WebView(mActivity);
            webView.setWebViewClient(mCHybridWebViewClient);
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1);
            // The video parameters are only applied when getX5WebViewExtension returns a non-null
            // extension.
            IX5WebViewExtension ix5 = webView.getX5WebViewExtension();
            if (ix5 != null) {
                ix5.invokeMiscMethod("setVideoParams", data);
            }

            HybridWebChromeClient hybridWebChromeClient = new HybridWebChromeClient(mActivity) {
                @Override
                public void onReceivedTitle(WebView view, final String title) {
                    super.onReceivedTitle(view, title);
                    // No title update happens without a host, in fullscreen mode, or while
                    // offline, and only a WindVaneActivity host drives titles.
                    if (mActivity == null) {
                        return;
                    }
                    if (mActivity instanceof WindVaneActivity) {
                        if (isFullScreen) {
                            return;
                        }
                        if (!NetworkUtils.isAvailable(mActivity)) {
                            return;
                        }
                        // Tsp mode writes to the fragment's own controller; otherwise the
                        // activity's controller is updated only when its title bar is currently
                        // visible. Both updates are posted through the web view so they run on its
                        // UI thread.
                        if (isTspBar && titleBarController != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(title)) {
                                        String currentTitle = title;
                                        if (showDefaultTitle(currentTitle)) {
                                            titleBarController.setTitlebarMiddleText("示例商城");
                                        } else {
                                            titleBarController.setTitlebarMiddleText(title);
                                        }
                                    } else {
                                        titleBarController.setTitlebarMiddleText("示例商城");
                                    }

                                    titleBarController.setTitlebarMiddleTextSize("35");
                                    titleBarController.setTitlebarMiddleTextColor("0xff333333", "0xff333333");
                                    titleBarController.setTitleBarVisibility(View.VISIBLE);
                                }
                            });
                        } else if (((WindVaneActivity) mActivity).getTitleBarController() != null && ((WindVaneActivity) mActivity).getTitleBarController().getTitleBarVisibility()) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(title)) {
                                        String currentTitle = title;
                                        if (showDefaultTitle(currentTitle)) {
                                            ((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleText("示例商城");
                                        } else {
                                            ((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleText(title);
                                        }
                                    } else {
                                        ((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleText("示例商城");
                                    }
                                    ((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleTextSize("35");
                                    ((WindVaneActivity) mActivity).getTitleBarController().setTitlebarMiddleTextColor("0xff333333", "0xff333333");
                                    ((WindVaneActivity) mActivity).getTitleBarController().setTitleBarVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }

                // Returns false for empty titles; callers already map an empty title to the
                // default before calling this.
                private boolean showDefaultTitle(String currentTitle){
                    if (TextUtils.isEmpty(currentTitle)){
                        return false;
                    }
                    // Matches the literal not-found title exactly, and any title containing one of
                    // the listed host fragments by substring.
                    if (currentTitle.equals("找不到网页") || currentTitle.contains("www") ||
                            currentTitle.contains("h5.m") || currentTitle.contains("daily.m") || currentTitle.contains("gray.m")){
                        return true;
                    }else {
                        return false;
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Load progress is forwarded only to the activity's controller, never to the
                    // fragment's own one.
                    if (((WindVaneActivity) mActivity).getTitleBarController() != null) {
                        ((WindVaneActivity) mActivity).getTitleBarController().setProgressCount(progress);
                    }
                    super.onProgressChanged(view, progress);
                }

            };
            webView.setWebChromeClient(hybridWebChromeClient);

            // Below API 17 HostJsScope is exposed and from 17 on HostJsScope_save; both are
            // registered under the same name, so pages call "HostApp" either way.
            if (Build.VERSION.SDK_INT < 17) {
                webView.addJavascriptInterface(new HostJsScope(), "HostApp");
            } else {
                webView.addJavascriptInterface(new HostJsScope_save(), "HostApp");
            }

            webView.setOnScrollListener(new HybridWebView.OnScrollListener() {
                @Override
                public void onScroll(int scrollY) {
                    if (isTspBar && titleBarController != null) {
                        // Alpha is scrollY clamped to fadingDistance, divided by it; with
                        // fadingDistance 600, scrollY 300 gives 0.5 and scrollY 900 clamps to 1.0.
                        float scrollAlpha = 1.0f * Math.min(scrollY, fadingDistance) / fadingDistance;
                        titleBarController.setBackgroundAlpha(scrollAlpha);
                        titleBarController.setTitlebarLeftAlpha(1.0f);
                    }
                }
            });

            // On reload while online in fullscreen mode, the activity's title bar is hidden and
            // the activity's controller cleared, so later null checks on it skip all title work.
            webView.setOnReloadListener(new HybridWebView.OnReloadListener() {
                @Override
                public void load() {
                    // 网络是否可用
                    if (!NetworkUtils.isAvailable(mActivity)) {
                        return;
                    }
                    // 是否全屏
                    if (isFullScreen) {
                        if (((WindVaneActivity) mActivity).getTitleBarController() != null) {
                            ((WindVaneActivity) mActivity).getTitleBarController().setTitleBarVisibility(View.GONE);
                            ((WindVaneActivity) mActivity).setTitleBarController(null);
                        }
                    }
                }
            });

            webView.getWvUIModel().hideNaviBar();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The web view fills the RelativeLayout parent from the inflated layout.
            parent.addView(webView, layoutParams);
            // Installed before the offline notification below so the error view can be built
            // through this listener.
            setupErrorListener();
            //如果网络没有打开则切换到无网络
            if (!isNetworkAvailable) {
                // When the network was down in onCreate, the web view is put into its page-error
                // state straight away.
                webView.onMessage(HybridWebView.NOTIFY_PAGE_ERROR, null);
            }
        } catch (IllegalStateException e) {
            // OK finishes the activity and ends the process; cancel only reports the failure to
            // analytics and leaves the fragment without a working web view.
            SDialog sDialog = new SDialog(mActivity, SDialog.DIALOG_RESTART_APP);
            sDialog.setDialogListener(new SDialog.DialogListener() {
                @Override
                public void whichClick(int which) {
                    if (which == SDialog.OK) {
                        mActivity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } else if (which == SDialog.CANCEL) {
                        MobclickAgent.reportError(mActivity, "webView内核引起crash");
                    }
                }
            });
        }
    }

    private void initPullToRefreshController() {
        // Skipped when addWebview failed, so pull-to-refresh stays unset in that case.
        if (webView != null) {
            pullToRefreshController = new PullToRefreshController(webView, mPtrFrame);
            final MaterialHeader header = new MaterialHeader(getContext(), mActivity);
            header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
            header.setPadding(0, LocalDisplay.dp2px(15), 0, LocalDisplay.dp2px(10));
            // mTitleBar is null outside tsp mode, and the header is given it as is.
            header.setPtrFrameLayout(mPtrFrame, mTitleBar);

            mPtrFrame.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Refresh is allowed only when the web view's inner view cannot scroll further
                    // up, i.e. when it is at its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView.getView(), header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    if (mCHybridWebViewClient != null) {
                        // The client is flagged as refreshing before the controller starts the
                        // refresh load.
                        mCHybridWebViewClient.setIsOnRefresh(true);
                    }

                    pullToRefreshController.pullRefreshStart();
                }
            });

            // Resistance 1.7 slows the drag, and the header must be pulled to 1.2 times its height
            // to trigger; close durations are in milliseconds.
            mPtrFrame.setResistance(1.7f);
            mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
            mPtrFrame.setDurationToClose(800);
            mPtrFrame.setDurationToCloseHeader(600);
            mPtrFrame.setHeaderView(header);
            // False means the refresh starts on release, not as soon as the threshold is crossed.
            mPtrFrame.setPullToRefresh(false);
            mPtrFrame.setKeepHeaderWhenRefresh(true); //刷新的时候一直保持顶部headview
            mPtrFrame.disableWhenHorizontalMove(true);
            mPtrFrame.setEnabled(true);

            if (mCHybridWebViewClient != null) {
                // Gives the client the controller so it can act on the same refresh state.
                mCHybridWebViewClient.setPullToRefreshController(pullToRefreshController);
            }
        }
    }

    /**
     * Builds a cart button sized from the screen width; with maxWidth 1080, size is 1080 / 7 = 154
     * px and margin 1080 / 20 = 54 px. It starts invisible until setCartVisibility shows it.
     */
    private void addCartview(RelativeLayout parent) {
        mCart = new CartView(mActivity);
        mCart.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mCart.setImageResource(R.drawable.skin_icon_cart);
        mCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the configured trade page in a new page, only while a web view exists.
                String pUrl = UrlProvider.getConfigUrl(getActivity().getApplicationContext(), "trade");
                if (webView != null) {
                    NewPageGenerator.startNewPage(getActivity(), pUrl);
                }
            }

        });
        int size = maxWidth / 7;
        int margin = maxWidth / 20;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.bottomMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parent.addView(mCart, layoutParams);
        mCart.setVisibility(View.INVISIBLE);
    }

    /**
     * A non-empty url is loaded with the device user agent and the headers HeadsGetter builds for
     * that url; otherwise the HTML string is loaded with a null base URL.
     */
    private void loadUrl() {
        if (webView == null) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            DeviceInfo deviceInfo = DeviceInfo.instance(mActivity);
            webView.getSettings().setUserAgentString(deviceInfo.getUserAgent());
            Map<String, String> headers = HeadsGetter.getHeaders(mActivity, url);
            webView.loadUrl(url, headers);
        } else {
            webView.getWvUIModel().hideNaviBar();
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        }
    }

    /**
     * @param ratio_right
     * @param ratio_bottom 设置购物车位置
     */
    public void setCartLoc(final int ratio_right, final int ratio_bottom) {
        // Margins are the screen width divided by each ratio, e.g. maxWidth 1080 and ratio_right
        // 20 give 54 px; a zero ratio throws ArithmeticException inside the posted runnable.
        // Posting waits until the cart has been measured, and nothing happens when the cart was
        // never created.
        if (mCart != null) {
            mCart.post(new Runnable() {

                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mCart.getMeasuredWidth(), mCart.getMeasuredHeight());
                    layoutParams.rightMargin = maxWidth / ratio_right;
                    layoutParams.bottomMargin = maxWidth / ratio_bottom;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mCart.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mCart.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * @param visibility 设置购物车是否可见
     */
    public void setCartVisibility(final int visibility) {
        // Posted on the cart's queue, so the change applies after pending layout work; a null cart
        // makes this a no-op.
        if (mCart != null) {
            mCart.post(new Runnable() {
                @Override
                public void run() {
                    mCart.setVisibility(visibility);
                }
            });

        }
    }


    public void setTitleBarTransparent() {
        // Only the fragment's own title bar is affected, so outside tsp mode this does nothing.
        if (titleBarController != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    titleBarController.setBackgroundAlpha(0f);
                }
            });
        }
    }


    private View initErrorView() {
        // A fresh error view is inflated on every call from loadErrorView, so click handlers bind
        // to that instance only.
        final View error_view = View.inflate(mActivity, R.layout.state_network_error, null);
        View iv_set = error_view.findViewById(R.id.id_iv_left);
        View iv_reload = error_view.findViewById(R.id.id_iv_right);
        iv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDialog sDialog = new SDialog(mActivity, SDialog.DIALOG_TIPS_NONETWORK);
                sDialog.setCanceledOnTouchOutside(true);
            }
        });

        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload switches the view to its connecting state, hiding the error image and
                // showing the connection text, before asking the web view to reload.
                if (error_view.findViewById(R.id.img_error) != null) {
                    error_view.findViewById(R.id.img_error).setVisibility(View.GONE);
                }
                if (error_view.findViewById(R.id.text_connection) != null) {
                    error_view.findViewById(R.id.text_connection).setVisibility(View.VISIBLE);
                }
                webView.reload();
            }
        });
        return error_view;
    }

    private void setupErrorListener() {
        webView.setWebViewErrorLevelListener(new HybridWebView.WebViewErrorLevelListener() {
            @Override
            public View loadErrorView() {
                return initErrorView();
            }

            @Override
            public void errorLevel(View error_view, int level) {
                // Level 0 shows the first error text and the left button; level 2 shows the third
                // error text and hides the left button; any other level leaves the view as it was.
                if (level == 0) {
                    error_view.findViewById(R.id.img_error).setVisibility(View.VISIBLE);
                    error_view.findViewById(R.id.text_connection).setVisibility(View.GONE);
                    error_view.findViewById(R.id.text_error1).setVisibility(View.VISIBLE);
                    error_view.findViewById(R.id.text_error3).setVisibility(View.GONE);
                    error_view.findViewById(R.id.id_iv_left).setVisibility(View.VISIBLE);
                } else if (level == 2) {
                    error_view.findViewById(R.id.img_error).setVisibility(View.VISIBLE);
                    error_view.findViewById(R.id.text_connection).setVisibility(View.GONE);
                    error_view.findViewById(R.id.text_error1).setVisibility(View.GONE);
                    error_view.findViewById(R.id.text_error3).setVisibility(View.VISIBLE);
                    error_view.findViewById(R.id.id_iv_left).setVisibility(View.GONE);
                }
            }
        });
    }

    public void refreshWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onTrigger(String key, final SActionMessage message) {
        // The message text names a page JavaScript function; the event replaces any earlier
        // pending one, e.g. msg "onLogin" later runs "javascript:onLogin('true')".
        if ("login_callback".equals(key)) {
            setLoginEvent(new WindVaneFragment.LoginEvent() {
                @Override
                public void execute(boolean isLogin) {
                    String backfunition = message.msg;
                    // An empty function name turns the event into a no-op.
                    if (TextUtils.isEmpty(backfunition)) {
                        return;
                    }
                    if (isLogin) {
                        webView.loadUrl("javascript:" + backfunition + "('true')");
                    } else {
                        webView.loadUrl("javascript:" + backfunition + "('false')");
                    }
                }
            });
        } else if ("login_status_changed".equals(key)) {
            // Boolean.valueOf is true only for "true" in any letter case; null or any other text
            // counts as logged out.
            boolean isLogined = Boolean.valueOf(message.msg);
            // Cookies are synced before the callback runs, so the page sees the new login state
            // when its function is invoked.
            syncCookies();
            if (isLogined) {
                if (mLoginEvent != null) {
                    mLoginEvent.execute(true);
                    // Cleared after use so each pending callback fires at most once.
                    mLoginEvent = null;
                }
            } else {
                if (mLoginEvent != null) {
                    mLoginEvent.execute(false);
                    mLoginEvent = null;
                }
            }
        }
    }

    public interface LoginEvent {
        void execute(boolean isLogin);
    }

    /**
     * Reads the HTTP client's cookies stored for the URL prefix and copies each one onto six
     * domains and prefixes in the web view's cookie manager, then flushes with sync. A malformed
     * prefix URI is only logged, and the final sync still runs.
     */
    public void syncCookies() {
        CookieSyncManager.createInstance(getActivity().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieStore cookieStore = SimplyHttp.getConfig().getCookieManager().getCookieStore();
        try {
            List<HttpCookie> cookies = cookieStore.get(new URI(UrlProvider.getUrlPrefix()));
            for (HttpCookie cookie : cookies) {
                cookieManager.setCookie(UrlProvider.getDomain(), cookie.toString());
                cookieManager.setCookie(UrlProvider.getDomainV2(), cookie.toString());
                cookieManager.setCookie(UrlProvider.getMUrlPrefix(), cookie.toString());
                cookieManager.setCookie(UrlProvider.getHttpsMUrlPrefix(), cookie.toString());
                cookieManager.setCookie(UrlProvider.getHttpsUrlPrefix(), cookie.toString());
                cookieManager.setCookie(UrlProvider.getGoPayHttpsUrlPrefix(), cookie.toString());
            }
            // With no stored cookies every web view cookie is removed, not just those for these
            // domains, so a logged-out state leaves no stale session in pages.
            if (cookies.isEmpty()) {
                cookieManager.removeAllCookie();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        CookieSyncManager.getInstance().sync();
    }

}
