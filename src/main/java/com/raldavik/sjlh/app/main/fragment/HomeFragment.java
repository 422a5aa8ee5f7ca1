/*
 * Runs the home screen: a title bar with location, search, scan and order buttons, a ViewPager of
 * home tabs under a sliding tab strip, a sliding location banner, a coupon icon and a full-screen
 * error container. Director drives the data: the fragment registers as its HomeCallbacks in
 * onResume and wakeUp, asks for locating and check-in, and gets results back through the onBind*
 * methods. onBindOperationInfo is the main path: it picks an error page, an empty view or real
 * content, then updates cart visibility, passes the bean to HomePagerAdapter and hides the loading
 * view. SActionManager broadcasts reach onTrigger, which switches tabs, rotates the location arrow
 * after login changes and handles scan results. mErrorCode records the error page on screen, so
 * the same error is not rebuilt, and onResume retries location while it is -2.
 */
package com.raldavik.sjlh.app.main.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.raldavik.glue.SAction;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.ChoiceAddressActivity;
import com.raldavik.sjlh.app.main.activity.CouponListActivity;
import com.raldavik.sjlh.app.main.activity.MapActivity;
import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.model.BottomAds;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.app.main.model.Landmark;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.parser.ConnectionCode;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeMore;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeNotify;
import com.raldavik.sjlh.app.main.module.connection.parser.RecommendBean;
import com.raldavik.sjlh.app.main.presenter.HomeContainerPresenter;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.util.Utils;
import com.raldavik.sjlh.app.main.view.HomePagerAdapter;
import com.raldavik.sjlh.app.main.view.SlidingTabLayout;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.ReminderView;
import com.raldavik.sjlh.common.view.ReminderViewFactory;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.toast.ToastUtils;
import com.raldavik.webview.view.WebWaitingView;

import java.util.List;

public class HomeFragment extends BaseFragment implements Director.HomeCallbacks, SActionManager.SActionWatcher, HomePagerAdapter.WakeUpListener, HomeContainerPresenter.MoveTitleListener {

    /**
     * Message what for notifyHandler, sent 30 seconds after the location banner slides in.
     */
    private static final int NOTIFY_DISSAPPEAR = 0;

    public static final int HOME_INDEX_ONE_HOUR = 0;

    /**
     * The tab whose tip marker refreshTabTips manages.
     */
    public static final int HOME_INDEX_GLOBAL_SALE = 1;
    private View barScan;
    private ViewPager mHomeScreen;
    private HomePagerAdapter mHomeScreenAdapter;
    private Activity mActivity;
    private TextView locationText;
    private View mLocationBar;
    private ImageView titleBarLocationArrow;
    private Director mDirector;
    private View barSearch;
    private TextView scanShopLayout;
    private TextView diancanLayout;
    private ImageView couponIcon;
    /**
     * JSON of the last coupon cells from onBindHomeCoupon; while it is null or empty, a click on
     * the coupon icon opens nothing.
     */
    private String couponListJson;
    private SlidingTabLayout mSlidingTabLayout;
    private WebWaitingView mLoading;
    private ViewGroup mHomeContainer;
    private View notifyLayout;
    private TextView notifyContent;
    private ImageView notifyDismiss;
    /**
     * Mirrors the preference flag set by onStartSystemLocation, so the next onResume refreshes the
     * location once.
     */
    private boolean isRefreshLocation;
    /**
     * True from the moment the banner slides in until the dismiss button is pressed; the delayed
     * hide message only animates while it is true.
     */
    private boolean isNotifyShow;
    private ReminderView mMessageReminder;
    private boolean isFromBack;
    private boolean isOnTop;
    private int mToolbarOffset = 0;
    private int MaxOffset = 0;
    private View titleBarHome;
    private int TitleBarHeight = 0;
    private ViewGroup mErrorContainer;
    private SActionManager mActionManager;
    /**
     * Code of the error page now in mErrorContainer, or 0 when none is shown.
     */
    private int mErrorCode = 0;
    /**
     * Set on each operation result; it also decides whether move() may shift the title bar.
     */
    private boolean isShowSearchBar = false;

    private boolean isOneHourAvailable = true;

    /**
     * Sets an empty Bundle as arguments so onResume can read the "activity_active" flag without a
     * null check and clear it in the same Bundle.
     */
    public static HomeFragment instance() {
        HomeFragment f = new HomeFragment();
        Bundle data = new Bundle();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Page tracking id; every click trace in this class extends it with c_ and d_ segments.
     */
    @Override
    public String getSPM() {
        return "a_lianhuajingxuan.b_index";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mDirector = Director.getInstance(getActivity());

        mActionManager = SActionManager.getInstance();

        // Registered in onCreate, before any view exists, and removed together in onDestroy.
        mActionManager.registerActionWatch(this, "set_home_page");
        mActionManager.registerActionWatch(this, "login_status_changed");
        mActionManager.registerActionWatch(this, SAction.getScanMessageAction(this));

        mDirector.onSplashResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.mHomeContainer = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);

        this.MaxOffset = Utils.dip2px(getActivity(), 40.0f);
        titleBarHome = this.mHomeContainer.findViewById(R.id.title_bar_home);
        this.TitleBarHeight = titleBarHome.getHeight();
        mLoading = (WebWaitingView) this.mHomeContainer.findViewById(R.id.home_loading);
        titleBarLocationArrow = (ImageView) this.mHomeContainer.findViewById(R.id.title_bar_location_arrow);
        barSearch = this.mHomeContainer.findViewById(R.id.title_bar_search_father);
        scanShopLayout = (TextView) mHomeContainer.findViewById(R.id.scan_shop_layout);
        scanShopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPageGenerator.startScanActivity(getActivity(), SAction.getScanMessageAction(HomeFragment.this));
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_index.c_scanning.d_1");
            }
        });

        diancanLayout = (TextView) mHomeContainer.findViewById(R.id.diancan_layout);
        diancanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPageGenerator.startDFirePage(getActivity());
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_index.c_order.d_1");
            }
        });

        // 定位
        mLocationBar = this.mHomeContainer.findViewById(R.id.title_bar_location);
        // Logged-in users open the address picker for a result, and the "action_open_address"
        // watcher is added on each click so onTrigger can reset the arrow. Others get the map page
        // with no result. The arrow rule, 0 degrees when logged in and -90 when not, is the same
        // one used in onBindLandmark and onTrigger.
        mLocationBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getReferrerId();
                //判断是否已登陆
                if (PreferenceProvider.instance(mActivity).getIsLogin()){
                    //跳转到地址选择页
                    Intent intent = new Intent(getActivity(), ChoiceAddressActivity.class);
                    startActivityForResult(intent, ChoiceAddressActivity.OPEN_CHOICE_ADDRESS);
                    SActionManager.getInstance().registerActionWatch(HomeFragment.this, "action_open_address");
                    titleBarLocationArrow.setRotation(-90);
                }else {
                    Intent intent = new Intent(getActivity(), MapActivity.class);
                    getActivity().startActivity(intent);
                }
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_index.c_address.d_1");
            }
        });
        locationText = (TextView) this.mHomeContainer.findViewById(R.id.title_bar_location_text);
        // Search needs a login; without one the captcha login page opens instead. onActivityResult
        // reuses this handler through performClick.
        barSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //已登录则跳转到搜索
                if (PreferenceProvider.instance(mActivity).getIsLogin()){
                    String search = UrlProvider.getConfigUrl(mActivity, "search");
                    NewPageGenerator.startNewPage(mActivity, search);
                }else{
                    //未登录则跳转到登陆页
                    Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA,mActivity);
                }
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_index.c_address.d_2");
            }
        });
        // Removed again in onDestroyView.
        mMessageReminder = ReminderViewFactory.getInstance(mActivity).produceNewMessagePoint();
        mHomeScreenAdapter = new HomePagerAdapter(getActivity(), this, getChildFragmentManager());

        mHomeScreenAdapter.setWakeUpListener(this);

        this.mHomeScreen = (ViewPager) this.mHomeContainer.findViewById(R.id.home_page);
        this.mHomeScreen.setAdapter(mHomeScreenAdapter);
        // The selected tab index lives in Director, so a recreated view reopens on the last tab;
        // onPageSelected writes it back.
        this.mHomeScreen.setCurrentItem(mDirector.getCurrentHomeIndex());

        mSlidingTabLayout = (SlidingTabLayout) mHomeContainer.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setDistributeEvenly(true);
        // Returns the same indicator color for every tab position.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.color_tab_host_selected);
            }
        });

        mSlidingTabLayout.setCustomTabView(R.layout.main_tab_indicator, R.id.sliding_title_text);
        mSlidingTabLayout.setViewPager(mHomeScreen);
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                mDirector.setCurrentHomeIndex(index);
                refreshTabTips(index);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The tab strip is hidden while locating is unavailable; removeErrorView shows it again.
        if (!mDirector.isLocateAvailable()) {
            mSlidingTabLayout.setVisibility(View.INVISIBLE);
        }

        notifyLayout = this.mHomeContainer.findViewById(R.id.layout_notify_container);
        notifyContent = (TextView) notifyLayout.findViewById(R.id.notify_text);
        notifyDismiss = (ImageView) notifyLayout.findViewById(R.id.notify_dismiss);
        // Slides the banner 20px right, then off to the left by its own width, tells Director it
        // was dismissed and clears isNotifyShow so the delayed hide does not animate again.
        notifyDismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //补间动画
                ObjectAnimator moveIn = ObjectAnimator.ofFloat(notifyLayout, "translationX", 0.0f, 20.0f, -notifyLayout.getWidth());
                moveIn.setInterpolator(new BounceInterpolator());
                moveIn.setDuration(500).start();
                mDirector.dismissLocateNotify();
                isNotifyShow = false;
            }
        });

        couponIcon = (ImageView) this.mHomeContainer.findViewById(R.id.coupon_icon);
        couponIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCouponShow(couponListJson);
            }
        });

        mErrorContainer = (ViewGroup) mHomeContainer.findViewById(R.id.error_container);
        return this.mHomeContainer;
    }

    private void refreshTabs(HomeBean bean) {
    }

    /**
     * Shows the global-sale tip only on the first visit to that tab. Trace: selecting tab 1 while
     * Director has no touch passes true and records the touch; selecting it again passes false;
     * selecting tab 0 passes false once touched and changes nothing before that.
     */
    private void refreshTabTips(int index) {
        if (index == HOME_INDEX_GLOBAL_SALE) {
            if (!mDirector.isTouchedGlobalSale()) {
                mSlidingTabLayout.refreshTabTips(HOME_INDEX_GLOBAL_SALE, true);
                mDirector.setTouchGlobal(true);
            } else {
                mSlidingTabLayout.refreshTabTips(HOME_INDEX_GLOBAL_SALE, false);
            }
        } else {
            if (mDirector.isTouchedGlobalSale()) {
                mSlidingTabLayout.refreshTabTips(HOME_INDEX_GLOBAL_SALE, false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Runs on every return to the screen. It re-registers the callback and then picks at most one
     * location refresh. A pending system-location return or a last error of -2 forces
     * refreshLocation(false, -1) with the loading view and clears the flag in both field and
     * preferences, so this happens once. Otherwise the "activity_active" argument asks for
     * refreshLocation(true, -1) and is reset. doLocate and checkInWithDate run every time.
     */
    @Override
    public void onResume() {
        super.onResume();
        mDirector.setHomeCallback(this);
        Bundle bundle = getArguments();
        // getBoolean returns false when the key was never put, so a fresh fragment skips the
        // active reload.
        Boolean activeReload = bundle.getBoolean("activity_active", false);
        this.isRefreshLocation = PreferenceProvider.instance(mActivity).isLocationBack();
        if (isRefreshLocation || mErrorCode == -2) {
            mDirector.refreshLocation(false, -1);

            showLoading();
            isRefreshLocation = false;
            PreferenceProvider.instance(mActivity).setKeyLocationBack(isRefreshLocation);
        } else {
            if (activeReload) {
                mDirector.refreshLocation(true, -1);
                bundle.putBoolean("activity_active", false);
            }
        }
        mDirector.doLocate();

        if (mHomeScreen != null) {
            refreshTabTips(mHomeScreen.getCurrentItem());
        }
        isFromBack = false;

        mDirector.checkInWithDate();
    }

    /**
     * Keeps isOnTop in step with show/hide transactions of this fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isOnTop = true;
        } else {
            isOnTop = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared again at the end of onResume.
        isFromBack = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMessageReminder != null) {
            mMessageReminder.removeReminderView();
        }
    }

    /**
     * Unregisters from Director, the adapter and SActionManager so they stop calling into a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDirector.onHomeCallbackDestroy(this);
        mHomeScreenAdapter.onHomeDestroy();
        mActionManager.unregisterActionWatch(this);
    }

    public void onRefreshFinish(HomeBean bean) {
        // 通知 HomeScreen 已经加载完结果了
        mHomeScreenAdapter.onRefreshFinish(bean);
    }

    @Override
    public void onBindLoadingAnimation() {
        showLoading();
    }

    /**
     * Shortens names longer than 12 characters: a 15-character name shows its first 12 characters
     * plus "...", and a 12-character name is shown as it is. With isClearContent the pager is
     * emptied and the loading view shown until the next operation result.
     */
    @Override
    public void onBindLandmark(Landmark landmark, boolean isClearContent) {
        if (locationText != null && landmark != null && landmark.getLandmarkName() != null) {

            String srcName = landmark.getLandmarkName();
            String finalName = srcName.length() > 12 ? srcName.substring(0, 12) + "..." : srcName;
            locationText.setText(finalName);
            if (titleBarLocationArrow != null){
                if (PreferenceProvider.instance(mActivity).getIsLogin()){
                    titleBarLocationArrow.setRotation(0);
                }else{
                    titleBarLocationArrow.setRotation(-90);
                }
            }
        }
        if (isClearContent) {
            showLoading();
            mHomeScreenAdapter.setEmptyView(null);
            clearHomeContent(null);
        }
    }

    /**
     * The search bar shows only for a successful result that does not report a no-service shop. An
     * error code goes to the full error page when onBindErrorView accepts it, else to the
     * adapter's empty view; content is cleared either way. Cart status, the adapter refresh and
     * hiding the loading view run for both outcomes.
     */
    @Override
    public void onBindOperationInfo(HomeBean bean) {
        ConnectionCode codeBean = bean.getCodeBean();
        isShowSearchBar = bean.success() && !bean.showNoServiceShop();

        refreshSearchBar(isShowSearchBar);
        if (codeBean.error()) {
            if (!onBindErrorView(bean)) {
                removeErrorView();
                mHomeScreenAdapter.setEmptyView(bean);
            }
            clearHomeContent(bean);
            // getString needs an attached activity; the placeholder fills the title only when no
            // landmark name was set.
            if (getActivity() != null && TextUtils.isEmpty(locationText.getText())) {
                locationText.setText(getString(R.string.landmark_dissmiss));
            }
        } else {
            removeErrorView();
            onBindHomeInfo(bean);
        }

        updateCartStatus(codeBean, bean);

        onRefreshFinish(bean);

        dismissLoading();
    }

    /**
     * Codes -7, -2 and -1 show the cart only when CartManager's sum is non-zero. Otherwise home
     * position 1 shows it for any code but -8, position 2 passes 0, which equals View.VISIBLE,
     * with the tag "2", and any other position leaves it unchanged.
     */
    private void updateCartStatus(ConnectionCode codeBean, HomeBean bean) {
        if (codeBean == null) {
            return;
        }
        int code = codeBean.getCode();
        boolean needReset = code == -7
                || code == -2
                || code == -1;
        if (needReset) {
            int visibility = CartManager.getInstance(mActivity).getSum() != 0 ? View.VISIBLE : View.INVISIBLE;
            CartManager.getInstance(mActivity).setCartVisibility(null, visibility);
        } else if (bean.getHomePosition() == 1) {
            int visibitily = code != -8 ?
                    View.VISIBLE : View.INVISIBLE;
            CartManager.getInstance(mActivity).setCartVisibility(null, visibitily);
        } else if (bean.getHomePosition() == 2){
            CartManager.getInstance(mActivity).setCartVisibility(String.valueOf(2), 0);
        }

    }

    /**
     * Because && binds tighter than ||, the test is -7, or -2, or (-1 with home position -1). Code
     * -1 at position 1 returns false and falls to the empty view. If the same code is already on
     * screen, the view is not rebuilt but true is still returned.
     */
    private boolean onBindErrorView(HomeBean bean) {
        if (!(bean == null || bean.getCodeBean() == null)) {
            ConnectionCode codeBean = bean.getCodeBean();
            int code = codeBean.getCode();
            if (code == -7 ||
                    code == -2 ||
                    bean.getHomePosition() == -1 &&
                            code == -1) {
                if (code != mErrorCode) {
                    View errorView = getErrorView(codeBean);
                    mErrorContainer.setVisibility(View.VISIBLE);
                    mErrorContainer.removeAllViews();

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    mErrorContainer.addView(errorView, lp);
                }
                mErrorCode = code;
                return true;
            }
        }
        return false;
    }

    /**
     * Resetting mErrorCode to 0 makes the next error rebuild its page even if it repeats the last
     * code.
     */
    private void removeErrorView() {
        mSlidingTabLayout.setVisibility(View.VISIBLE);
        mErrorContainer.removeAllViews();
        mErrorContainer.setVisibility(View.GONE);
        mErrorCode = 0;
    }

    private void onBindHomeInfo(HomeBean bean) {
        if (bean == null) {
            return;
        }
        // The list is edited in place, so the adapter receives the filtered rows; each entry must
        // be a MartShowRow or the cast throws.
        List content = bean.getContent();
        // 去掉底部广告行
        for (int i = content.size() - 1; i >= 0; i--) {
            if (((MartShowRow) content.get(i)).getParent() instanceof BottomAds) {
                content.remove(i);
            }
        }
        mHomeScreenAdapter.onBindHomeInfo(bean);
    }

    private void refreshSearchBar(boolean show) {

        int visibility = show ? View.VISIBLE : View.GONE;
        if (barSearch != null) {
            barSearch.setVisibility(visibility);
        }
    }

    /**
     * Landmark id whose close message was last handled, so each landmark gets it at most once in a
     * row.
     */
    private String lastLandmarkId;

    private void showCloseMsg(HomeBean bean) {
        if (bean == null) {
            return;
        }
        // Skips load-more pages and failed results.
        if (bean.isHomeLoadMore() || !bean.success()) {
            return;
        }

        if (!TextUtils.isEmpty(bean.getCloseMsg())) {
            if (TextUtils.equals(lastLandmarkId, mDirector.getLandmarkId())) {
                return;
            };
            lastLandmarkId = mDirector.getLandmarkId();
            SDialog dialog = new SDialog(getActivity(), 12);
            dialog.setDialogContent(bean.getCloseMsg());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setDialogListener(new SDialog.DialogListener() {
                @Override
                public void whichClick(int style) {

                }
            });

        }
    }

    /**
     * Also resets Director's load-more state so paging starts again with the next content.
     */
    private void clearHomeContent(HomeBean bean) {
        mHomeScreenAdapter.clearContent(bean);
        mDirector.resetLoadMore();
    }

    /**
     * Stored in preferences as well as the field because onResume reads the preference.
     */
    @Override
    public void onStartSystemLocation() {
        this.isRefreshLocation = true;
        PreferenceProvider.instance(mActivity).setKeyLocationBack(isRefreshLocation);
    }

    /**
     * Shows loading and restarts both the loader and the location refresh after connectivity
     * returns.
     */
    @Override
    public void onReconnectNetwork() {
        showLoading();
        mDirector.startLoader(true, true, 1, false, true);
        mDirector.refreshLocation(false, -1);
    }

    @Override
    public void onBindCommodityInfo(HomeMore bean) {
    }

    /**
     * A change sets the banner text only when the message is non-empty, else the last text stays.
     * It then slides in from its negative width through 20px to 0 and schedules the hide 30000 ms
     * later. A dismiss hides it at once, with no animation.
     */
    @Override
    public void onBindLocationNotify(HomeNotify bean) {
        if (bean == null) {
            return;
        }
        if (bean.isChange()) {
            if (!TextUtils.isEmpty(bean.getChangeMsg())) {
                notifyContent.setText(bean.getChangeMsg());
            }

            notifyLayout.setVisibility(View.VISIBLE);
            ObjectAnimator moveIn = ObjectAnimator.ofFloat(notifyLayout, "translationX", -notifyLayout.getWidth(), 20.0f, 0.0f);
            moveIn.setInterpolator(new BounceInterpolator());
            moveIn.setDuration(500).start();
            notifyHandler.sendEmptyMessageDelayed(NOTIFY_DISSAPPEAR, 30000);
            isNotifyShow = true;
        } else if (bean.isDismiss()) {
            notifyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Created on the fragment's thread, so handleMessage and its view animation run there.
     */
    private Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NOTIFY_DISSAPPEAR) {
                if (isNotifyShow && notifyContent != null) {
                    ObjectAnimator moveIn = ObjectAnimator.ofFloat(notifyLayout, "translationX", 0.0f, 20.0f, -notifyLayout.getWidth());
                    moveIn.setInterpolator(new OvershootInterpolator());
                    moveIn.setDuration(500).start();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Opens the advertisement page for the focus cell; it needs an attached activity.
     */
    @Override
    public void onBindFocusInfo(FocusShow bean) {
        if (bean == null || getActivity() == null) {
            return;
        }
        FocusShow.FocusCell cell = bean.getFocusCell();
        if (cell != null) {
            NewPageGenerator.startAdvertisementPage(getActivity(), cell.getContentUrl(), cell.getImgUrl());
        }
    }

    @Override
    public void onBindRecommendInfo(RecommendBean result) {

    }

    /**
     * A null bean or a detached fragment hides the icon. Work is done only for a non-empty cell
     * list while the fragment is visible. Logged out: the list opens automatically only when the
     * stored preference is false, and the icon stays shown for a later click. Logged in: the icon
     * is hidden and the list always opens.
     */
    @Override
    public void onBindHomeCoupon(HomeCouponShow bean) {
        if (bean == null || getActivity() == null) {
            if (couponIcon != null) {
                couponIcon.setVisibility(View.GONE);
            }
            return;
        }
        if (bean.getCouponCells().size() > 0 && isVisible()) {

            boolean enable = PreferenceProvider.instance(getActivity()).getCouponListIsShow();
            boolean isLogin = PreferenceProvider.instance(getActivity()).getIsLogin();
            couponListJson = JSONArray.toJSONString(bean.getCouponCells());
            if (!isLogin) {
                if (!enable) {
                    showCouponShow(couponListJson);
                }

                if (couponIcon != null) {
                    couponIcon.setVisibility(View.VISIBLE);
                }

            } else {
                if (couponIcon != null) {
                    couponIcon.setVisibility(View.GONE);
                }
                showCouponShow(couponListJson);
            }

        }

    }

    private void showCouponShow(final String couponListJson) {

        if (!TextUtils.isEmpty(couponListJson)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CouponListActivity.class);
            intent.putExtra("couponList", couponListJson);
            startActivity(intent);
        }
    }

    /**
     * Guarded because the result can arrive after the fragment has been detached.
     */
    @Override
    public void onBindCheckInInfo() {
        if (getActivity() != null) {
            ToastUtils.toastByIcon(getActivity(), "签到成功", R.drawable.toast_success_icon);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void showLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mLoading.startAnim();
        }
    }

    /**
     * Checking GONE first keeps stopAnim from running again on an already hidden view.
     */
    public void dismissLoading() {
        if (mLoading != null && mLoading.getVisibility() != View.GONE) {
            mLoading.setVisibility(View.GONE);
            mLoading.stopAnim();
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getMainPageReferrer();
    }

    @Override
    public void onTrigger(String action, final SActionMessage message) {

        switch (action) {
            case "set_home_page":
                if (message != null) {
                    // arg1 carries the target tab index, for example HOME_INDEX_GLOBAL_SALE = 1.
                    int curPostion = message.arg1;
                    mHomeScreen.setCurrentItem(curPostion);
                }
                break;
            case "action_open_address":
                boolean isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
                if (isLogin){
                    titleBarLocationArrow.setRotation(0);
                }else{
                    titleBarLocationArrow.setRotation(-90);
                }
                break;
            case "login_status_changed":
                // Boolean.valueOf is true only for "true" in any letter case; null or any other
                // text gives false, which rotates the arrow to -90.
                if (Boolean.valueOf(message.msg)){
                    if (titleBarLocationArrow != null){
                        titleBarLocationArrow.setRotation(0);
                    }
                }else{
                    if (titleBarLocationArrow != null){
                        titleBarLocationArrow.setRotation(-90);
                    }
                }
                break;
        }

        // The scan action name is built at runtime, so it cannot be a switch case. The SDK 17
        // check is there because Activity.isDestroyed first appears in API 17.
        if (TextUtils.equals(SAction.getScanMessageAction(this),action) && Build.VERSION.SDK_INT >= 17 &&
                !getActivity().isDestroyed()){
            NewPageGenerator.handleScanResult(getContext(), message.msg);
        }
    }

    @Override
    public void wakeUp(HomeContainer container) {
        // Director is activated and re-registered only after the adapter reports that every
        // container has woken up.
        if (mHomeScreenAdapter.allContainerWakeUp(container)) {
            mDirector.setActive(true);
            mDirector.setHomeCallback(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OPEN_MSG result from the address picker needs no further handling.
        if (requestCode == ChoiceAddressActivity.OPEN_CHOICE_ADDRESS && resultCode == ChoiceAddressActivity.OPEN_MSG){
            return;
        }
        //判断是否是地址返回的结果
        if (requestCode == ChoiceAddressActivity.OPEN_CHOICE_ADDRESS && resultCode == ChoiceAddressActivity.OPEN_SEARCH && barSearch != null){

            // Reuses the search bar's click handler, including its login check.
            barSearch.performClick();
        }
    }

    @Override
    public void move(int y) {
        // Shifts the whole content up by y pixels, for example y = 30 gives translationY -30.
        mHomeContainer.setTranslationY(-y);
    }

    @Override
    public boolean moveTitleEnable() {
        // The title moves only while the search bar is shown.
        return isShowSearchBar;
    }
}
