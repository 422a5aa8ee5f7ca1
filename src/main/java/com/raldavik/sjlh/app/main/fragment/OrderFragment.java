/*
 * Shows the user's orders as tabs in a ViewPager. Each tab's list is loaded by firing an
 * "init_order_list" action through SActionManager, which this fragment itself receives in
 * onTrigger and passes to the adapter. The login flag in PreferenceProvider and
 * "login_status_changed" events decide whether the list is reloaded or cleared and covered by a
 * full-screen not-logged-in view. Director delivers results through the OrderCallbacks methods,
 * but this fragment becomes its callback only after "order_resume" reports every container awake.
 * mCurrentContainer keeps the selected tab so that reloads target it, and a dismissible coupon
 * banner is filled from luck-game data.
 */
package com.raldavik.sjlh.app.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.TabViewPagerAdapter;
import com.raldavik.sjlh.app.main.model.OrderResponse;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.parser.ConnectionCode;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.view.SlidingTabLayout;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.CheckLuckGame;
import com.raldavik.webview.view.WebWaitingView;

public class OrderFragment extends BaseFragment implements Director.OrderCallbacks, SActionManager.SActionWatcher{
    private TabViewPagerAdapter mAdapter;
    private ViewPager mOrderPager;
    private WebWaitingView mLoading;
    private boolean mHidden;
    private View mCouponToast;
    private TextView mCouponText;
    private ViewGroup mErrorContainer;
    private Director mDirector;
    private boolean mResume;
    private View mCouponDismiss;
    private ImageView mBack;
    private Activity mActivity;
    /**
     * Index of the selected pager page. The page listener sets it, onDestroy resets it to 0, and
     * reLoadOrderList reads it to choose which container to reload.
     */
    private int mCurrentContainer = 0;


    public static BaseFragment instance(){
        BaseFragment fragment = new OrderFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cleared in onDetach; onHiddenChanged and onBindLuckGameInfo read it, and the banner text
        // is set only while it is non-null.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SActionManager actionManager = SActionManager.getInstance();
        // The watches are registered here and removed in onDestroy, so actions keep arriving while
        // the fragment is hidden, paused, or has no views yet.
        actionManager.registerActionWatch(this, "order_resume");
        actionManager.registerActionWatch(this,"login_status_changed");
        actionManager.registerActionWatch(this,"init_order_list");
        actionManager.registerActionWatch(this,"login_status_changed");

        // Only the shared instance is fetched here; the fragment is set as the Director's order
        // callback later, in the "order_resume" branch of onTrigger.
        mDirector = Director.getInstance(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_order, container, false);

        mAdapter = new TabViewPagerAdapter(getChildFragmentManager());


        mCouponToast = root.findViewById(R.id.order_coupon_toast);
        mCouponText = (TextView) root.findViewById(R.id.order_coupon_text);
        mCouponDismiss = root.findViewById(R.id.order_coupon_dismiss);
        mCouponDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCouponToast.setVisibility(View.GONE);
                // The dismissal is stored on the Director; the logged-out branch of onTrigger sets
                // it back to false.
                mDirector.setDismissCouponToast(true);

            }
        });
        mBack = (ImageView) root.findViewById(R.id.back_img);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() !=null)
                getActivity().finish();
            }
        });

        mLoading = (WebWaitingView) root.findViewById(R.id.home_loading);

        mErrorContainer = (ViewGroup) root.findViewById(R.id.error_container);

        mOrderPager = (ViewPager) root.findViewById(R.id.view_pager);
        mOrderPager.setAdapter(mAdapter);
        // Keeps three pages on each side of the current one alive, so moving between nearby tabs
        // does not destroy their views.
        mOrderPager.setOffscreenPageLimit(3);

        // One listener serves both the pager and the tab strip; every page selection stores the
        // index and requests a non-forced load of that container.
        OrderContainerChangedListener pageChangedListener = new OrderContainerChangedListener();
        mOrderPager.setOnPageChangeListener(pageChangedListener);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) root.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.color_tab_host_selected);
            }
        });

        slidingTabLayout.setCustomTabView(R.layout.main_tab_indicator, R.id.sliding_title_text);
        slidingTabLayout.setViewPager(mOrderPager);
        slidingTabLayout.setOnPageChangeListener(pageChangedListener);

        // When preferences say the user is logged out, the not-logged-in view is shown right away,
        // before any server response.
        setupErrorView();


        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, a logged-in user who is also resumed gets a login-status check, and
        // the current tab is reloaded; mHidden is stored afterwards so onTrigger can skip reloads
        // while hidden.
        if(!hidden){
            boolean isLogin = PreferenceProvider.instance(mActivity).getIsLogin();

            if(isLogin && mResume){
                SActionManager mananger = SActionManager.getInstance();
                mananger.registerActionWatch(this, "check_login_status");
                ILogin loginModule = ModuleManager.getModule(ILogin.class);
                if(loginModule != null){
                    loginModule.checkLoginStatus("");
                }
            }

            reLoadOrderList(isLogin);
        }
        mHidden = hidden;
    }


    @Override
    public void onResume() {
        super.onResume();
        if(mAdapter!=null)
            mAdapter.resetReloadStatus(true);
        // mResume gates both the login check in onHiddenChanged and the luck-game request in
        // reLoadOrderList.
        mResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mResume = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        SActionManager.getInstance().unregisterActionWatch(this);
        // Detaching from the Director stops order callbacks reaching a destroyed fragment; the tab
        // index goes back to the first page.
        mDirector.setOrderCallback(null);
        mCurrentContainer = 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getOrderReferrer2();
    }

    @Override
    public void onBindOrderInfo(OrderResponse response) {
        // The spinner is hidden before the null check, so it is cleared even when no response
        // arrives.
        dismissLoading();
        if(response == null){
            return;
        }
        ConnectionCode code =  response.getConnectionCode();
        // -11 is the same code setupErrorView builds. In that case the error view covers the pager
        // and cached orders are dropped; any other code binds the response and removes the error
        // view.
        if(code.getCode() == -11){
            //not login
            addErrorView(getErrorView(code));
            mAdapter.clearOrderList();
        }else{
            mAdapter.onBindOrderInfo(response);
            removeErrorView();
        }

    }

    public void showLoading(){
        if(mLoading!=null){
            mLoading.setVisibility(View.VISIBLE);
            mLoading.startAnim();
        }
    }

    public void dismissLoading(){
        if(mLoading!=null){
            // The view is touched only when it is not already GONE, so stopAnim runs once per
            // showLoading rather than on every callback.
            if(mLoading.getVisibility() != View.GONE){
                mLoading.setVisibility(View.GONE);
                mLoading.stopAnim();
            }
        }

    }


    /**
     * A locally built -11 code sends the logged-out case through the same getErrorView path used
     * for server responses.
     */
    private void setupErrorView(){
        PreferenceProvider preferenceProvider = PreferenceProvider.instance(getActivity());
        if(!preferenceProvider.getIsLogin()){
            ConnectionCode unLogin = new ConnectionCode();
            unLogin.setCode(-11);
            addErrorView(getErrorView(unLogin));
        }

    }

    /**
     * Replaces any earlier error view, stretches the new one over the container and hides the
     * coupon banner; a null view leaves the screen unchanged.
     */
    private void addErrorView(View errorView){
        if(errorView == null){
            return;
        }
        mErrorContainer.removeAllViews();
        ViewGroup.LayoutParams errorViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mErrorContainer.addView(errorView, errorViewParams);
        mErrorContainer.setVisibility(View.VISIBLE);
        mCouponToast.setVisibility(View.GONE);
    }

    /**
     * True only when the container is both visible and has a child; reLoadOrderList uses this to
     * skip reloading a logged-out list that already shows an error.
     */
    private boolean isError(){
        if(mErrorContainer.getVisibility() == View.VISIBLE && mErrorContainer.getChildCount() > 0){
            return true;
        }else{
            return false;
        }
    }

    private void removeErrorView(){
        mErrorContainer.removeAllViews();
        mErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBindMoreOrderInfo(OrderResponse response) {
        dismissLoading();
        if(response == null){
            return;
        }
        mAdapter.onBindMoreOrderInfo(response);

    }

    @Override
    public void onBindLuckGameInfo(final CheckLuckGame game) {
        // Banner priority: a user check links to the improve-order page for its order id.
        // Otherwise a positive getTomorrowexpire value is formatted into the text and links to the
        // coupons page. Otherwise the banner is hidden.
        if(game == null || game.getEntry() ==null){
            return;
        }
        final CheckLuckGame.UserCheck userCheck = game.getEntry().getUsercheck();
        final CheckLuckGame.HongBaoStatus hongbaostatus = game.getEntry().getHongbaostatus();
        if(userCheck != null){
            mCouponToast.setVisibility(View.VISIBLE);
            mCouponToast.setOnClickListener(new SPMListener() {
                @Override
                public void onClick(View v) {

                    String url = UrlProvider.getImproveOrderUrl(getActivity().getApplicationContext(), userCheck.getOrderId());

                    startActivity(getActivity(), url);

                }

                @Override
                public String getReferrerId() {
                    return OrderFragment.this.getReferrerId();
                }
            });


            if(mActivity != null) {
                String text = mActivity.getResources().getString(R.string.string_coupon_toast);
                mCouponText.setText(Html.fromHtml(text));
            }

        }else if(hongbaostatus != null && hongbaostatus.getTomorrowexpire() > 0 ){
            mCouponToast.setVisibility(View.VISIBLE);
            mCouponToast.setOnClickListener(new SPMListener() {
                @Override
                public void onClick(View v) {

                    String url = UrlProvider.getConfigUrl(getActivity().getApplicationContext(), "userCoupons");

                    startActivity(getActivity(),url);

                }

                @Override
                public String getReferrerId() {
                    return OrderFragment.this.getReferrerId();
                }
            });
            if(mActivity != null) {
                String text = mActivity.getResources().getString(R.string.string_coupon_expire, hongbaostatus.getTomorrowexpire());
                mCouponText.setText(Html.fromHtml(text));

            }

        }else{
            mCouponToast.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTrigger(String action, SActionMessage msg) {
        // For "order_resume", arg1 goes to the adapter, and the fragment becomes the Director's
        // callback only when all containers report awake.
        if(TextUtils.equals(action, "order_resume") && msg != null){
            boolean wakeUp = mAdapter.allContainerWakeUp(msg.arg1);
            if(wakeUp ){
                mDirector.setOrderCallback(this);
            }
        }else if(TextUtils.equals(action, "init_order_list") && msg != null){
            // arg1 is the container index and any positive arg2 forces a reload; the adapter's
            // return value decides whether the spinner is shown.
            int containerIndex = msg.arg1;
            boolean reload = false;
            if(msg.arg2 > 0){
                reload = true;
            }
            if(mAdapter == null){
                return;
            }
            boolean show = mAdapter.loadOrderListByPosition(containerIndex, reload);
            if(show){
                showLoading();
            }

        }else if(TextUtils.equals(action,"login_status_changed") && Boolean.valueOf(msg.msg)){
            boolean isLogin = Boolean.valueOf(msg.msg);
            if(!mHidden){
                reLoadOrderList(isLogin);
            }

        }else if(TextUtils.equals(action,"login_status_changed") && Boolean.valueOf(msg.msg) == false){
            // Logged out: orders are cleared, the no-login view is shown, and the Director's
            // dismiss flag set by the banner's close button is reset.
            mAdapter.clearOrderList();
            addErrorView(getNoLoginView());
            mDirector.setDismissCouponToast(false);
        }
    }

    private void reLoadOrderList(boolean isLogin){
        // Logged in always loads the current container; logged out loads only when no error view
        // is up. Both loads pass forceReload 0, and luck-game data is requested only when logged
        // in and resumed.
        if(isLogin) {
            loadOrderList(this.mCurrentContainer,0);
        }else if(!isLogin && !isError()){
            loadOrderList(this.mCurrentContainer, 0);
        }

        if(isLogin && mResume) {
            mDirector.loadOrderLuckGame();
        }

    }

    /**
     * Static, so callers need no fragment reference; the message reaches any registered
     * "init_order_list" watcher, including this fragment's onTrigger.
     */
    public static void loadOrderList(int container, int forceReload){
        SActionManager actionManager = SActionManager.getInstance();
        SActionMessage msg = new SActionMessage();
        msg.arg1 = container;
        msg.arg2 = forceReload;
        actionManager.triggerAction("init_order_list", msg);
    }

    public static void loadOrderListByType(int type, int forceReload){
        // Types count from one and containers from zero: type 1 maps to container 0, type 3 to
        // container 2.
        int container = type - 1;
        loadOrderList(container, forceReload);
        
    }

    @Override
    public String getSPM() {
        return  "a_lianhuajingxuan.b_index.c_bottom.d_4";
    }

    private class OrderContainerChangedListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The index is stored before loading, so later visibility or login reloads target the
            // tab now shown.
            mCurrentContainer = position;
            loadOrderList(position, 0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
