/*
 * Builds the home screen: a title bar with location, search, scan and ordering shortcuts, a cart
 * view, a dismissable notice banner, a coupon icon, and a pull-to-refresh area holding a recycler
 * list and an error container. Data arrives through LiveData observers that onCreate registers on
 * an activity-scoped CampaignViewModel. Each home payload ends any pull refresh, clears the error
 * view, drops bottom-ad rows, binds the rest to the adapter and sets cart visibility from the
 * response code. Pull-to-refresh and network reconnect both fire "action_update_bd_location"
 * rather than reloading directly, so fresh data returns through the same observers. Action-manager
 * watchers carry login changes, scan results and address selection back into the title bar until
 * onDestroy unregisters them.
 */
package com.raldavik.sjlh.deliveryhome.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.raldavik.glue.SAction;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.ChoiceAddressActivity;
import com.raldavik.sjlh.app.main.activity.CouponListActivity;
import com.raldavik.sjlh.app.main.activity.MapActivity;
import com.raldavik.sjlh.app.main.model.BottomAds;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.common.trade.CartView;
import com.raldavik.sjlh.common.view.ReminderView;
import com.raldavik.sjlh.common.view.ReminderViewFactory;
import com.raldavik.sjlh.deliveryhome.viewmodel.CampaignViewModel;
import com.raldavik.sjlh.martshow.MartShowRecyclerAdapter;
import com.raldavik.sjlh.martshow.RecycleViewHolderFactory;
import com.raldavik.toast.ToastUtils;
import com.raldavik.webview.view.WebWaitingView;
import com.raldavik.widget.common.PullRefreshLayout;

import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements SActionManager.SActionWatcher {
    public static final int HOME_INDEX_ONE_HOUR = 0;
    public static final int HOME_INDEX_GLOBAL_SALE = 1;

    private SActionManager mActionManager;

    /**
     * Message code that notifyHandler answers by sliding the notice banner off screen.
     */
    private static final int NOTIFY_DISSAPPEAR = 0;
    private CartView mCart;

    private ViewGroup mHomeContainer;
    private View mLocationBar;
    private View titleBarHome;
    private WebWaitingView mLoading;
    private ReminderView mMessageReminder;

    private MartShowRecyclerAdapter mAdapter;
    private ViewGroup mErrorContainer;
    private int mErrorCode = 0;

    private View barSearch;
    private TextView locationText;
    private ImageView titleBarLocationArrow;

    /**
     * Set by onBindOperationInfo from the payload's success and shop-service state.
     */
    private boolean isShowSearchBar = false;

    /**
     * Gates the timed slide-out in notifyHandler; the dismiss button clears it, so a pending
     * message does not animate the banner a second time.
     */
    private boolean isNotifyShow;

    private ImageView couponIcon;
    private String couponListJson;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * null check on notifyContent keeps a message that arrives before onCreateView from touching
     * views that do not exist yet.
     */
    private Handler notifyHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_DISSAPPEAR:
                    if(isNotifyShow && null != notifyContent) {
                        // Keyframes nudge the banner 20px right and then move it left by its own
                        // width; for a 600px banner it ends at -600, fully off the left edge.
                        ObjectAnimator translationOffToCloseTip = ObjectAnimator.ofFloat(notifyLayout, "translationX", 0.0f, 20.0f, -notifyLayout.getWidth());
                        translationOffToCloseTip.setInterpolator(new OvershootInterpolator());
                        translationOffToCloseTip.setDuration(500).start();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private TextView notifyContent;
    private ImageView notifyDismiss;
    private View notifyLayout;

    private RecyclerView mRecyclerView;
    private PullRefreshLayout pullRefreshLayout;
    private ImageView pullLogo;
    private TextView pullLogoText;
    /**
     * Loaded in onCreateView, started by onRefresh and cleared by onRefreshComplete.
     */
    Animation pullLogoAnimation;
    /**
     * True from onRefresh until onRefreshComplete; while set, the loading overlay stays hidden and
     * the next home or error delivery ends the refresh.
     */
    private boolean doRefresh=false;

    /**
     * Cached in onCreate for preference and cart-manager lookups made from listeners and
     * callbacks.
     */
    private Activity mActivity;

    private TextView scanShopLayout;
    private TextView diancanLayout;

    /**
     * Factory giving the fragment an empty arguments bundle.
     */
    public static HomeFragment instance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by onStartSystemLocation and stored in preferences as the location-back key.
     */
    private boolean isRefreshLocation;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mActionManager = SActionManager.getInstance();
        // Each watch routes the named action to onTrigger until onDestroy unregisters this
        // fragment.
        mActionManager.registerActionWatch(HomeFragment.this, "set_home_page");
        mActionManager.registerActionWatch(HomeFragment.this, "login_status_changed");
        // The scan action name is derived from this fragment, so results from the scan page opened
        // in onCreateView come back only here.
        mActionManager.registerActionWatch(HomeFragment.this, SAction.getScanMessageAction(this));

        // Scoping to the activity shares one CampaignViewModel with other fragments of that
        // activity and keeps it across fragment view recreation.
        CampaignViewModel viewModel = ViewModelProviders.of(getActivity()).get(CampaignViewModel.class);

        // The observers are tied to this fragment's lifecycle, so they deliver only once it is
        // started, after onCreateView has assigned the views they use.
        viewModel.getHomeLiveData().observe(this, new Observer<HomeBean>() {
            @Override
            public void onChanged(@Nullable HomeBean homeBean) {
                if (homeBean == null) return;
                // Ends the pull refresh before binding, then points the pull target back at the
                // list, since the error path swaps it to the error container.
                if(doRefresh) {
                    onRefreshComplete();
                }
                pullRefreshLayout.setScrollUpView(mRecyclerView);
                unbindErrorView();

                onBindHomeInfo(homeBean);
                ConnectionCode connectionCode = homeBean.getCodeBean();
                updateCartStatus(connectionCode, homeBean);
            }
        });
        viewModel.getLandmarkLiveData().observe(this, new Observer<Landmark>() {
            @Override
            public void onChanged(@Nullable Landmark landMark) {
                if (locationText != null && landMark != null && landMark.getLandmarkName() != null) {
                    // Names over 12 characters are cut; a 15-character name shows its first 12
                    // characters plus "...".
                    String location = landMark.getLandmarkName().length() > 12 ?
                            landMark.getLandmarkName().substring(0, 12) + "..." :
                            landMark.getLandmarkName();
                    locationText.setText(location);
                    if(null != titleBarLocationArrow) {
                        // The arrow points down (0 degrees) for a logged-in user and is turned -90
                        // degrees otherwise.
                        if(PreferenceProvider.instance(mActivity).getIsLogin()){
                            titleBarLocationArrow.setRotation(0.0f);
                        }else {
                            titleBarLocationArrow.setRotation(-90.0f);
                        }
                    }
                }
            }
        });
        viewModel.getFocusLiveData().observe(this, new Observer<FocusShow>() {
            @Override
            public void onChanged(@Nullable FocusShow focusShow) {
                if (focusShow == null || getActivity() == null) {
                    return;
                }
                focusShow.getFocusCell();
            }
        });
        viewModel.getHomeCouponLiveData().observe(this, new Observer<HomeCouponShow>() {
            @Override
            public void onChanged(@Nullable HomeCouponShow homeCouponShow) {
                // With no coupon payload, or once detached, the icon is hidden and nothing opens.
                if (homeCouponShow == null || getActivity() == null) {
                    if (null != couponIcon) {
                        couponIcon.setVisibility(View.GONE);
                    }
                    return;
                }
                // An empty coupon list returns without changing the icon's visibility.
                if (homeCouponShow.getCouponCells().size() <= 0) { //list为空 不显示
                    return;
                }
                // Skips the coupon page while the fragment is hidden, so it does not open over
                // another screen.
                if(!isVisible()){ //不可见情况下，不进行处理
                    return;
                }
                boolean isCouponShowed = PreferenceProvider.instance(getActivity()).getCouponListIsShow();
                boolean isLogin = PreferenceProvider.instance(getActivity()).getIsLogin();

                // Serialized with fastjson for the intent extra and kept so the coupon icon can
                // reopen the same list.
                couponListJson = JSONArray.toJSONString(homeCouponShow.getCouponCells());
                // A logged-out user gets the list opened automatically only when the preference
                // says it has not been shown, and keeps the icon to reopen it; a logged-in user
                // gets the icon hidden and the list opened on each such delivery.
                if (isLogin == false) { //没有登录
                    if (!isCouponShowed) {
                        showCouponShow(couponListJson);
                    }
                    if (null != couponIcon) {
                        couponIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != couponIcon) {
                        couponIcon.setVisibility(View.GONE);
                    }
                    showCouponShow(couponListJson);
                }
            }
        });
        viewModel.getHomeConnectionLiveData().observe(this, new Observer<ConnectionCode>() {
            @Override
            public void onChanged(@Nullable ConnectionCode connectionCode) {
                 // A connection code from the model switches the screen to its error view.
                 onBindErrorView(connectionCode);
            }
        });
        viewModel.getHomeLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                // 下拉刷新的时候不显示稍等页面
                if(loading && !doRefresh) {
                    showLoading();
                } else {
                    dismissLoading();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root container and its title bar are inflated here; the scrollable content is
        // inflated separately below.
        mHomeContainer = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
        titleBarHome = mHomeContainer.findViewById(R.id.title_bar_home);
        mLoading = mHomeContainer.findViewById(R.id.home_loading);

        titleBarLocationArrow = mHomeContainer.findViewById(R.id.title_bar_location_arrow);

        barSearch = mHomeContainer.findViewById(R.id.title_bar_search_father);

        scanShopLayout = (TextView) mHomeContainer.findViewById(R.id.scan_shop_layout);
        scanShopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan page reports back through the watcher registered under the same action
                // name and handled at the end of onTrigger.
                NewPageGenerator.startStandardScan(getActivity(), SAction.getScanMessageAction(HomeFragment.this));
            }
        });

        diancanLayout = (TextView) mHomeContainer.findViewById(R.id.diancan_layout);
        diancanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewPageGenerator.startDFirePage(getActivity());
            }
        });

        mLocationBar = mHomeContainer.findViewById(R.id.title_bar_location);
        mLocationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-in user opens the address chooser for a result and gets an
                // "action_open_address" watch; the arrow turns -90 degrees while the chooser is
                // open and onTrigger sets it back.
                if(PreferenceProvider.instance(mActivity).getIsLogin()){
                    Intent intent = new Intent(getActivity(), ChoiceAddressActivity.class);
                    startActivityForResult(intent,ChoiceAddressActivity.OPEN_CHOICE_ADDRESS);
                    SActionManager.getInstance().registerActionWatch(HomeFragment.this, "action_open_address");
                    titleBarLocationArrow.setRotation(-90.0f);
                } else{
                    // A logged-out user goes to the map screen instead, with no result expected.
                    Intent intent = new Intent(getActivity(), MapActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        locationText = mHomeContainer.findViewById(R.id.title_bar_location_text);
        barSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens its configured page only for logged-in users; others are routed to
                // the captcha login URI.
                if(PreferenceProvider.instance(mActivity).getIsLogin()) {
                    String remoteAddress = UrlProvider.getConfigUrl(mActivity, "search");
                    NewPageGenerator.startNewPage(mActivity, remoteAddress);
                }else {
                    Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, mActivity);
                }
            }
        });

        //消息气泡
        mMessageReminder = ReminderViewFactory.produceNewMessagePoint(getContext());
        notifyLayout = mHomeContainer.findViewById(R.id.layout_notify_container);
        notifyContent = notifyLayout.findViewById(R.id.notify_text);
        notifyDismiss = notifyLayout.findViewById(R.id.notify_dismiss);
        notifyDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same keyframes as notifyHandler but with a bounce, and clears
                // isNotifyShow so a later timed message leaves the banner alone.
                ObjectAnimator translationOffToCloseTip = ObjectAnimator.ofFloat(notifyLayout, "translationX", 0.0f, 20.0f, -notifyLayout.getWidth());
                translationOffToCloseTip.setInterpolator(new BounceInterpolator());
                translationOffToCloseTip.setDuration(500).start();

                isNotifyShow = false;
            }
        });

        couponIcon = (ImageView) mHomeContainer.findViewById(R.id.coupon_icon);
        couponIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the last coupon list received; before any coupons arrive couponListJson
                // is null and showCouponShow does nothing.
                showCouponShow(couponListJson);
            }
        });
        mCart = (CartView) mHomeContainer.findViewById(R.id.cart_home);
        mCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart opens the page configured under the "trade" key.
                String remoteAddress = UrlProvider.getConfigUrl(getActivity(), "trade");
                NewPageGenerator.startNewPage(getActivity(), remoteAddress);
            }
        });
        //监听布局变化
        mCart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int cartViewCenterX = (mCart.getLeft() + mCart.getRight()) / 2;
                int cartViewTop = mCart.getTop();
                int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.home_title_layout_height);
            }
        });

        //下拉刷新内容区域
        View contentView = View.inflate(getContext(), R.layout.home_fragment_content, null);
        mErrorContainer = (ViewGroup) contentView.findViewById(R.id.error_container);
        mRecyclerView = contentView.findViewById(R.id.home_recycler);
        pullRefreshLayout = (PullRefreshLayout) mHomeContainer.findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);
        pullRefreshLayout.setHeaderRatio(8);
        pullRefreshLayout.setContainer((ViewGroup) contentView);
        pullLogo = (ImageView) pullRefreshLayout.findViewById(R.id.pullLogo);
        pullLogoText = (TextView) pullRefreshLayout.findViewById(R.id.pullLogoText);

        pullLogoAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.home_pull_logo_rotate);
        // Linear interpolation keeps the spinning logo at a constant rate.
        LinearInterpolator lin = new LinearInterpolator();
        pullLogoAnimation.setInterpolator(lin);
        // Must run after mRecyclerView is assigned above; the adapter later receives rows through
        // onBindHomeInfo.
        setupRecycleView();
        return mHomeContainer;
    }

    private void setupRecycleView() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecycleViewHolderFactory factory = new RecycleViewHolderFactory(getContext());
        mAdapter = new MartShowRecyclerAdapter(getContext(), factory);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(null != mMessageReminder){
            // The reminder is removed with the view hierarchy it was produced for.
            mMessageReminder.removeReminderView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here also drops the "action_open_address" watch that location-bar clicks
        // register.
        mActionManager.unregisterActionWatch(this);
        if(mCart != null) {
            // mCart is null when no view was ever created, hence the check.
            mCart.unregisterCartObserver();
        }
    }

    /**
     * Binds a HomeBean directly: the search bar is shown only when the payload succeeded and is
     * not a no-service shop. An error code shows the error view and clears content; otherwise the
     * error view is removed and the rows are bound. Cart visibility is updated in both cases.
     */
    public void onBindOperationInfo(HomeBean home) {
        ConnectionCode codeBean = home.getCodeBean();
        isShowSearchBar = home.success() && !home.showNoServiceShop();
        refreshSearchBar(isShowSearchBar);

        if(codeBean.error()){
            boolean isError = onBindErrorView(home.getCodeBean());
            if(!isError){
                unbindErrorView();
            }

            clearHomeContent(home);
            // The placeholder landmark text is written only when no location is shown yet, so an
            // existing landmark name stays.
            if(getActivity()!=null && TextUtils.isEmpty(locationText.getText())) {
                locationText.setText(getString(R.string.landmark_dissmiss));
            }

        } else{
            unbindErrorView();
            onBindHomeInfo(home);
        }

        updateCartStatus(codeBean, home);
    }

    /**
     * CODE_CITY_NO_OPEN, CODE_LOCATE_ERROR and CODE_NETWORK_ERROR show the cart only if it holds
     * items. Otherwise, position 1 hides the cart only for CODE_NO_ONE_HOUR_SERVICE, and position 2
     * always shows it. Other positions leave it unchanged.
     */
    private void updateCartStatus(ConnectionCode codeBean, HomeBean home) {
        // A null code leaves the cart as it is.
        if(codeBean == null) {
            return;
        }
        int code = codeBean.getCode();
        if(code == ConnectionCode.CODE_CITY_NO_OPEN
                || code == ConnectionCode.CODE_LOCATE_ERROR
                || code == ConnectionCode.CODE_NETWORK_ERROR) {
            //根据购物车数量设置购物车显示
            int totalSum = CartManager.getInstance(mActivity).getSum();
            // For example, a cart sum of 0 makes the cart INVISIBLE and any other sum makes it
            // VISIBLE.
            CartManager.getInstance(mActivity).setCartVisibility(null, totalSum != 0 ? View.VISIBLE : View.INVISIBLE);
        }else{
            //设置购物车数量显示
            if (home.getHomePosition() == 1) {
                int visible = (code == ConnectionCode.CODE_NO_ONE_HOUR_SERVICE) ? View.INVISIBLE : View.VISIBLE;
                CartManager.getInstance(mActivity).setCartVisibility(null, visible);

            }else if (home.getHomePosition() == 2){
                // Position 2 passes its position as a string rather than null.
                CartManager.getInstance(mActivity).setCartVisibility(String.valueOf(2), View.VISIBLE);
            }
        }
    }

    /**
     * Stops the spinning logo, restores its resting image, lets the layout close its header, and
     * clears doRefresh; the home and error observers call it only while doRefresh is set.
     */
    private void onRefreshComplete() {
        pullLogo.clearAnimation();
        pullLogo.setImageResource(R.drawable.home_pull_normal_logo);
        pullRefreshLayout.setOnRefreshComplete();
        doRefresh = false;
    }

    /**
     * 展现包含错误描述的视图并返回true
     */
    private boolean onBindErrorView(ConnectionCode codeBean) {
        if(doRefresh) {
            onRefreshComplete();
        }
        // Pointing the pull target at the error container keeps pull-to-refresh working on the
        // error screen.
        pullRefreshLayout.setScrollUpView(mErrorContainer);
        refreshSearchBar(false);
        int errorCode = codeBean.getCode();
        // A new error view is added only when the code differs from the one last shown, so
        // repeated deliveries of the same code do not stack copies.
        if (errorCode != mErrorCode) {
            View errView = getErrorView(codeBean);
            mErrorContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mErrorContainer.addView(errView, params);
        }
        mErrorCode = errorCode;
        return true;
    }

    private void unbindErrorView() {
        // Removing the views and resetting mErrorCode to 0 lets the next error, even with the same
        // code, rebuild its view.
        mErrorContainer.removeAllViews();
        mErrorContainer.setVisibility(View.GONE);
        mErrorCode = 0;
        refreshSearchBar(true);
    }

    private void onBindHomeInfo(HomeBean homeEntity) {
        if (homeEntity == null) {
            return;
        }
        List list = homeEntity.getContent();
        // Walks backwards so a removal does not shift elements not yet visited; for 5 rows with
        // bottom ads at 1 and 3, index 3 then 1 are removed and 3 rows remain.
        for (int i = list.size()-1; i >= 0 ; i--) {
            // Each element is cast to MartShowRow, so the content list must hold only those rows.
            if(((MartShowRow) list.get(i)).getParent() instanceof BottomAds){
                list.remove(i);
            }
        }
        // Rows are removed from the list that getContent returns before the adapter sees the bean.
        mAdapter.onBindHomeInfo(homeEntity);
    }

    private void clearHomeContent(HomeBean home) {
    }

    private void showCloseMsg(HomeBean home) {
    }

    private void refreshSearchBar(boolean showSearchBar) {
        int visibility = showSearchBar ? View.VISIBLE : View.GONE;
        // barSearch is null until onCreateView runs.
        if(barSearch != null)
            barSearch.setVisibility(visibility);
    }

    @Override
    public void onStartSystemLocation() {
        isRefreshLocation = true;
        // Persists the flag so the location-back preference reflects that a system location
        // request started.
        PreferenceProvider.instance(mActivity).setKeyLocationBack(isRefreshLocation);
    }

    @Override
    public void onReconnectNetwork() {
        // Reconnecting asks for a location update, the same action a pull refresh fires; new data
        // then arrives through the observers.
        SActionManager.getInstance().triggerAction("action_update_bd_location", null);
    }

    private void showCouponShow(String couponList) {
        // A null or empty list opens nothing; otherwise the JSON goes to the coupon page under the
        // "couponList" extra.
        if(!TextUtils.isEmpty(couponList)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CouponListActivity.class);
            intent.putExtra("couponList", couponList);
            startActivity(intent);
        }
    }

    public void onBindCheckInInfo() {
        // The toast is skipped once the fragment is detached.
        if(getActivity()!=null) {
            ToastUtils.toastByIcon(getActivity(), "签到成功", R.drawable.toast_success_icon);
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getTheaterPage();
    }

    public void showLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mLoading.startAnim();
        }
    }

    public void dismissLoading() {
        // Skips an overlay that is already GONE, so stopAnim runs once per showing.
        if (mLoading != null && mLoading.getVisibility() != View.GONE) {
            mLoading.setVisibility(View.GONE);
            mLoading.stopAnim();
        }
    }

    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onPullPercentage(float percentage) {
            // Clamps to 0..1; the logo stays still up to 0.3 and then turns linearly, 0.3 giving 0
            // and 1.0 giving 180 degrees; at 0.65 it is 0.35*10/7*180 = 90 degrees.
            if(percentage < 0) {
                percentage = 0;
            }

            if(percentage > 1) {
                percentage = 1;
            }
            if(percentage > 0.3f) {
                float deg = ((percentage-0.3f)*10)/7*180;
                pullLogo.setRotation(deg);
            } else {
                pullLogo.setRotation(0);
            }
        }

        @Override
        public void onRefresh() {
            // Swaps to the spinning logo and sets doRefresh; the refresh ends when a home or error
            // delivery calls onRefreshComplete.
            pullLogo.setImageResource(R.drawable.home_pull_refresh_logo);
            pullLogo.startAnimation(pullLogoAnimation);
            pullLogoText.setText("正在刷新");
            doRefresh = true;
            SActionManager.getInstance().triggerAction("action_update_bd_location", null);
        }

        @Override
        public void onPrepareRefresh() {
            // The header label changes as the pull crosses the release threshold and back.
            pullLogoText.setText("释放刷新");
        }


        @Override
        public void onCancelPrepareRefresh() {
            pullLogoText.setText("下拉刷新");
        }

        @Override
        public void onSuspend() {

        }
    };

    @Override
    public void onTrigger(String actionType, SActionMessage msg) {
        switch (actionType) {
            case "set_home_page":
                if (msg != null) {
                    int position = msg.arg1;
                }
                break;
            case "login_status_changed":
                // Boolean.valueOf gives true only for "true" in any case and false for anything
                // else, null included.
                if (Boolean.valueOf(msg.msg)) {
                    if (titleBarLocationArrow != null) {
                        titleBarLocationArrow.setRotation(0f);
                    }
                }else{
                    if (titleBarLocationArrow != null) {
                        titleBarLocationArrow.setRotation(-90.0f);
                    }
                }
                break;
            case "action_open_address":
                // After the address chooser, the arrow follows the current login state again.
                if (PreferenceProvider.instance(mActivity).getIsLogin()) {
                    titleBarLocationArrow.setRotation(0.0f);
                } else {
                    titleBarLocationArrow.setRotation(-90.0f);
                }
                break;
        }
        // The scan action name is computed at runtime, so it is matched after the switch rather
        // than as a case label.
        if (TextUtils.equals(SAction.getScanMessageAction(this), actionType)) {
            // isDestroyed exists only from API 17, so older devices skip handling the scan result.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !getActivity().isDestroyed()){
                NewPageGenerator.handleScanResult(getContext(), msg.msg);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChoiceAddressActivity.OPEN_CHOICE_ADDRESS && resultCode == ChoiceAddressActivity.OPEN_MSG) {
        } else if (requestCode == ChoiceAddressActivity.OPEN_CHOICE_ADDRESS && resultCode == ChoiceAddressActivity.OPEN_SEARCH) {
            // An OPEN_SEARCH result reuses the search bar click, with its login check and
            // navigation.
            if (barSearch != null) barSearch.performClick();
        }
    }
}
