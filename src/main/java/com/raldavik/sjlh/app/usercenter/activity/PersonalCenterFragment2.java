/*
 * Builds and drives a user-center screen: onCreateView inflates the layout, finds the views, wires
 * click handlers and registers for SActionManager broadcasts, and onTrigger routes those
 * broadcasts into refresh methods. When user info changes, getAndSetUserInfo reads IUser's string
 * map into fields and then calls updateBindView, updateStoreCard and updateLoginInfo, in that
 * order, to redraw the member card, counters and login area. The member card can be swapped
 * between a normal and a prompt layout, and every swap re-finds the card's views, so later writes
 * reach the card currently on screen. Navigation goes through openUrlByPageTag and openUrl, which
 * check the cached isLogin flag and send logged-out users to the captcha login page. A
 * ScoreViewModel shared at activity scope supplies the score-coupon list for the horizontal coupon
 * row.
 */
package com.raldavik.sjlh.app.usercenter.activity;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.IUser;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.TraceBuilder;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.app.usercenter.ScoreViewModel;
import com.raldavik.sjlh.app.usercenter.activity.adapter.CouponAdapter;
import com.raldavik.sjlh.app.usercenter.bean.ActivityRespon;
import com.raldavik.sjlh.app.usercenter.bean.KidRes;
import com.raldavik.sjlh.app.usercenter.bean.ScoreCouponRes;
import com.raldavik.sjlh.app.usercenter.model.BindCardModel;
import com.raldavik.sjlh.app.usercenter.presenter.InvitePresenter;
import com.raldavik.sjlh.app.usercenter.view.SimplyScrollView;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.controller.ReminderViewController;
import com.raldavik.sjlh.common.view.CircleImageView;
import com.raldavik.sjlh.common.view.ReminderView;
import com.raldavik.sjlh.common.view.ReminderViewFactory;
import com.raldavik.toast.ToastUtils;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.TextViewUtils;
import com.raldavik.utils.UrlUtils;

import java.util.List;
import java.util.Map;

/**
 * Implements SActionWatcher so that the actions registered in initActionObserver, and the ones
 * added later at runtime, arrive in onTrigger. All of them are dropped in onDestroyView.
 */
public class PersonalCenterFragment2 extends Fragment implements SActionManager.SActionWatcher {

    private static final String TAG = "PersonalCenterFragment2";

    private ViewGroup backLayout;
    private ViewGroup mScoreLayout;
    private ViewGroup mSignLayout;
    private ViewGroup mItedralStopLayout;
    private ViewGroup mRefundLayout;
    private ViewGroup mCurrencyLayout;
    private ViewGroup mMessageLayout;
    private ViewGroup mSettingLayout;
    private ViewGroup mDistributionLayout;
    private ViewGroup mVContainer;

    private ViewGroup titleBarContainer;
    private SimplyScrollView mScrollview;
    private View chuzhiLayout;
    private View mGoBindCard;
    private View braCodeLayout;
    private View mJifenLayout;
    private TextView mJifenCount;

    private ViewGroup mOrderLayout;
    private ImageView mOrderLogoIv;
    private ImageView mSignLogoIv;
    private ImageView mRefundLogoIv;
    private ImageView mCurrencyLogoIv;
    private ImageView mDistributionLogoIv;
    private ImageView mInviteImg;
    private ReminderView mMessageReminder;
    private TextView already_bind_card;
    private TextView mCoinTips;
    private TextView mCouponCount;


    private ImageView mLogoIv;
    /**
     * Starts at level 1. getAndSetUserInfo and showVipLevel overwrite it, and loadUserIcon
     * compares it with both 1 and IUser.VIP_BLUE to choose a default avatar.
     */
    private int mVipLevel = 1;
    /**
     * The two card styles passed to setVipCardStyle. mCurStyle records which card layout sits in
     * mVContainer at the moment.
     */
    private final int STYLE_NORMAL = 0;
    private final int STYLE_PROMPT = -1;
    private int mCurStyle = STYLE_NORMAL;
    private CircleImageView mIcon;
    private TextView mAlreadyRealName;
    private TextView mInfoEdit;
    private TextView mGotoLogin;
    private ViewGroup mVipEditLl;

    private View mCouponLayout;
    private View mRootView;
    /**
     * Position of the member card inside mVContainer. setVipCardStyle removes and re-adds the card
     * at this index, so the card must stay the child at index 0.
     */
    private int vipCardIndexInParent = 0;
    private View mGotoBuyVipV;

    private TextView chuzhi_status_text;
    private TextView chuzhi_money_text;
    private TextView moneySymbol;

    /**
     * Account id from the "accountId" entry of the user-info map. It is formatted into the
     * bound-card label and appended to the card-manager URL, and it stays null until
     * getAndSetUserInfo has run.
     */
    private String bindAccountId;

    /**
     * Shop ids read once in setupLiveData. Every score-coupon fetch passes them to the view model.
     */
    private String mShopId = "";

    private ILogin iLogin;
    private IUser iUser;
    private ActivityRespon activityRespon;

    /**
     * Alternates between calls: updateView only calls updateReminderStatus when this is already
     * true, and otherwise sets it. onResume clears it after it refreshes the reminder itself.
     */
    private boolean needUpdateReminder;
    private Activity mActivity;
    // 从其他页面切回来
    private boolean isFromBack;
    // 从登录之后返回该页面
    private boolean isFromLogin;
    /**
     * Set true by initData for each new view, so the first onResume after creation seeds isLogin
     * from preferences.
     */
    private boolean isFirstOpened;
    /**
     * Cached login flag read by openUrl and the update methods. It is set on first resume, by
     * updateLoginInfo from BridgeProvider, and by the login_status_changed broadcast.
     */
    private boolean isLogin;
    /**
     * Changes only in onHiddenChanged, so it stays false until the fragment is hidden or shown by
     * a transaction.
     */
    private boolean isOnTop;
    private RecyclerView mCouponRecyclerView;
    private CouponAdapter mCouponAdapter;
    private InvitePresenter presenter;
    ScoreViewModel scoreViewModel;

    /**
     * Read by updateLoginInfo. When true, the set-password tip stays hidden even if the user has
     * no password.
     */
    private boolean isTipsClicked;

    /**
     * Points, coupon and coin counts and the flags below are cached from the last user-info map. A
     * parse failure in getAndSetUserInfo leaves the remaining ones at their earlier values.
     */
    private long mPoints = 0L;
    private long couponCountNum = 0;
    private boolean isBindCard = false;
    private String cardType = "";
    private long coinNum = 0L;
    private boolean isShowPoints = true;
    private boolean isShowPointsExchange = false;
    private boolean isShowSign = false;
    private boolean isDistributor = false;
    private RelativeLayout rlCard;
    private boolean isGetScore;
    private boolean isGetCoupon;
    /**
     * Set by loadUserIcon when a remote avatar was requested. It stops showVipLevel from replacing
     * that avatar with a default header drawable.
     */
    private boolean hasUserIcon;

    /**
     * Stores the checked state of a toggle as the force-system-core preference.
     */
    private CompoundButton.OnCheckedChangeListener mtoggle = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferenceProvider.instance(mActivity).setForceSysCore(isChecked);
        }
    };

    /**
     * Caches the activity and the login module before any view exists, then registers the LiveData
     * observer.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        iLogin = ModuleManager.getModule(ILogin.class);
        setupLiveData();
    }

    private void setupLiveData() {
        // Scoped to the activity, so other fragments of the same activity get this same
        // ScoreViewModel and its LiveData.
        scoreViewModel = ViewModelProviders.of(getActivity())
                .get(ScoreViewModel.class);
        // Observed with this fragment as lifecycle owner. Values arrive only once the fragment is
        // started, after onCreateView has created mScoreLayout and mCouponAdapter.
        scoreViewModel.getScoreCouponLiveData().observe(this, new Observer<List<ScoreCouponRes.ScoreCouponInfo>>() {
            @Override
            public void onChanged(@Nullable List<ScoreCouponRes.ScoreCouponInfo> scoreCouponInfoList) {
                // A null list is ignored, so the section keeps its current visibility.
                if (scoreCouponInfoList == null) return;

                // Both a non-empty list and the exchange flag from user info are needed. A list
                // that arrives before user info has set isShowPointsExchange therefore hides the
                // section.
                if (scoreCouponInfoList.size() > 0
                        && isShowPointsExchange) {
                    mScoreLayout.setVisibility(View.VISIBLE);
                    mCouponAdapter.addDatas(scoreCouponInfoList);
                } else {
                    mScoreLayout.setVisibility(View.GONE);
                }
            }
        });
        // Read once per fragment. Later changes to the stored shop ids are not picked up here.
        mShopId = BridgeProvider.instance(getContext()).getOneHourShopIds();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned root to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_personalcenter2, container, false);

        mVContainer = (ViewGroup) mRootView.findViewById(R.id.ll_usercenter_realContainer);

        backLayout = (ViewGroup) mRootView.findViewById(R.id.userCenter_back);
        titleBarContainer = (ViewGroup) mRootView.findViewById(R.id.userCenter_titleBarLayout);
        // Below API 21 the title bar's top margin from the layout is set to 0. The cast requires
        // the title bar's parent to be a RelativeLayout.
        if (Build.VERSION.SDK_INT < 21) {
            ((RelativeLayout.LayoutParams) titleBarContainer.getLayoutParams()).topMargin = 0;
        }
        mScrollview = (SimplyScrollView) mRootView.findViewById(R.id.user_scrollview);
        mScrollview.setOnScrollListener(new SimplyScrollView.OnScrollListener() {

            int currentAlpha = 0;
            int threshold = 60;

            @Override
            public void onScrollChanged(int scrollY, int oldScrollY) {
                // Integer division makes this a step, not a fade. With threshold 60, scrollY from 0
                // to 59 gives 0 and 60 to 119 gives 255. At 120 the result is 510, which is clamped
                // to 255 below. The bar is either fully transparent or fully white.
                currentAlpha = scrollY / threshold * 255;
                if (currentAlpha > 255) {
                    currentAlpha = 255;
                }
                // A new white background is set on every scroll event, and the alpha is then
                // applied to that new drawable. The order matters: an alpha set before
                // setBackgroundColor would be lost.
                titleBarContainer.setBackgroundColor(Color.WHITE);
                titleBarContainer.getBackground().setAlpha(currentAlpha);

            }
        });
        // Must be a RelativeLayout, because addMessageReminder gives the dot
        // RelativeLayout.LayoutParams with an align-right rule.
        mMessageLayout = (RelativeLayout) mRootView.findViewById(R.id.userCenter_MessageLayout);
        // The dot comes from the factory and is added hidden. onDestroyView removes the same
        // instance from ReminderViewController.
        mMessageReminder = ReminderViewFactory.produceNewMessagePoint(mActivity);
        addMessageReminder(mMessageLayout, mMessageReminder);
        mSettingLayout = (ViewGroup) mRootView.findViewById(R.id.userCenter_settingLayout);
        mOrderLayout = (ViewGroup) mRootView.findViewById(R.id.userCenter_orderLayout);
        mSignLayout = (ViewGroup) mRootView.findViewById(R.id.userCenter_signLayout);
        mRefundLayout = (ViewGroup) mRootView.findViewById(R.id.userCenter_refundLayout);
        mCurrencyLayout = (ViewGroup) mRootView.findViewById(R.id.userCenter_currencyLayout);
        mDistributionLayout = (ViewGroup) mRootView.findViewById(R.id.userCenter_distributionLayout);
        mOrderLogoIv = (ImageView) mRootView.findViewById(R.id.im_userCenter_order_logo);
        mSignLogoIv = (ImageView) mRootView.findViewById(R.id.im_userCenter_sign_logo);
        mRefundLogoIv = (ImageView) mRootView.findViewById(R.id.im_userCenter_refund_logo);
        mCurrencyLogoIv = (ImageView) mRootView.findViewById(R.id.im_userCenter_currency_logo);
        mDistributionLogoIv = (ImageView) mRootView.findViewById(R.id.im_userCenter_distribution_logo);
        mInviteImg = (ImageView) mRootView.findViewById(R.id.userCenter_invite);
        mScoreLayout = (ViewGroup) mRootView.findViewById(R.id.userCenter_scoreLayout);
        mCouponRecyclerView = (RecyclerView) mRootView.findViewById(R.id.userCenter_couponRecyclerView);
        mCouponAdapter = new CouponAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal layout manager, so score coupons scroll sideways in one row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCouponRecyclerView.setLayoutManager(layoutManager);
        mCouponRecyclerView.setAdapter(mCouponAdapter);

        mCouponRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            }
        });
        mItedralStopLayout = (ViewGroup) mRootView.findViewById(R.id.userCenter_moreLayout);

        if (BuildConfigUtils.isRelease()) {

        }

        // Order matters here. The card views must be found before anything draws them, initData
        // fetches iUser, which showVipLevel and onResume need, and broadcasts are registered last
        // so no handler runs before the views and modules exist.
        initVipCardView();
        initData();
        initClickListener();
        initActionObserver();
        return mRootView;
    }

    /**
     * Both arguments are STYLE_NORMAL or STYLE_PROMPT. STYLE_NORMAL selects the plain card layout
     * and any other value selects the prompt layout. Nothing happens when the style is unchanged,
     * so the card is not rebuilt needlessly.
     */
    private void setVipCardStyle(int oldStyle, int newStyle) {
        if (oldStyle == newStyle) return;

        View view;
        if (newStyle == STYLE_NORMAL) {
            // Inflated with a null parent, so the root's layout_ attributes are ignored. addView
            // then gives the card the container's default layout params.
            view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_usercenter_vip_card, null);
            mVContainer.removeViewAt(vipCardIndexInParent);
            mVContainer.addView(view, vipCardIndexInParent);

        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_usercenter_vip_card_prumpt_style, null);
            mVContainer.removeViewAt(vipCardIndexInParent);
            mVContainer.addView(view, vipCardIndexInParent);
        }

        mCurStyle = newStyle;
        // The old card's views have just left the hierarchy, so every card field and listener has
        // to be looked up and set again on the new card.
        initVipCardView();

    }

    /**
     * Looks every card view up from mRootView rather than from the card itself, so it also serves
     * after a style swap. The chuzhiLayout listener set here is replaced later by updateStoreCard.
     */
    private void initVipCardView() {
        mIcon = (CircleImageView) mRootView.findViewById(R.id.user_info_icon);
        mAlreadyRealName = (TextView) mRootView.findViewById(R.id.already_real_name);
        mInfoEdit = (TextView) mRootView.findViewById(R.id.user_info_edit);
        mGotoLogin = (TextView) mRootView.findViewById(R.id.goto_login_btn);
        mGoBindCard = mRootView.findViewById(R.id.go_bind_card);
        rlCard = (RelativeLayout) mRootView.findViewById(R.id.rl_usercenter_card);
        already_bind_card = (TextView) mRootView.findViewById(R.id.already_bind_card);
        chuzhi_status_text = (TextView) mRootView.findViewById(R.id.chuzhi_status_text);
        chuzhi_money_text = (TextView) mRootView.findViewById(R.id.chuzhi_money_text);
        moneySymbol = (TextView) mRootView.findViewById(R.id.money_symbol_text);
        chuzhiLayout = mRootView.findViewById(R.id.chuzhi_layout);
        braCodeLayout = mRootView.findViewById(R.id.member_barcode_layout);
        mLogoIv = (ImageView) mRootView.findViewById(R.id.im_usercenter_vip_logo);
        mCouponLayout = mRootView.findViewById(R.id.my_coupon_layout);
        mJifenLayout = mRootView.findViewById(R.id.jifen_layout);
        mCouponCount = (TextView) mRootView.findViewById(R.id.coupon_count_text);
        mJifenCount = (TextView) mRootView.findViewById(R.id.jifen_count_text);
        mVipEditLl = (ViewGroup) mRootView.findViewById(R.id.ll_usercenter_editLayout);
        // Logged in: a placeholder string at small size until the stored-value data arrives.
        // Logged out: a plain "0" at the larger size. updateStoreCard and updateLoginInfo
        // overwrite both cases later.
        if (PreferenceProvider.instance(mActivity).getIsLogin()) {//判断是否登录
            chuzhi_money_text.setText(R.string.string_no_get_vip_user_info);
            TextViewUtils.setTextSize(chuzhi_money_text, DisplayUtils.dip2px(getContext(), 10));
        } else {
            chuzhi_money_text.setText("0");
            TextViewUtils.setTextSize(chuzhi_money_text, DisplayUtils.dip2px(getContext(), 20));
        }

        mGotoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the next onResume as a return from login, so it skips the reminder
                // refresh.
                isFromLogin = true;
                Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, mActivity);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_2.c_1.d_6");

            }
        });

        View.OnClickListener toUserInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlByPageTag("userInfo", true);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_headIcon.d_0");
            }
        };
        mIcon.setOnClickListener(toUserInfoClickListener);

        braCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlByPageTag("member_barcode", true);
            }
        });

        chuzhiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String configUrl = UrlProvider.getConfigUrl(mActivity, "topup");
                // The entry parameter is joined onto the configured URL as plain text, with "?" as
                // the separator.
                String newUrl = configUrl + "?entry=3";
                openUrl(newUrl, true);
            }
        });

        mGoBindCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the bind page directly, without the login check that openUrl performs.
                NewPageGenerator.startNewPage(getContext(), UrlProvider.getConfigUrl("bind_member_card"));
            }
        });

        already_bind_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account id is joined to the configured prefix as plain text. A null id,
                // before user info has loaded, would be appended as the word null.
                String s = UrlProvider.getConfigUrl(mActivity, "card_manager_url") + bindAccountId;
                openUrl(s, true);
            }
        });


        mCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlByPageTag("userCoupons", true);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_coupons.d_0");
            }
        });

        mJifenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlByPageTag("myPoints", true);
            }
        });
    }


    /**
     * Registers six actions. onTrigger has branches for five of them; action_check_in matches
     * none. "logout_msg" and "go_pay_confirm_agreement" are registered later, when they become
     * relevant.
     */
    private void initActionObserver() {
        actionManager = SActionManager.getInstance();
        actionManager.registerActionWatch(this, "action_refresh_setting_point");
        actionManager.registerActionWatch(this, "action_check_in");
        actionManager.registerActionWatch(this, "action_userInfo_change");
        actionManager.registerActionWatch(this, "login_status_changed");
        actionManager.registerActionWatch(this, "action_allow_logout");
        actionManager.registerActionWatch(this, "update_kid");
    }

    /**
     * Assigned in initActionObserver and used again by the store-card listener to add a watch when
     * it is tapped.
     */
    private SActionManager actionManager;

    @Override
    public void onResume() {
        super.onResume();

        // Asks the user module, obtained in initData, whether to show the buy-VIP prompt. This
        // runs on every resume.
        iUser.tryShowBuyVipPrompt(getContext());

        if (isFirstOpened) {
            isFirstOpened = false;
            isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
        }
        // The reminder is refreshed here only if the fragment is visible, is coming back from a
        // pause and was not sent away by the login flow. Both flags are then reset for the next
        // cycle.
        if (isOnTop) {
            if (isFromBack && !isFromLogin) {
                updateReminderStatus(isLogin);
                needUpdateReminder = false;
            }
        }
        isFromBack = false;
        isFromLogin = false;
        boolean isSessionValid = true;
        // An empty stored salt while the login module still reports a login counts as a broken
        // session. The user is logged out and the user-info and member-info fetches are skipped.
        // This local iLogin hides the field of the same name.
        if (TextUtils.isEmpty(PreferenceProvider.instance(getContext()).getSalt())) {
            ILogin iLogin = ModuleManager.getModule(ILogin.class);
            if (iLogin != null && iLogin.getIsLogin(getContext())) {
                isSessionValid = false;
                iLogin.logOut(null);
            }
        }
        if (isSessionValid) {
            if (iLogin != null)
                iLogin.getUserInfo();
            if (isLogin) {
                // Member info is requested only when the cached flag says the user is logged in.
                BindCardModel.requestMemberInfo(getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the next onResume know that the fragment is returning from another page.
        isFromBack = true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every watch this fragment registered, including ones added at runtime. A
        // recreated view registers them again through initActionObserver.
        SActionManager.getInstance().unregisterActionWatch(this);
        ReminderViewController.getInstance().removeReminderView(mMessageReminder);
    }

    @Override
    public void onDestroy() {
        // Clears the cached activity. Later code that uses mActivity, such as the toasts in the
        // kid callbacks, gets null from this point.
        mActivity = null;
        super.onDestroy();
    }

    /**
     * Factory that attaches an empty argument bundle.
     */
    public static Fragment instance() {
        Fragment fragment = new PersonalCenterFragment2();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps isOnTop equal to the inverse of the hidden state, for onResume's reminder check.
        if (!hidden) {
            isOnTop = true;
        } else {
            isOnTop = false;
        }
    }

    private void initClickListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transition is overridden after the new page starts and before this activity
                // finishes, so the back animation slides in from the left.
                Router.openUri(UrlProvider.URI_MAIN_THEATER, getActivity());
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                getActivity().finish();
            }
        });

        mMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageCenterUrl = UrlProvider.getMessageCenterUrl(mActivity);
                openUrl(messageCenterUrl, true);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_imgIcon.d_0");
            }
        });
        mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings opens without a login check.
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));

            }
        });
        mOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.openUri(UrlProvider.URI_ORDER, getActivity());
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_order.d_0");
            }
        });
        mSignLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlByPageTag("signIn", true);
            }
        });
        mRefundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlByPageTag("refund", true);
            }
        });
        mCurrencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlByPageTag("coin", true);
            }
        });
        mDistributionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlByPageTag("distribution_center", true);
            }
        });
        mInviteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), InviteActivity.class);
                // Passes whatever the invite request last returned, which is null before a
                // response or after a null one.
                intent.putExtra("activity_data", activityRespon);
                startActivity(intent);

            }
        });
        mItedralStopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the points layout on the card, this opens the points page without
                // requiring login.
                openUrlByPageTag("myPoints", false);
            }
        });
    }


    /**
     * Looks up the URL configured for a page tag and hands it to openUrl with the same login
     * requirement.
     */
    private void openUrlByPageTag(String pageName, boolean isNeedLogin) {
        String configUrl = UrlProvider.getConfigUrl(mActivity, pageName);
        openUrl(configUrl, isNeedLogin);
    }

    /**
     * Example: with isNeedLogin true and isLogin false, the login page opens and the requested URL
     * is dropped, so the user has to tap again after logging in. Only the cached flag is checked,
     * not the stored preference.
     */
    private void openUrl(String url, boolean isNeedLogin) {
        if (isNeedLogin && !isLogin) {
            openLogin();
        } else {
            Router.openUri(url, getActivity());
        }
    }

    private void addMessageReminder(ViewGroup viewGroupParent, ReminderView view) {

        // Below API 21 the one-argument, theme-less getDrawable is used, because the themed
        // overload needs API 21.
        if (Build.VERSION.SDK_INT < 21) {
            //noinspection deprecation
            view.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point));
        } else {
            view.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point, null));
        }
        // Starts hidden, sized by the reminder_point_size dimension and pinned to the parent's
        // top-right corner with 2dp margins.
        view.setVisibility(View.GONE);
        int size = getResources().getDimensionPixelSize(R.dimen.reminder_point_size);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(size, size);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int right = DisplayUtils.dip2px(mActivity, 2);
        int top = DisplayUtils.dip2px(mActivity, 2);
        rlParams.setMargins(0, top, right, 0);
        viewGroupParent.addView(view, rlParams);
    }

    /**
     * Same dot setup as addMessageReminder, but with a 25dp right margin and no top margin.
     */
    private void addCouponReminder(ViewGroup viewGroupParent, ReminderView view) {

        if (Build.VERSION.SDK_INT < 21) {
            //noinspection deprecation
            view.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point));
        } else {
            view.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point, null));
        }
        view.setVisibility(View.GONE);
        int size = getResources().getDimensionPixelSize(R.dimen.reminder_point_size);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(size, size);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int right = DisplayUtils.dip2px(mActivity, 25);
        rlParams.setMargins(0, 0, right, 0);
        viewGroupParent.addView(view, rlParams);
    }

    private void initData() {
        // Reset for every new view, so the next onResume reads the login flag again.
        isFirstOpened = true;
        presenter = new InvitePresenter();
        getInviteEntrance();
        iUser = ModuleManager.getModule(IUser.class);

    }

    /**
     * The callback stores the response even when it is null, so the invite click passes whatever
     * came back. A null response, a missing entry or a failure hides the invite image.
     */
    private void getInviteEntrance() {

        presenter.getActivityEntrance(new InvitePresenter.ActivityEntranceContract() {
            @Override
            public void onGetActivity(ActivityRespon respon) {
                activityRespon = respon;
                if (respon == null || respon.getEntry() == null) {
                    mInviteImg.setVisibility(View.GONE);
                    return;
                }
                ImageLoader.displayImage(respon.getImageUrl(), mInviteImg);
                mInviteImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onGetActivityFailed(CommonError error) {
                mInviteImg.setVisibility(View.GONE);
            }
        });
    }

    private void updateReminderStatus(boolean isLogin) {
        if (getActivity() == null) {
            return;
        }
    }


    /**
     * Does nothing when the fragment is detached, because Router needs a live activity.
     */
    private void openLogin() {
        if (getActivity() != null) {
            Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, getActivity());
        }
    }

    /**
     * Example: the first call after creation finds needUpdateReminder false, only sets it to true
     * and skips the reminder. The next call then refreshes the reminder.
     */
    private void updateView() {
        if (needUpdateReminder) {
            updateReminderStatus(isLogin);
        } else {
            needUpdateReminder = true;
        }
        // Logged out: hides invite, sign-in and distribution, shows points, and resets the card to
        // level 1. Logged in: only the invite entrance is fetched again.
        if (!isLogin) {
            mInviteImg.setVisibility(View.GONE);
            isShowPoints = true;
            mJifenLayout.setVisibility(View.VISIBLE);
            isShowSign = false;
            mSignLayout.setVisibility(View.GONE);
            showVipLevel(1);
            isDistributor = false;
            mDistributionLayout.setVisibility(View.GONE);
        } else {
            getInviteEntrance();
        }
    }

    /**
     * Parses the map in a fixed order, and the first failure stops the rest. A missing number
     * throws NumberFormatException, while a missing boolean parses as false. Example: with
     * "coupon" absent, cardType, bindAccountId and mPoints are updated, but couponCountNum and
     * every later field keep their old values, mMoney stays 0 and isChuZhi stays false, so the
     * store card shows the open prompt. The finally block redraws in every case; updateBindView
     * goes first because it may swap the card that the other two write into.
     */
    private void getAndSetUserInfo() {
        Map<String, String> map = iUser.getUserInfo();

        boolean isChuZhi = false;
        String valueCardStatus = "";
        boolean isGetValueCard = false;
        int mMoney = 0;
        try {
            cardType = map.get("cardType");
            bindAccountId = map.get("accountId");
            mPoints = Long.parseLong(map.get("points"));
            couponCountNum = Long.parseLong(map.get("coupon"));
            coinNum = Long.parseLong(map.get("coinNum"));
            isBindCard = Boolean.parseBoolean(map.get("isBindCard"));
            isShowPoints = Boolean.parseBoolean(map.get("showPoints"));
            isShowSign = Boolean.parseBoolean(map.get("showSignEntrance"));
            isShowPointsExchange = Boolean.parseBoolean(map.get("showScoreMall"));
            isGetCoupon = Boolean.parseBoolean(map.get("isGetCoupon"));
            isGetScore = Boolean.parseBoolean(map.get("isGetSCORE"));
            mVipLevel = Integer.parseInt(map.get("vipLevel"));
            isDistributor = Boolean.parseBoolean(map.get("isDistribute"));
            isGetValueCard = Boolean.parseBoolean(map.get("isGetValueCardInfo"));
            mMoney = Integer.parseInt(map.get("valueCardMoney"));
            isChuZhi = Boolean.parseBoolean(map.get("isOpenValueCard"));
            valueCardStatus = map.get("valueCardStatus");
        } catch (Exception e) {
        } finally {
            updateBindView();
            updateStoreCard(mMoney, isChuZhi, valueCardStatus, isGetValueCard);
            updateLoginInfo();
        }
    }

    private void updateKid(SActionMessage msg) {
        // The message payload must be a String org id; any other type makes the cast throw.
        final String kidId = (String) msg.argObject;
        String url = UrlProvider.getKidUrl();
        // into() binds the response to the methods annotated with the name "updateKid" on this
        // fragment.
        RequestBuilder.obtain().setUrl(url)
                .addParam("orgId", kidId)
                .into(PersonalCenterFragment2.this, "updateKid")
                .buildJsonRequest(KidRes.class).send();
    }

    /**
     * Resets the KA_ID build value first, then stores the org and kaId values read from Constants,
     * and clears both shop-id lists.
     */
    @NetworkCallback(name = "updateKid", type = ResponseType.SUCCESS)
    private void updateKidSuccess(KidRes kidRes) {
        Toast.makeText(mActivity, "已更新Kid", Toast.LENGTH_SHORT).show();
        BuildConfigUtils.resetBuildConfiValue("KA_ID", kidRes.getEntry());
        BridgeProvider provider = BridgeProvider.instance(getContext());
        provider.put("organizeId", Constants.getOidParam());
        provider.put("kaId", Constants.getKAId());
        provider.setOneHourShopIds("");
        provider.setShopIds("");
    }

    @NetworkCallback(name = "updateKid", type = ResponseType.FAILED)
    private void updateKidFaild(CommonError error) {
        // Shows a long toast on failure. No stored value changes.
        Toast.makeText(mActivity, "Kid更新失败，请知晓", Toast.LENGTH_LONG).show();
    }

    /**
     * Calls showVipLevel first, which may swap the card, so every later write lands on the current
     * card views.
     */
    private void updateBindView() {
        showVipLevel(mVipLevel);

        // The bound label is shown when a card is bound, or when the fragment is detached. With an
        // account id it uses the formatted card-number string plus ">", otherwise a fixed label.
        // Without a bound card, the go-bind button appears only for logged-in users.
        if (isBindCard || getActivity() == null) {
            mGoBindCard.setVisibility(View.GONE);
            already_bind_card.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bindAccountId)) {
                String string = String.format(getResources().getString(R.string.card_num_text), bindAccountId);
                already_bind_card.setText(string + ">");
            } else {
                already_bind_card.setText("示例会员");
            }
        } else {
            if (isLogin) {
                mGoBindCard.setVisibility(View.VISIBLE);
            } else {
                mGoBindCard.setVisibility(View.GONE);
            }

            already_bind_card.setVisibility(View.GONE);
        }

        // Counters are written as plain numbers first. The fetch checks below may replace them
        // with the placeholder.
        mJifenCount.setText("" + mPoints);
        mCouponCount.setText("" + couponCountNum);


        if (isShowPoints) {
            mJifenLayout.setVisibility(View.VISIBLE);
        } else {
            mJifenLayout.setVisibility(View.GONE);
        }
        if (isShowSign) {
            mSignLayout.setVisibility(View.VISIBLE);
        } else {
            mSignLayout.setVisibility(View.GONE);
        }
        if (isDistributor) {
            mDistributionLayout.setVisibility(View.VISIBLE);
        } else {
            mDistributionLayout.setVisibility(View.GONE);
        }
        // Showing the score section also starts a coupon fetch. The LiveData observer hides the
        // section again if the returned list is empty.
        if (isShowPointsExchange) {
            mScoreLayout.setVisibility(View.VISIBLE);
            scoreViewModel.getScoreCoupons(mShopId);
        } else {
            mScoreLayout.setVisibility(View.GONE);
        }
        String coinTips = String.format("%s 鲸币", coinNum);
        int dex = Long.compare(coinNum, 0L);
        // Logged in but points not fetched: the placeholder is shown small, and the points layout
        // is forced visible even when isShowPoints is false.
        if (!isGetScore && isLogin) {
            mJifenCount.setText(R.string.string_no_get_vip_user_info);
            TextViewUtils.setTextSize(mJifenCount, DisplayUtils.dip2px(getContext(), 10));
            mJifenLayout.setVisibility(View.VISIBLE);
        } else {
            TextViewUtils.setTextSize(mJifenCount, DisplayUtils.dip2px(getContext(), 20));
        }
        // The coupon counter follows the same rule: logged in without fetched coupons shows the
        // small placeholder, otherwise the larger size.
        if (!isGetCoupon && isLogin) {
            mCouponCount.setText(R.string.string_no_get_vip_user_info);
            TextViewUtils.setTextSize(mCouponCount, DisplayUtils.dip2px(getContext(), 10));
        } else {
            TextViewUtils.setTextSize(mCouponCount, DisplayUtils.dip2px(getContext(), 20));
        }
    }

    /**
     * Prompt style applies only when the user is logged in, allowed to buy, and not at VIP_BLUE.
     * The card swap comes first because the views changed below belong to whichever card is now in
     * place.
     */
    private void showVipLevel(int vipLevel) {
        mVipLevel = vipLevel;
        int orignStyle = mCurStyle;
        // A missing isCanBuyVip value parses as false, which keeps the normal style.
        boolean isCanBuyVip = Boolean.parseBoolean(iUser.get("isCanBuyVip"));
        if (BridgeProvider.instance(getContext()).isLogin()
                && isCanBuyVip
                && mVipLevel != IUser.VIP_BLUE) {
            mCurStyle = STYLE_PROMPT;
        } else {
            mCurStyle = STYLE_NORMAL;
        }
        setVipCardStyle(orignStyle, mCurStyle);

        // Login state comes from BridgeProvider here, not from the cached isLogin field.
        if (BridgeProvider.instance(getContext()).isLogin()) {
            mLogoIv.setVisibility(View.VISIBLE);
        } else {
            mLogoIv.setVisibility(View.GONE);
        }

        if (mVipLevel == IUser.VIP_BLUE) {
            mLogoIv.setImageResource(R.drawable.skin_usercenter_vip_blue_logo);
            // A loaded avatar is kept; only a user without one gets the level's default header
            // image.
            if (!hasUserIcon) {
                mIcon.setImageResource(R.drawable.skin_image_user_header_logo_blue);
            }
            mOrderLogoIv.setImageResource(R.drawable.skin_image_usercenter_order_vip_blue);
            mSignLogoIv.setImageResource(R.drawable.skin_image_usercenter_sign_vip_blue);
            mRefundLogoIv.setImageResource(R.drawable.skin_image_usercenter_currency_vip_blue);
            mCurrencyLogoIv.setImageResource(R.drawable.skin_image_usercenter_currency_vip_blue);
            mDistributionLogoIv.setImageResource(R.drawable.skin_image_usercenter_distribution_vip_blue);
        } else {
            mLogoIv.setImageResource(R.drawable.skin_usercenter_vip_normal_logo);
            if (!hasUserIcon) {
                mIcon.setImageResource(R.drawable.skin_image_user_header_logo_normal);
            }
            mOrderLogoIv.setImageResource(R.drawable.skin_image_usercenter_order);
            mSignLogoIv.setImageResource(R.drawable.skin_image_usercenter_sign);
            mRefundLogoIv.setImageResource(R.drawable.skin_image_usercenter_currency);
            mCurrencyLogoIv.setImageResource(R.drawable.skin_image_usercenter_currency);
            mDistributionLogoIv.setImageResource(R.drawable.skin_image_usercenter_distribution);
        }
        // In normal style, only VIP_BLUE makes the edit row clickable. In prompt style the row's
        // listener is cleared and the buy button is looked up in the new card.
        if (mCurStyle == STYLE_NORMAL) {
            if (mVipLevel == IUser.VIP_BLUE) {
                rlCard.setBackgroundResource(R.drawable.skin_usercenter_vip_card_blue_bg);
                mVipEditLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUrlByPageTag("pay_member_rights", true);
                    }
                });
            } else {
                rlCard.setBackgroundResource(R.drawable.skin_usercenter_vip_card_normal_bg);
                mVipEditLl.setOnClickListener(null);
            }
            mGotoBuyVipV = null;
        } else {

            rlCard.setBackgroundResource(R.drawable.skin_usercenter_vip_card_prumpt_bg);
            // The buy button is looked up from the root, so it must exist in the prompt card
            // layout or the next call fails on null.
            mGotoBuyVipV = mRootView.findViewById(R.id.v_usercenter_go_to_bug_vip);
            // Read fresh from IUser, and it hides the field of the same name.
            boolean isBindCard = Boolean.parseBoolean(iUser.get("isBindCard"));
            if (isBindCard) {
                mGotoBuyVipV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewPageGenerator.startNewPage(getContext(), UrlProvider.getConfigUrl("open_pay_member"));
                    }
                });
            } else {
                mGotoBuyVipV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adds needGoPayMember=true to the bind URL, so that page continues to the
                        // paid-member flow after binding.
                        String url = UrlUtils.addParams(UrlProvider.getConfigUrl("bind_member_card"), "needGoPayMember", String.valueOf(true));
                        NewPageGenerator.startNewPage(getContext(), url);
                    }
                });
            }

            mVipEditLl.setOnClickListener(null);
        }


    }

    private void updateStoreCard(int mMoney, boolean isChuZhi, String valueCardStatus, boolean isGetValueCard) {
        // Login state is read once and captured by both listeners, so a tap uses the state from
        // the time of this call, not the time of the tap.
        final boolean isLogin = BridgeProvider.instance(getContext()).isLogin();
        if (isChuZhi) {
            mAlreadyRealName.setVisibility(View.GONE);
            // Only the "ONLINE" status shows a balance. Any other status, including null, shows
            // the frozen status text.
            if (TextUtils.equals(valueCardStatus, "ONLINE")) {
                if (mMoney <= 0) {
                    chuzhi_money_text.setText("0");
                    moneySymbol.setVisibility(View.GONE);
                } else {
                    // The amount is in hundredths and is divided as a float. Example: 1234 gives
                    // "12.34", 1250 gives "12.5" and 100 gives "1.0".
                    chuzhi_money_text.setText(mMoney / 100.0f + "");
                    moneySymbol.setVisibility(View.VISIBLE);
                }
                chuzhi_money_text.setVisibility(View.VISIBLE);
                chuzhi_status_text.setVisibility(View.GONE);

            } else {
                chuzhi_status_text.setVisibility(View.VISIBLE);
                chuzhi_money_text.setVisibility(View.GONE);
                moneySymbol.setVisibility(View.GONE);
                chuzhi_status_text.setText("已冻结");
            }
            chuzhiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin) {
                        openUrlByPageTag("topup", true);
                    } else {
                        Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, getContext());
                    }
                }
            });
        } else {
            mAlreadyRealName.setVisibility(View.GONE);
            chuzhi_status_text.setText("去开通");
            chuzhi_status_text.setVisibility(View.VISIBLE);
            chuzhi_money_text.setVisibility(View.GONE);
            moneySymbol.setVisibility(View.GONE);
            chuzhiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin) {
                        // The watch is registered on each tap before leaving the page. A bound
                        // user goes to certification and an unbound user goes to card binding.
                        actionManager.registerActionWatch(PersonalCenterFragment2.this, "go_pay_confirm_agreement");
                        if (isBindCard) {
                            String configUrl = UrlProvider.getConfigUrl(mActivity, "account_certify");
                            String newUrl = configUrl + "?entry=3";
                            openUrl(newUrl, true);
                        } else {
                            NewPageGenerator.startNewPage(getContext(), UrlProvider.getConfigUrl("bind_member_card"));
                        }

                    } else {
                        Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, getContext());
                    }

                }
            });
        }
        // Logged in but card info not fetched: the placeholder replaces whichever balance or
        // status was chosen above.
        if (!isGetValueCard && isLogin) {
            chuzhi_money_text.setText(R.string.string_no_get_vip_user_info);
            TextViewUtils.setTextSize(chuzhi_money_text, DisplayUtils.dip2px(getContext(), 10));
            chuzhi_status_text.setVisibility(View.GONE);
            chuzhi_money_text.setVisibility(View.VISIBLE);
        } else {
            TextViewUtils.setTextSize(chuzhi_money_text, DisplayUtils.dip2px(getContext(), 20));
        }

    }

    private void updateLoginInfo() {
        // Re-syncs the cached login flag from BridgeProvider. openUrl then relies on this value.
        isLogin = BridgeProvider.instance(getContext()).isLogin();

        if (isLogin) {
            String nickName = iUser.get("userNick");
            String phoneStr = iUser.get("userMobile");
            String avatar = iUser.get("userAvatar");
            boolean userIsSetPwd = Boolean.parseBoolean(iUser.get("isSetPwd"));
            mGotoLogin.setVisibility(View.GONE);
            mInfoEdit.setVisibility(View.VISIBLE);
            // Falls back to the phone number when there is no nickname.
            if (TextUtils.isEmpty(nickName)) {
                mInfoEdit.setText(phoneStr);
            } else {
                mInfoEdit.setText(nickName);
            }
            // An empty avatar leaves the current icon, which showVipLevel has already set to the
            // level default.
            if (!TextUtils.isEmpty(avatar)) {
                loadUserIcon(null, avatar);
            }
            if (userIsSetPwd || isTipsClicked) {
                setSetPwdTipsVisibility(View.GONE);
            } else {
                setSetPwdTipsVisibility(View.VISIBLE);
            }

            // Stores whether a password is set and records the phone number for tracing. Logged
            // out, the trace gets an empty phone.
            PreferenceProvider.instance(getActivity()).setIsSetPwd(userIsSetPwd);
            TraceBuilder builder = TraceBuilder.obtain();
            builder.phone(phoneStr);
            AppTraceTool.build(builder);
        } else {
            // Logged out: resets the card to the login button with zero counters and hides binding
            // and stored-value details.
            mIcon.setImageResource(R.drawable.icon_personal_user_icon);
            mAlreadyRealName.setVisibility(View.GONE);
            already_bind_card.setVisibility(View.GONE);
            mGoBindCard.setVisibility(View.GONE);
            mInfoEdit.setVisibility(View.GONE);
            mGotoLogin.setVisibility(View.VISIBLE);
            setSetPwdTipsVisibility(View.GONE);
            chuzhi_status_text.setVisibility(View.GONE);
            chuzhi_money_text.setVisibility(View.VISIBLE);
            moneySymbol.setVisibility(View.GONE);
            chuzhi_money_text.setText("0");
            mJifenCount.setText("0");
            mCouponCount.setText("0");

            TraceBuilder builder = TraceBuilder.obtain();
            builder.phone("");
            AppTraceTool.build(builder);
        }
    }

    /**
     * saltPath is ignored. With an empty icon, VIP_BLUE or level 1 get a default header image, any
     * other level keeps the current image, and hasUserIcon becomes false.
     */
    private void loadUserIcon(String saltPath, String icon) {
        if (!TextUtils.isEmpty(icon)) {
            ImageLoader.displayImage(icon, mIcon);
            hasUserIcon = true;
        } else {
            if (mVipLevel == IUser.VIP_BLUE) {
                mIcon.setImageResource(R.drawable.skin_image_user_header_logo_blue);
            } else if (mVipLevel == 1) {
                mIcon.setImageResource(R.drawable.skin_image_user_header_logo_normal);
            }
            hasUserIcon = false;
        }
    }

    private void setSetPwdTipsVisibility(int visibility) {
    }

    public void setAppUpdateVisible(boolean visible) {
    }


    /**
     * Dispatches by exact action string. Actions with no branch here are ignored.
     */
    @Override
    public void onTrigger(String action, final SActionMessage msg) {
        if (TextUtils.equals(action, "action_refresh_setting_point")) {
            // no-op for this action
        } else if (TextUtils.equals(action, "action_userInfo_change")) {
            getAndSetUserInfo();
        } else if (TextUtils.equals("login_status_changed", action)) {
            // Boolean.valueOf gives true only for "true" in any letter case; anything else, null
            // included, counts as logged out. updateView then relies on this flag rather than
            // reading it again.
            isLogin = Boolean.valueOf(msg.msg);
            scoreViewModel.getScoreCoupons(mShopId);
            updateView();

        } else if (TextUtils.equals("action_allow_logout", action)) {
            // Marks the next resume as coming from login, and registers for the logout result
            // before logOut runs so that reply can be caught.
            isFromLogin = true;
            SActionManager.getInstance().registerActionWatch(this, "logout_msg");
            if (iLogin != null)
                iLogin.logOut("");
        } else if (TextUtils.equals("logout_msg", action)) {

            // A what of 0 shows the message as a success toast; any other value shows it as an
            // error toast.
            if (msg.what == 0) {
                ToastUtils.show(getActivity(), ToastUtils.SUCCESS, msg.msg);
            } else {
                ToastUtils.show(getActivity(), ToastUtils.ERROR, msg.msg);
            }

        }  else if (TextUtils.equals("update_kid", action)){
            updateKid(msg);
        }
    }
}
