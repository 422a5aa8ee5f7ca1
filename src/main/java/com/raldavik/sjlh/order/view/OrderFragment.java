/*
 * Shows the user's orders as tabbed pages in a ViewPager, with a coupon banner and an overlay for
 * the not-logged-in state. Order data arrives through LiveData from an activity-scoped
 * OrderListViewModel and is passed to the tab adapter. Load requests go the other way: they are
 * broadcast as "init_order_list" actions through SActionManager, and this fragment watches that
 * action and forwards it to the adapter. The saved login flag and "login_status_changed" actions
 * decide whether a list reloads or the overlay appears. When the launching URI has a back
 * parameter, the fragment handles back presses for OrderActivity while it is resumed.
 */
package com.raldavik.sjlh.order.view;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.Workspace;
import com.raldavik.sjlh.app.main.adapter.TabViewPagerAdapter;
import com.raldavik.sjlh.app.main.model.OrderResponse;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.view.SlidingTabLayout;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;
import com.raldavik.sjlh.common.model.CheckLuckGame;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.order.OrderActivity;
import com.raldavik.sjlh.order.viewmodel.OrderListViewModel;
import com.raldavik.sjlh.theater.Theater;

public class OrderFragment extends BaseFragment implements Director.OrderCallbacks, SActionManager.SActionWatcher,
        OrderActivity.BackListener {
    private ViewPager mOrderPager;
    private Activity mActivity;
    private TabViewPagerAdapter mAdapter;
    /**
     * Index of the selected tab. Reloads use it as the type argument, and onDestroy resets it to
     * 0.
     */
    private int mCurrentContainer = 0;
    /**
     * True between onResume and onPause. The login re-check and the luck-game load run only while
     * it is true.
     */
    private boolean mResume;
    /**
     * Last value passed to onHiddenChanged. While it is true, a "logged in" status change does not
     * reload the list.
     */
    private boolean mHidden;
    private ViewGroup mErrorContainer;
    private OrderListViewModel mOrderListViewModel;
    private View mCouponToast;
    private TextView mCouponText;
    private View mCouponDismiss;
    /**
     * Set once in onCreate by checkReferrer. It is true only when the router URI has a non-empty
     * back parameter, which is kept in backToUrl.
     */
    private boolean dealBack;
    private String backToUrl;
    private ImageView mBack;

    /**
     * Returns a new fragment with an empty argument Bundle.
     */
    public static BaseFragment instance() {
        OrderFragment fragment = new OrderFragment();
        Bundle bd = new Bundle();
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cleared again in onDetach. onBindLuckGameInfo checks it for null before reading string
        // resources.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so any fragment of that activity that asks for
        // OrderListViewModel gets the same instance. The instance also outlives this fragment's
        // view.
        mOrderListViewModel = ViewModelProviders.of(getActivity()).get(OrderListViewModel.class);
        // With the fragment as lifecycle owner, updates arrive only while it is at least started,
        // and the observers are removed when it is destroyed.
        mOrderListViewModel.getOrderLiveData().observe(this, new Observer<OrderResponse>() {
            @Override
            public void onChanged(@Nullable OrderResponse orderResponse) {
                onBindOrderInfo(orderResponse);
            }
        });
        mOrderListViewModel.getOrderMoreLiveData().observe(this, new Observer<OrderResponse>() {
            @Override
            public void onChanged(@Nullable OrderResponse orderResponse) {
                onBindMoreOrderInfo(orderResponse);
            }
        });
        mOrderListViewModel.getCheckLuckLiveData().observe(this, new Observer<CheckLuckGame>() {
            @Override
            public void onChanged(@Nullable CheckLuckGame checkLuckGame) {
                onBindLuckGameInfo(checkLuckGame);
            }
        });
        // All of these watches, plus "check_login_status" added in onHiddenChanged, are removed
        // together by unregisterActionWatch(this) in onDestroy.
        SActionManager sActionManager = SActionManager.getInstance();
        sActionManager.registerActionWatch(this, "order_resume");
        sActionManager.registerActionWatch(this, "login_status_changed");
        sActionManager.registerActionWatch(this, "init_order_list");
        sActionManager.registerActionWatch(this, "login_status_changed");
        // Runs after onAttach, so mActivity is already set when checkReferrer reads the router
        // URI.
        dealBack = checkReferrer();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_order, container, false);

        // The child fragment manager ties the tab pages to this fragment's own lifecycle.
        final FragmentManager fm = getChildFragmentManager();
        mAdapter = new TabViewPagerAdapter(fm);

        mCouponToast = rootView.findViewById(R.id.order_coupon_toast);
        mCouponText = rootView.findViewById(R.id.order_coupon_text);
        mCouponDismiss = rootView.findViewById(R.id.order_coupon_dismiss);
        mCouponDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCouponToast.setVisibility(View.GONE);
                mOrderListViewModel.setDismissCouponToast(true);
            }
        });
        mBack = rootView.findViewById(R.id.back_img);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mErrorContainer = rootView.findViewById(R.id.error_container);
        mOrderPager = rootView.findViewById(R.id.view_pager);
        mOrderPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side of the current one alive, so nearby tabs are not
        // rebuilt when the user switches.
        mOrderPager.setOffscreenPageLimit(3);
        OrderContainerChangedListener changedListener = new OrderContainerChangedListener();
        // The same listener goes on both the pager and the tab strip. Each selection stores the
        // position and broadcasts a page-0 load for that tab.
        mOrderPager.setOnPageChangeListener(changedListener);

        SlidingTabLayout mSlidingTabLayout = rootView.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.color_tab_host_selected);
            }
        });
        mSlidingTabLayout.setCustomTabView(R.layout.main_tab_indicator, R.id.sliding_title_text);
        mSlidingTabLayout.setViewPager(mOrderPager);
        mSlidingTabLayout.setOnPageChangeListener(changedListener);
        // Must run after mErrorContainer and mCouponToast are found, because addErrorView uses
        // both.
        setupErrorView();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible while logged in and resumed, it asks the login module
        // to re-verify the session. It then reloads the current tab and possibly the luck game.
        if (!hidden) {
            final boolean isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
            if (isLogin && mResume) {
                SActionManager.getInstance().registerActionWatch(OrderFragment.this, "check_login_status");
                ILogin login = ModuleManager.getModule(ILogin.class);
                if (login != null) {
                    login.checkLoginStatus("");
                }
            }
            reLoadOrderList(isLogin);
        }
        // Stored after the reload so that onTrigger can skip reloads while the fragment is hidden.
        mHidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdapter != null) {
            // The adapter is created in onCreateView, so it can still be null here.
            mAdapter.resetReloadStatus(true);
        }
        mResume = true;
        // The back listener is registered only when a back URL was found, but onPause removes it
        // in every case.
        if (dealBack) {
            ((OrderActivity) getActivity()).setBackListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mResume = false;
        ((OrderActivity) getActivity()).remoteBackListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SActionManager.getInstance().unregisterActionWatch(this);
        mCurrentContainer = 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getOrderPage();
    }

    /**
     * Called from the order LiveData observer. The loading dialog is dismissed first, even for a
     * null response. CODE_NOT_LOGIN clears the lists and shows the error overlay. Any other code
     * goes to the adapter and removes the overlay.
     */
    @Override
    public void onBindOrderInfo(OrderResponse orderResponse) {
        dismissLoading();
        if (orderResponse == null) {
            return;
        }
        ConnectionCode connectionCode = orderResponse.getConnectionCode();
        if (connectionCode.getCode() == ConnectionCode.CODE_NOT_LOGIN) {
            addErrorView(getErrorView(connectionCode));
            mAdapter.clearOrderList();
        } else {
            mAdapter.onBindOrderInfo(orderResponse);
            removeErrorView();
        }
    }

    public void showLoading() {
        showLoadingDialog();
    }

    public void dismissLoading() {
        dissmissLoadingDialog();
    }

    /**
     * When logged out, a CODE_NOT_LOGIN code is built locally so the view matches the not-logged-in
     * response from the server.
     */
    private void setupErrorView() {
        boolean isLogin = PreferenceProvider.instance(getActivity()).getIsLogin();
        if (!isLogin) {
            ConnectionCode connectionCode = new ConnectionCode();
            connectionCode.setCode(ConnectionCode.CODE_NOT_LOGIN);
            addErrorView(getErrorView(connectionCode));
        }
    }

    /**
     * A null view is ignored and the current state is kept. Otherwise any earlier error view is
     * replaced, the new one fills the container, and the coupon banner is hidden.
     */
    private void addErrorView(View errorView) {
        if (errorView == null) {
            return;
        }
        mErrorContainer.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mErrorContainer.addView(errorView, params);
        mErrorContainer.setVisibility(View.VISIBLE);
        mCouponToast.setVisibility(View.GONE);
    }

    /**
     * True only when the container is both visible and has a child. A visible but empty container
     * counts as no error.
     */
    private boolean isError() {
        return mErrorContainer.getVisibility() == View.VISIBLE && mErrorContainer.getChildCount() > 0;
    }

    private void removeErrorView() {
        mErrorContainer.removeAllViews();
        mErrorContainer.setVisibility(View.GONE);
    }

    /**
     * Further pages are handed to the adapter, with the loading dialog dismissed first. No login
     * check is made here.
     */
    @Override
    public void onBindMoreOrderInfo(OrderResponse orderResponse) {
        dismissLoading();
        if (orderResponse == null) {
            return;
        }
        mAdapter.onBindMoreOrderInfo(orderResponse);
    }

    @Override
    public void onBindLuckGameInfo(CheckLuckGame checkLucks) {
        if (checkLucks == null || checkLucks.getEntry() == null) {
            return;
        }
        final CheckLuckGame.UserCheck userCheck = checkLucks.getEntry().getUsercheck();
        CheckLuckGame.HongBaoStatus hongbaostatus = checkLucks.getEntry().getHongbaostatus();
        if (userCheck != null) {
            mCouponToast.setVisibility(View.VISIBLE);
            mCouponToast.setOnClickListener(new SPMListener() {
                @Override
                public void onClick(View v) {
                    String url = UrlProvider.getImproveOrderUrl(getActivity().getApplicationContext(), userCheck.getOrderId());
                    startActivity(getActivity(), url);
                }
            });
            // The text is set only while attached, but visibility and the click handler are set in
            // either case.
            if (mActivity != null) {
                String couponString = mActivity.getResources().getString(R.string.string_coupon_toast);
                mCouponText.setText(Html.fromHtml(couponString));
            }
        } else if (hongbaostatus != null && hongbaostatus.getTomorrowexpire() > 0) {
            mCouponToast.setVisibility(View.VISIBLE);
            mCouponToast.setOnClickListener(new SPMListener() {
                @Override
                public void onClick(View v) {
                    String url = UrlProvider.getConfigUrl(getActivity().getApplicationContext(), "userCoupons");
                    startActivity(getActivity(), url);
                }
            });
            if (mActivity != null) {
                String couponString = mActivity.getResources().getString(R.string.string_coupon_expire,
                        String.valueOf(hongbaostatus.getTomorrowexpire()));
                mCouponText.setText(Html.fromHtml(couponString));
            }
        } else {
            mCouponToast.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTrigger(String action, SActionMessage msg) {
        if (TextUtils.equals(action, "order_resume") && msg != null) {
            mAdapter.allContainerWakeUp(msg.arg1);
        } else if (TextUtils.equals(action, "init_order_list") && msg != null) {
            int type = msg.arg1;
            if (mAdapter == null) {
                return;
            }
            if (mAdapter.loadOrderListByPosition(type, msg.arg2 > 0)) {
                showLoading();
            }
        } else if (TextUtils.equals(action, "login_status_changed") && Boolean.valueOf(msg.msg)) {
            final boolean isLogin = Boolean.valueOf(msg.msg);
            if(!mHidden) {
                reLoadOrderList(isLogin);
            }
        } else if (TextUtils.equals(action, "login_status_changed") && !Boolean.valueOf(msg.msg)) {
            // On logout, the lists are cleared and the no-login view is shown.
            // setDismissCouponToast is then set back to false.
            mAdapter.clearOrderList();
            addErrorView(getNoLoginView());
            mOrderListViewModel.setDismissCouponToast(false);
        }
    }

    /**
     * Both branches load page 0 of the current tab. When logged out, the load is skipped while the
     * error overlay is showing. The luck game is requested only when logged in and resumed.
     */
    private void reLoadOrderList(boolean isLogin) {
        if (isLogin) {
            loadOrderList(mCurrentContainer, 0);
        } else if (!isLogin && !isError()) {
            loadOrderList(mCurrentContainer, 0);
        }
        if (isLogin && mResume) {
            mOrderListViewModel.loadOrderLuckGame();
        }
    }

    /**
     * Does not call the adapter directly. It broadcasts "init_order_list", so onTrigger of any
     * registered watcher, including this fragment, performs the load.
     */
    public static void loadOrderList(int type, int page) {
        SActionManager sActionManager = SActionManager.getInstance();
        SActionMessage actionMessage = new SActionMessage();
        actionMessage.arg1 = type;
        actionMessage.arg2 = page;
        sActionManager.triggerAction("init_order_list", actionMessage);
    }

    /**
     * Takes a one-based type: type 1 loads tab index 0.
     */
    public static void loadOrderListByType(int type, int page) {
        loadOrderList(type - 1, page);
    }

    private class OrderContainerChangedListener implements ViewPager.OnPageChangeListener {

        private OrderContainerChangedListener() {
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentContainer = position;
            loadOrderList(mCurrentContainer, 0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }

    @Override
    public void onBackPressed() {
        // Returns quietly if the fragment is no longer attached.
        if (getActivity() != null) {
            // The target is chosen by substring match on backToUrl, and the personal-center page
            // is checked first. A URL matching neither page leaves the activity open.
            if (dealBack) {
                if (backToUrl.contains(UrlProvider.getPersonalCenterPage())) {
                    Intent intentMyCenter = new Intent();
                    intentMyCenter.setClass(getActivity(), Workspace.class);
                    intentMyCenter.putExtra("workspaceIndex", Workspace.PAGE_USER);
                    getActivity().startActivity(intentMyCenter);
                    getActivity().finish();
                } else if (backToUrl.contains(UrlProvider.getTheaterPage())) {
                    Intent intentHome = new Intent();
                    intentHome.setClass(getActivity(), Theater.class);
                    // CLEAR_TOP brings an existing Theater instance forward and closes any
                    // activities stacked above it.
                    intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intentHome);
                    getActivity().finish();
                }
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Tells OrderActivity whether this fragment handles the back press itself.
     */
    @Override
    public boolean dealPressBack() {
        return dealBack;
    }

    /**
     * Reads the URI the activity was routed with. It returns true only for a non-empty back
     * parameter, and it stores the read value in backToUrl even when that value is empty. A null
     * URI or a detached fragment returns false.
     */
    private boolean checkReferrer(){
        if(getActivity() != null) {
            Uri refererUri = Router.getUri(mActivity);
            if(refererUri == null) {
                return false;
            }
            backToUrl = refererUri.getQueryParameter(UrlProvider.H5_BACK_PARAM);
            if(!TextUtils.isEmpty(backToUrl)) {
                return true;
            }
        }
        return false;
    }
}
