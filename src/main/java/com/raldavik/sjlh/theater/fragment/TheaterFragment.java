/*
 * Drives the home screen of the Theater activity: a pull-to-refresh RecyclerView of MartShowRow
 * floors under a title bar whose background, icons and status-bar style change with scrolling.
 * LiveData from activity-scoped TheaterViewModel, MessageViewModel and CheckInViewModel pushes
 * home content, location text, coupons, promo pages, loading state and error codes into the views,
 * and SActionManager broadcasts trigger reloads. Home content passes through filterHomeBean, which
 * removes or records header rows, and onBindHomeInfo then hands it to the adapter and resets
 * scroll state. An error code instead replaces the list with an error view until the next
 * successful bind. Fields such as titleTextColor, mErrorCode and isRefresh carry state between
 * these callbacks, the scroll listener and the pull listener.
 */
package com.raldavik.sjlh.theater.fragment;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.raldavik.glue.SAction;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageLoadingListener;
import com.raldavik.sjlh.Message.viewModler.MessageViewModel;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.CouponListActivity;
import com.raldavik.sjlh.app.main.activity.FocusShowV2Activity;
import com.raldavik.sjlh.app.main.adapter.LHDefaultShopAdapterV2;
import com.raldavik.sjlh.app.main.model.BottomAds;
import com.raldavik.sjlh.app.main.model.BottomStub;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.app.main.model.HomeTitle;
import com.raldavik.sjlh.app.main.model.HomeTop;
import com.raldavik.sjlh.app.main.model.LianhuaToolV2;
import com.raldavik.sjlh.app.main.model.MarketAct;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.MsgAisle;
import com.raldavik.sjlh.app.main.model.SearchBar;
import com.raldavik.sjlh.app.main.model.StationV2;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;
import com.raldavik.sjlh.app.main.toolkit.EventToast;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.common.view.WhalePullWrapper;
import com.raldavik.sjlh.martshow.MartShowRecyclerAdapter;
import com.raldavik.sjlh.martshow.RecycleViewHolderFactory;
import com.raldavik.sjlh.theater.Theater;
import com.raldavik.sjlh.theater.viewmodel.CheckInViewModel;
import com.raldavik.sjlh.theater.viewmodel.TheaterViewModel;
import com.raldavik.toast.ToastUtils;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.StatuBarUtils;
import com.raldavik.widget.common.PullRefreshLayout;
import com.raldavik.widget.overscroll.OverScrollHelper;

import java.util.List;

/**
 * Implements SActionWatcher so that onTrigger receives the actions registered in onCreate;
 * onDestroy removes the watcher.
 */
public class TheaterFragment extends BaseFragment implements SActionManager.SActionWatcher {

    private int defalutTitleTextColorBlack = 0xff333333;
    private int defalutTitleTextColorWhite = 0xffffffff;
    /**
     * Set from the HomeTop row by saveTitleColor; only the white constant switches the bar to its
     * white variant in updateTitleBarCorlor.
     */
    private int titleTextColor = defalutTitleTextColorBlack;//默认黑色,最终颜色
    /**
     * Used once the list has scrolled past a third of the threshold; it starts black and nothing
     * in this class reassigns it.
     */
    private int titleTextColorWhenSlipUp = defalutTitleTextColorBlack;//向上滑动的颜色
    private String titleTextString = "";
    private String defaultTitleText = "示例优选，精挑细选";

    View viewContainer;
    private ViewGroup titleBar;
    private ImageView couponIcon;
    private TextView locateText;
    private ImageView locateArrow;
    private TextView scanText;
    private TextView foodText;
    private View scanContainer;
    private View foodContainer;
    private ImageView foodLogo;
    private ImageView curtain;
    private ImageView scanLogo;
    private View locate;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private MartShowRecyclerAdapter mAdapter;
    private PullRefreshLayout pullRefreshLayout;
    private WhalePullWrapper mPullWrapper;
    private PullRefreshLayout.OnRefreshListener pullListener;
    private RecyclerViewScrollListener recyclerViewLisener;
    private ViewGroup mErrorContainer;

    private TheaterViewModel theaterViewModel;
    private CheckInViewModel checkInViewModel;
    private MessageViewModel msgViewModel;
    private Activity mActivity;

    /**
     * Holds the last coupon list serialized by the coupon observer; the icon click reads this
     * field, so it opens the newest list rather than the one present when the listener was set.
     */
    private String couponListJson;

    /**
     * Code of the error view now shown, with 0 meaning none; onBindErrorView compares against it
     * to skip rebuilding the same error view, and the scroll listener checks it to keep the bar
     * transparent.
     */
    private int mErrorCode = 0;
    /**
     * False until the first onResume, so the first resume skips the order-message pull and leaves
     * it to resetRecycler after the home data binds.
     */
    private boolean isAlready = false;
    /**
     * Set by PullListener.onRefresh; while it is true, the home and error callbacks stop the pull
     * animation, and loading-true events do not show the dialog.
     */
    boolean isRefresh = false;

    /**
     * Factory that attaches an empty argument Bundle.
     */
    public static TheaterFragment instance() {
        TheaterFragment fragment = new TheaterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        SActionManager.getInstance().registerActionWatch(this, "login_status_changed");
        SActionManager.getInstance().registerActionWatch(this, "app_enter_foreground");
        // Observers are registered here, before any view exists; LiveData delivers to a
        // fragment-owned observer only once the fragment is started, which comes after
        // onCreateView, so the view fields the observers touch are set by then.
        setupLiveData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before adjustStateBar, which reads titleBar, and before any LiveData
        // delivery, because the observers use the views and mAdapter.
        viewContainer = inflater.inflate(R.layout.fragment_theater, container, false);
        initView();
        adjustStateBar();
        showLoadingDialog();
        return viewContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (msgViewModel != null && isAlready) {
            msgViewModel.pullOrderMsg();
        } else {
            isAlready = true;
        }
        // mAdapter is set in setupRecyclerView during onCreateView, which precedes onResume and
        // onStop.
        mAdapter.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mAdapter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations in onCreate.
        SActionManager.getInstance().unregisterActionWatch(this);
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    /**
     * Lollipop 以下调整标题栏的高度和顶部间距.
     */
    private void adjustStateBar() {
        // Replaces the title bar's layout params with new RelativeLayout params, so any rules
        // given in the layout XML are not carried over; on Lollipop and later the XML values
        // stand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.qb_px_70));
            titleBar.setLayoutParams(layoutParams);
            titleBar.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.qb_px_10), 0, 0);
        }
    }

    private void setupLiveData() {
        // Scoped to the host activity, so other fragments of the same activity get the same
        // TheaterViewModel instance.
        theaterViewModel = ViewModelProviders.of(getActivity()).get(TheaterViewModel.class);

        theaterViewModel.getHomeLiveData().observe(this, new Observer<HomeBean>() {
            @Override
            public void onChanged(@Nullable HomeBean homeBean) {
                // A pull refresh ends on either a home result here or an error in onBindErrorView;
                // both stop the animation and restore the title bar alpha that PullListener
                // lowered.
                if (isRefresh) {
                    mPullWrapper.stopAnim();
                    pullRefreshLayout.setOnRefreshComplete();
                    titleBar.setAlpha(1.0f);
                }
                // A null bean still ends the refresh animation above but leaves the current list
                // in place.
                if (homeBean == null) {
                    return;
                } else {
                    onBindHomeInfo(homeBean);
                }
            }
        });

        theaterViewModel.getMatchToastLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                new EventToast(TheaterFragment.this.getContext(),
                        EventToast.STYLE_MATCH_SUCCESS).showTips(s);
            }
        });

        //定位文本显示
        theaterViewModel.getLocateTextLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                locateText.setText(s);
            }
        });

        //跳转到广告页面
        theaterViewModel.getFocusLiveData().observe(this, new Observer<FocusShow>() {
            @Override
            public void onChanged(@Nullable FocusShow focusShow) {
                // getActivity is null once the fragment is detached; the check also keeps
                // startAdvertisementPage from receiving a null context.
                if (focusShow == null || getActivity() == null) {
                    return;
                }
                FocusShow.FocusCell focusCell = focusShow.getFocusCell();
                if (focusCell != null) {
                    // Stored as shown today, so the promo opens again only on another day.
                    BridgeProvider.instance(getActivity()).put(BridgeProvider.KEY_HOME_FOCUS, JSON.toJSONString(focusCell));
                    startAdvertisementPage(getActivity(), focusCell.getContentUrl(), focusCell.getImgUrl());
                }
            }
        });

        //显示优惠券
        theaterViewModel.getHomeCouponLiveData().observe(this, new Observer<HomeCouponShow>() {
            @Override
            public void onChanged(@Nullable HomeCouponShow homeCouponShow) {
                // Null data or a detached fragment hides the icon; a list with no cells leaves the
                // icon and screen as they were.
                if (homeCouponShow == null || getActivity() == null) {
                    if (couponIcon != null) {
                        couponIcon.setVisibility(View.GONE);
                    }
                } else {
                    if (homeCouponShow.getCouponCells().size() > 0) {
                        boolean couponListIsShow = PreferenceProvider.instance(getActivity()).getCouponListIsShow();
                        boolean isLogin = PreferenceProvider.instance(getActivity()).getIsLogin();
                        couponListJson = JSONArray.toJSONString(homeCouponShow.getCouponCells());
                        // Logged out: the list opens by itself only when the stored
                        // couponListIsShow flag is false, and the icon stays as a way to reopen
                        // it. Logged in: the icon is hidden and the list opens each time this
                        // fires.
                        if (!isLogin) {
                            if (!couponListIsShow) {
                                showCouponShow(couponListJson);
                            }
                            //优惠券图标点击事件
                            if (couponIcon != null) {
                                couponIcon.setVisibility(View.VISIBLE);
                                couponIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showCouponShow(couponListJson);
                                    }
                                });
                            }
                        } else {
                            if (couponIcon != null) {
                                couponIcon.setVisibility(View.GONE);
                            }
                            showCouponShow(couponListJson);
                        }
                    }
                }

            }
        });

        //loading被控制的地方
        theaterViewModel.getHomeLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isShow) {
                // A false value hides the dialog; a true value shows it only outside a pull
                // refresh, where the pull animation runs instead.
                if (!isShow) {
                    dissmissLoadingDialog();
                } else {
                    if (!isRefresh) {
                        showLoadingDialog();
                    }
                }
            }
        });

        //错误码回调
        theaterViewModel.getHomeConnectionLiveData().observe(this, new Observer<ConnectionCode>() {
            @Override
            public void onChanged(@Nullable ConnectionCode connectionCode) {
                onBindErrorView(connectionCode);
            }
        });

        // 订单信息推送
        msgViewModel = ViewModelProviders.of((Theater) getContext()).get(MessageViewModel.class);
        // Uses the MessageViewModel scoped to the host, which must be a Theater activity for the
        // cast; each order message row is handed to the adapter under the message view type.
        msgViewModel.getOrderMsgLivedata().observe(this, new Observer<MsgAisle.MsgRow>() {
            @Override
            public void onChanged(@Nullable MsgAisle.MsgRow msgRow) {
                // 更新订单数据
                mAdapter.bindRowByPosition(MartShowFactory.VIEW_TYPE_MESSAGE, msgRow);
            }
        });

        // Sign-in is triggered once here on create and again in onTrigger when login status
        // changes; success shows a toast only while the fragment is attached.
        checkInViewModel = ViewModelProviders.of(getActivity()).get(CheckInViewModel.class);
        // 检测签到成功event
        checkInViewModel.getSignInSucceedLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean flag) {
                if (getActivity() != null) {
                    ToastUtils.toastByIcon(getActivity(), "签到成功", R.drawable.toast_success_icon);
                }
            }
        });
        // 触发自动签到
        checkInViewModel.autoSignIn();
    }

    /**
     * Finds the views, wires the scan, food and location buttons, builds the pull-to-refresh
     * layout and ends with setupRecyclerView; it assigns every view field that the observers and
     * listeners use.
     */
    private void initView() {

        titleBar = (ViewGroup) viewContainer.findViewById(R.id.theater_titleBar);
        pullRefreshLayout = (PullRefreshLayout) viewContainer.findViewById(R.id.theater_pull);
        // The inflated space layout is handed to pullRefreshLayout as its container, and
        // WhalePullWrapper wraps the same layout to run the refresh animation.
        ViewGroup container = (ViewGroup) View.inflate(getContext(), R.layout.activity_theater_space, null);
        pullRefreshLayout.setContainer(container);
        pullListener = new PullListener();
        pullRefreshLayout.setOnRefreshListener(pullListener);
        mPullWrapper = new WhalePullWrapper(pullRefreshLayout);

        locateText = (TextView) viewContainer.findViewById(R.id.theater_locationText);
        locateArrow = (ImageView) viewContainer.findViewById(R.id.theater_locationArrow);
        scanText = (TextView) viewContainer.findViewById(R.id.theater_scanText);
        foodText = (TextView) viewContainer.findViewById(R.id.theater_foodText);
        scanContainer = viewContainer.findViewById(R.id.theater_scan);
        foodContainer = viewContainer.findViewById(R.id.theater_food);
        foodLogo = (ImageView) viewContainer.findViewById(R.id.theater_foodLogo);
        curtain = (ImageView) viewContainer.findViewById(R.id.theater_curtain);

        scanContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPageGenerator.startNewPage(getContext(), UrlProvider.getScanBuy());
            }
        });
        scanLogo = (ImageView) viewContainer.findViewById(R.id.theater_scanLogo);

        foodContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openfoodPage();
            }
        });

        // 优惠券icon
        couponIcon = (ImageView) viewContainer.findViewById(R.id.coupon_icon);

        locate = viewContainer.findViewById(R.id.theater_locate);
        locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocation();
            }
        });
        mErrorContainer = (ViewGroup) viewContainer.findViewById(R.id.theater_error_container);
        setupRecyclerView();
    }

    private void getOrderMessageIfLogin() {
        boolean isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
    }

    private void openfoodPage() {
        NewPageGenerator.startDFirePage(getActivity());
    }

    /**
     * Does nothing for a null or empty JSON string; otherwise it opens CouponListActivity with the
     * list under the couponList extra.
     */
    private void showCouponShow(String json) {
        if (!TextUtils.isEmpty(json)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CouponListActivity.class);
            intent.putExtra("couponList", json);
            startActivity(intent);
        }
    }

    private void openLocation() {
        Router.openUri("locate/select", getContext());
    }

    /**
     * Registers the main list as the pull layout's scroll-up view; onBindErrorView may replace it
     * with the error view's list, and unbindErrorView restores it.
     */
    private void setupRecyclerView() {
        mRecyclerView = (RecyclerView) viewContainer.findViewById(R.id.theater_recycler);
        pullRefreshLayout.setScrollUpView(mRecyclerView);
        RecycleViewHolderFactory factory = new RecycleViewHolderFactory(getContext());
        mAdapter = new MartShowRecyclerAdapter(getContext(), factory);
        mRecyclerView.setAdapter(mAdapter);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The one listener instance is kept so that resetRecycler can call its reset after each
        // bind.
        recyclerViewLisener = new RecyclerViewScrollListener();
        mRecyclerView.addOnScrollListener(recyclerViewLisener);
        OverScrollHelper.setup(mRecyclerView);
    }

    /**
     * The title text always falls back to the default while an error page shows. Only
     * CODE_NETWORK_ERROR and CODE_LOCATE_ERROR change the location text.
     */
    private void adjustContentViewForErrorView(int errorCode) {

        mErrorContainer.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        titleTextString = defaultTitleText;
        if (ConnectionCode.CODE_NETWORK_ERROR == errorCode) {
            String tipText = "网络出错，获取不到您的定位";
            locateText.setText(tipText);
            updateTitleBarCorlor(defalutTitleTextColorBlack);
            foodContainer.setVisibility(View.VISIBLE);
        } else if (ConnectionCode.CODE_LOCATE_ERROR == errorCode) {
            String tipText = "获取不到你的定位";
            locateText.setText(tipText);
            updateTitleBarCorlor(defalutTitleTextColorBlack);
            foodContainer.setVisibility(View.VISIBLE);
        }
        // For the special codes the bar becomes fully transparent over a white background and the
        // curtain shows, which matches the top-of-list state set by
        // RecyclerViewScrollListener.reset.
        if (checkSpeiclErrorPass(errorCode)) {
            updateTitleBarCorlor(defalutTitleTextColorBlack);
            curtain.setVisibility(View.VISIBLE);
            titleBar.setBackgroundColor(Color.WHITE);
            titleBar.getBackground().setAlpha(0);
        }
    }

    @Override
    public void onReconnectServer() {
        // Reloads through pullHomeBean, the same path used by pull to refresh and login changes,
        // but with the loading dialog in place of the pull animation.
        pullHomeBean();
        showLoadingDialog();
    }

    private void onBindErrorView(ConnectionCode code) {
        if (isRefresh) {
            mPullWrapper.stopAnim();
            pullRefreshLayout.setOnRefreshComplete();
            titleBar.setAlpha(1.0f);
        }
        dissmissLoadingDialog();
        // The view model sees every error code, including a repeat of the one already shown.
        int errorCode = code.getCode();
        theaterViewModel.interceptError(errorCode);
        // The view is rebuilt only when the code changes, so a repeated error keeps its view;
        // mErrorCode is stored either way, and unbindErrorView clears it to 0.
        if (errorCode != mErrorCode) {
            mErrorContainer.removeAllViews();
            View errorView = getErrorView(code);
            adjustContentViewForErrorView(errorCode);
            //特殊错误页用recycleView的布局
            if (checkSpeiclErrorPass(errorCode)) {
                // Pull-to-refresh then tracks the error view's list instead of mRecyclerView.
                View recyclerView = errorView.findViewById(R.id.state_recyclerView);
                pullRefreshLayout.setScrollUpView(recyclerView);
            }
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            mErrorContainer.addView(errorView, para);
        }
        mErrorCode = errorCode;
    }

    private void onBindHomeInfo(HomeBean homeBean) {
        if (homeBean == null) {
            return;
        }
        // Filters the list from getContent in place, then appends the bottom stub row, so that row
        // comes last before the adapter receives the bean.
        List<MartShowRow> groups = homeBean.getContent();
        filterHomeBean(groups);
        MartShowRow bottomTitle = createBottomView();
        groups.add(bottomTitle);
        //解除错误布局
        unbindErrorView();
        resetRecycler(homeBean);
        updateTitleBar();
    }

    private void addFloorTest(List<MartShowRow> groups) {
        List<MartShowRow> groups1 = groups;
        SearchBar.SearchBarMartShowRow s = new SearchBar.SearchBarMartShowRow();
        s.addMartShowCell(new SearchBar.SearchBarMartShowCell());
        groups1.add(1, s);
        MarketAct.MarketActMartShowRow a = new MarketAct.MarketActMartShowRow();

        a.addMartShowCell(new MarketAct.MartKetActMartShowCell());
        a.addMartShowCell(new MarketAct.MartKetActMartShowCell());
        a.addMartShowCell(new MarketAct.MartKetActMartShowCell());
        a.addMartShowCell(new MarketAct.MartKetActMartShowCell());
        a.addMartShowCell(new MarketAct.MartKetActMartShowCell());
        groups.add(2, a);
        LianhuaToolV2.LianhuaToolV2MartShowRow l = new LianhuaToolV2.LianhuaToolV2MartShowRow();
        for (int i = 0; i < 10; i++) {
            l.addMartShowCell(new LianhuaToolV2.LianhuaToolV2MartShowCell());
        }
        groups.add(3, l);
        StationV2.StationV2Row s1 = new StationV2.StationV2Row();
        s1.addMartShowCell(new StationV2.StationV2Cell());
        groups.add(4, s1);
    }

    /**
     * Undoes onBindErrorView and adjustContentViewForErrorView; resetting mErrorCode to 0 lets the
     * next error rebuild its view and lets the scroll listener fade the bar again.
     */
    private void unbindErrorView() {
        pullRefreshLayout.setScrollUpView(mRecyclerView);
        mErrorContainer.removeAllViews();
        mErrorContainer.setVisibility(View.GONE);
        mErrorCode = 0;
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 过滤掉一部分的内容
     */
    private void filterHomeBean(List<MartShowRow> groups) {
        //是否有顶部的背景图
        boolean hasHomeTop = false;
        boolean hasHomeTitle = false;
        MartShowRow searchBarRow = null;
        // Walks backward so that removing a row does not shift rows not yet visited. Example: for
        // [HomeTop, SearchBar, HomeTitle], HomeTitle is saved and removed, SearchBar is recorded
        // while hasHomeTop is still false, then HomeTop sets the color, which leaves [HomeTop,
        // SearchBar].
        for (int i = groups.size() - 1; i >= 0; i--) {
            MartShowRow martShowRow = groups.get(i);

            // Bottom ad rows are dropped before any other check.
            if (martShowRow.getParent() instanceof BottomAds) {
                groups.remove(i);
                continue;
            }

            if (martShowRow.getParent() instanceof HomeTitle) {
                saveTitleString(martShowRow);
                groups.remove(i);
                hasHomeTitle = true;
                continue;
            } else if (martShowRow.getParent() instanceof HomeTop) {
                saveTitleColor(martShowRow);
                hasHomeTop = true;
                continue;
            }

            if (martShowRow.getParent() instanceof SearchBar) {
                // Because the walk runs backward, this branch fires only for a search bar that
                // sits above a HomeTop in the list; a search bar after the HomeTop is styled by
                // the call after the loop.
                if (hasHomeTop) {
                    setSearchBarStyle(martShowRow);
                }
                // Ends up holding the search bar nearest the top, since the walk finishes at index
                // 0.
                searchBarRow = martShowRow;
            }
        }

        // Without a HomeTop, a stub one is inserted at index 0, the curtain shows and the title
        // color falls back to black.
        if (!hasHomeTop) {
            groups.add(0, createADS());
            curtain.setVisibility(View.VISIBLE);
            titleTextColor = defalutTitleTextColorBlack;
        } else {
            curtain.setVisibility(View.GONE);
            if (searchBarRow != null) {
                setSearchBarStyle(searchBarRow);
            }
        }
        if (!hasHomeTitle) {
            titleTextString = defaultTitleText;
        }
    }

    /**
     * A row that is not a SearchBarMartShowRow fails the cast and stays unstyled.
     */
    private void setSearchBarStyle(MartShowRow searchBarRow) {
        try {
            ((SearchBar.SearchBarMartShowRow) searchBarRow).setBackGroundSourceId(SearchBar.SearchBarMartShowRow.DARK_BACKGROUND_ID);
        } catch (Exception e) {
        }
    }

    /**
     * The order matters: the adapter binds first, then the list jumps to the top and the scroll
     * listener's stored offset is zeroed to match, and finally order messages are requested again.
     */
    private void resetRecycler(HomeBean homeBean) {
        mAdapter.onBindHomeInfo(homeBean);
        mRecyclerView.setFocusable(false);
        layoutManager.scrollToPositionWithOffset(0, 0);
        recyclerViewLisener.reset();
        msgViewModel.pullOrderMsg();
    }

    /**
     * Placeholder HomeTop row with a single STUB item, used when the content has no HomeTop row.
     */
    private MartShowRow createADS() {
        HomeTop.HomeTopRow homeTopRow = new HomeTop.HomeTopRow();
        HomeTop.HomeTopRowItem homeTopItem = new HomeTop.HomeTopRowItem();
        homeTopItem.setType(HomeTop.HomeTopRowItem.STUB);
        homeTopRow.addMartShowCell(homeTopItem);
        return homeTopRow;
    }

    /**
     * Footer row appended after each bind; its title has no click listener.
     */
    private MartShowRow createBottomView() {
        MartShowRow titleRow = new BottomStub.BottomStubRow();
        BottomStub.BottomStubCell bottomStubCell = new BottomStub.BottomStubCell();
        bottomStubCell.setTopTitle("向上滑动浮标有惊喜");
        bottomStubCell.setTopTitleClickLisener(null);
        bottomStubCell.setViewType(BottomStub.BottomStubCell.ADJOIN);
        titleRow.addMartShowCell(bottomStubCell);
        return titleRow;
    }

    private void updateTitleBar() {
        // Shows the scan and food entries after each successful bind; the icons and text then
        // follow the color set by saveTitleColor.
        foodContainer.setVisibility(View.VISIBLE);
        scanContainer.setVisibility(View.VISIBLE);
        updateTitleBarCorlor(titleTextColor);
    }

    private void updateTitleBarCorlor(int color) {
        // Only the exact white constant gets the white icons and the deep status-bar style; any
        // other value, black included, gets gray icons and the light style.
        if (color == defalutTitleTextColorWhite) {
            scanLogo.setImageResource(R.drawable.scan_white);
            foodLogo.setImageResource(R.drawable.food_white);
            scanText.setTextColor(color);
            foodText.setTextColor(color);
            locateText.setTextColor(color);
            locateArrow.setImageResource(R.drawable.arrow_down_white);
            StatuBarUtils.chanegStateBarLogoStyle(getActivity(), StatuBarUtils.STATE_BAR_DEEP_STYLE);
        } else {
            scanLogo.setImageResource(R.drawable.scan_gray);
            foodLogo.setImageResource(R.drawable.theater_food_gray);
            scanText.setTextColor(Color.parseColor("#666666"));
            foodText.setTextColor(Color.parseColor("#666666"));
            locateText.setTextColor(Color.parseColor("#000000"));
            locateArrow.setImageResource(R.drawable.arrow_down_black);
            StatuBarUtils.chanegStateBarLogoStyle(getActivity(), StatuBarUtils.STATE_BAR_LIGHT_STYLE);
        }
    }

    private void saveTitleString(MartShowRow homeTitle) {
        final HomeTitle.HomeTitleRow titleRow = (HomeTitle.HomeTitleRow) homeTitle;
        if (titleRow.getMartShowCells() != null && titleRow.getMartShowCells().size() > 0) {
            // Only the first cell is read; a row with no cells keeps the previous title text.
            String text = ((HomeTitle.HomeTitleItem) titleRow.getMartShowCells().get(0)).getText();
            if (TextUtils.isEmpty(text)) {
                titleTextString = defaultTitleText;
            } else {
                titleTextString = text;
            }
        }
    }

    private void saveTitleColor(MartShowRow homeTop) {
        final HomeTop.HomeTopRow row = (HomeTop.HomeTopRow) homeTop;
        if (row.getMartShowCells() != null && row.getMartShowCells().size() > 0) {
            String navTextColor = ((HomeTop.HomeTopRowItem) row.getMartShowCells().get(0)).getNavTextColor();
            // The match is case-sensitive: "#FFFFFF" gives white, while "#ffffff" or any other
            // value gives black.
            if (!TextUtils.isEmpty(navTextColor) && navTextColor.equals("#FFFFFF")) {
                titleTextColor = defalutTitleTextColorWhite;
            } else {
                titleTextColor = defalutTitleTextColorBlack;
            }
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getTheaterPage();
    }

    @Override
    public void onTrigger(String action, SActionMessage msg) {
        switch (action) {
            case "set_home_page":
                if (msg != null) {
                    int arg1 = msg.arg1;
                }
                break;
            // A login change reloads the home content and retries the automatic sign-in.
            case "login_status_changed":
                //这个被更新的时候，就去更新Home界面
                pullHomeBean();
                checkInViewModel.autoSignIn();
                break;
            case "action_open_address":
                getOrderMessageIfLogin();
                break;
        }
        // Checked after the switch because the scan action name comes from SAction for this
        // watcher rather than a fixed string; isDestroyed needs API 17, so on older versions the
        // scan result is not handled.
        if (TextUtils.equals(SAction.getScanMessageAction(this), action)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!getActivity().isDestroyed()) {
                    NewPageGenerator.handleScanResult(getContext(), msg.msg);
                }
            }
        }
    }

    @Override
    public void onReconnectNetwork() {
        pullHomeBean();
        showLoadingDialog();
    }


    private class PullListener implements PullRefreshLayout.OnRefreshListener {

        @Override
        public void onPullPercentage(float percentage) {
            // Fades the title bar three times faster than the pull: 0.1 gives alpha 0.7, 0.2 gives
            // 0.4, and it reaches 0 at a third of the pull.
            titleBar.setAlpha(1.0f - 3 * percentage);
        }

        @Override
        public void onRefresh() {
            // isRefresh tells the observers to stop this animation when the result or the error
            // arrives.
            mPullWrapper.startAnim();
            isRefresh = true;
            pullHomeBean();
        }

        @Override
        public void onCancelPrepareRefresh() {
            titleBar.setAlpha(1.0f);
        }

        @Override
        public void onSuspend() {
            titleBar.setAlpha(1.0f);
        }

        @Override
        public void onPrepareRefresh() {

        }
    }

    private void pullHomeBean() {
        // The stored value is a comma list and only its first id is used, so "105,230" loads shop
        // 105. With nothing stored, a location update action is broadcast instead of a direct
        // load.
        String shopIds = BridgeProvider.instance(getContext()).getOneHourShopIds();
        if (TextUtils.isEmpty(shopIds)) {
            SActionManager.getInstance().triggerAction("action_update_bd_location", null);
        } else {
            String[] shopIdArray = shopIds.split(",");
            int oneHourShopId = Integer.parseInt(shopIdArray[0]);
            theaterViewModel.doLocateByShopId(oneHourShopId);
        }
    }

    /**
     * Fades the title bar background in and the curtain out over the first threhold pixels
     * scrolled and switches the icon colors, keeping its own scroll offset from each dy.
     */
    private class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Holds the negative of the distance scrolled down, so -totalYd is the offset; guard
         * resets it when the first visible row sits flush at the top.
         */
        private int totalYd = 0;
        /**
         * 70dp in pixels, which is 210 at a density of 3.
         */
        int threhold = DisplayUtils.dip2px(getContext(), 70);
        int currentAlpha = 0;
        int currentCurtainAlph = 0;
        /**
         * Set by reset after each bind: the next idle scroll state snaps the list back to the top,
         * and a drag clears the flag before that can happen.
         */
        boolean shouldRelocateForUnknwonSizeImage = false;


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            totalYd = totalYd - dy;
            if (guard()) {
                totalYd = 0;
            }
            // Example with threhold 210: at offset 35 the first branch gives alpha 35*255/210 = 42
            // and curtain 213 with the normal title color; at 140 the second branch gives alpha
            // 170 and curtain 85 with the slip-up color; at 210 or more the bar is opaque and the
            // curtain is hidden.
            if (-totalYd < threhold / 3) {
                updateTitleBarCorlor(titleTextColor);
                titleBar.setBackgroundColor(Color.WHITE);
                currentAlpha = (-totalYd) * 255 / threhold;
                titleBar.getBackground().setAlpha(currentAlpha);
                currentCurtainAlph = 255 - currentAlpha;
                if (currentCurtainAlph < 0) {
                    currentCurtainAlph = 0;
                }
                curtain.setAlpha(currentCurtainAlph);
            } else if (-totalYd < threhold) {
                titleBar.setBackgroundColor(Color.WHITE);
                currentAlpha = (-totalYd) * 255 / threhold;
                titleBar.getBackground().setAlpha(currentAlpha);
                currentCurtainAlph = 255 - currentAlpha;
                if (currentCurtainAlph < 0) {
                    currentCurtainAlph = 0;
                }
                curtain.setAlpha(currentCurtainAlph);
                updateTitleBarCorlor(titleTextColorWhenSlipUp);
            } else {
                titleBar.getBackground().setAlpha(255);
                curtain.setAlpha(0);
                updateTitleBarCorlor(titleTextColorWhenSlipUp);
            }

            // While an error view shows, the bar is forced transparent whatever the offset;
            // curtain alpha 1 is on the 0–255 scale.
            if (mErrorCode != 0) {
                curtain.setAlpha(1);
                titleBar.getBackground().setAlpha(0);
            }

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            //如果图片没有加载回来，无法拉动到第一位，所以为了展示效果。
            if (shouldRelocateForUnknwonSizeImage && newState == RecyclerView.SCROLL_STATE_IDLE) {
                shouldRelocateForUnknwonSizeImage = false;
                layoutManager.scrollToPositionWithOffset(0, 0);
                totalYd = 0;
                updateTitleBarCorlor(titleTextColor);
                titleBar.setBackgroundColor(Color.WHITE);
                titleBar.getBackground().setAlpha(0);
            }
            if (shouldRelocateForUnknwonSizeImage && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                shouldRelocateForUnknwonSizeImage = false;
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        /**
         * True when index * height - top is 0, as when the first visible item is row 0 with top 0;
         * a null view returns false, which keeps the offset.
         */
        public boolean guard() {
            int index = layoutManager.findFirstVisibleItemPosition();
            View view = layoutManager.findViewByPosition(index);
            if (view == null) {
                return false;
            }
            return index * view.getHeight() - view.getTop() == 0;
        }

        /**
         * Puts the bar in its top-of-list state, transparent over white with the title color.
         */
        public void reset() {
            totalYd = 0;
            shouldRelocateForUnknwonSizeImage = true;
            updateTitleBarCorlor(titleTextColor);
            titleBar.setBackgroundColor(Color.WHITE);
            titleBar.getBackground().setAlpha(0);
        }
    }


    /**
     * Loads the image first and opens FocusShowV2Activity only when a bitmap arrives, passing the
     * content and image URLs as extras; a failed load opens nothing.
     */
    public static void startAdvertisementPage(final Context context, final String contentUrl, final String imageUrl) {
        int width = DisplayUtils.getScreenWidthPixels(context);
        ImageLoader.loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, FocusShowV2Activity.class);
                    intent.putExtra("adv_content", contentUrl);
                    intent.putExtra("adv_image", imageUrl);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onLoadingFailure(String imageUri, View view) {

            }
        });
    }

    @Override
    public void setupDefaultShop(View container) {
        RecyclerView recyclerView = (RecyclerView) container.findViewById(R.id.state_recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        final LHDefaultShopAdapterV2 adapter = new LHDefaultShopAdapterV2(getContext());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 判断是否滚动到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    adapter.loadMoreData();
                }
            }
        });
    }

    /**
     * Codes whose error view holds a state_recyclerView for pull tracking and is shown under a
     * transparent title bar.
     */
    private boolean checkSpeiclErrorPass(int errorCode) {
        return errorCode == ConnectionCode.CODE_CITY_NO_OPEN ||
                errorCode == ConnectionCode.CODE_NO_ONE_HOUR_SERVICE ||
                errorCode == ConnectionCode.CODE_SERVICE_NO_OPEN;
    }
}
