/*
 * Hosts the main theater screen: a TheaterFragment fills the content area, and a sliding panel
 * shows the user's account summary (avatar, name, level, coupons, points, stored-value card
 * balance and cart count) with links to member pages, orders, cart, after-sale and feedback.
 * onCreate wires the views and then fills the panel from the IUser module's user-info map. An
 * "action_userInfo_change" event refills the panel through onTrigger, and a CartObserver
 * registered with CartManager feeds the cart badge. Long-pressing the member entry, once audio
 * permission is granted and the panel freezes, opens a speech overlay run by SpeechCommand, and
 * the panel's freeze state later ends, cancels or dismisses it. Launch intents marked as coming
 * from HTML or push open their target page right away.
 */
package com.raldavik.sjlh.theater;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.IPay;
import com.raldavik.runtime.IUser;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.OneApplication;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.BaseFragmentActivity;
import com.raldavik.sjlh.app.main.module.glue.WebActionManager;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.utils.PermissionUtils;
import com.raldavik.sjlh.theater.controller.SpeechCommand;
import com.raldavik.sjlh.theater.fragment.TheaterFragment;
import com.raldavik.sjlh.theater.viewmodel.TheaterViewModel;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.UrlUtils;
import com.raldavik.widget.view.PanelListLayout;

import java.util.List;
import java.util.Map;

/**
 * Implements WebActionManager.WebActionWatcher so that a "shopcart" action from web pages reaches
 * watch(). It also overrides onTrigger for SActionManager events, which connectToBindCard
 * registers for.
 */
public class Theater extends BaseFragmentActivity implements WebActionManager.WebActionWatcher {


    /**
     * Assigned only on a fresh start, because setupScreen returns before this assignment when the
     * activity is recreated.
     */
    private FragmentManager mFragmentManager;

    /**
     * Launch-source flags read from the intent in getIntentInfo. When both are true, only the HTML
     * path is taken.
     */
    private boolean mIsFromHtml = false;

    private boolean mIsFromPush = false;


    private String mFromHtmlUrl = null;


    private String mFromPushUrl = null;

    /**
     * Sliding panel. Its freeze state drives the speech session, and vipShow sets its magic number
     * depending on whether the VIP entry is shown.
     */
    private PanelListLayout mPanelListLayout;

    private View mViewLHCart;

    /**
     * Open-VIP entry. vipShow makes it visible only when the user is logged in, the level is not
     * VIP_BLUE and the user info allows buying VIP.
     */
    private ViewGroup mOpenVipLl;

    private View mViewGoLogin;

    private ImageView mImageUserIcon;
    private TextView mTVUserName;
    private TextView mTVScore;


    private TextView mLHCardAmount;
    private TextView mTVCoupon;
    private View mViewCouponContainer;

    /**
     * Shows the level name, or the speaking label while the speech overlay is open.
     */
    private TextView mTVLHButton;

    private View mViewLHMemberGoPay;

    private ViewGroup mRlAdterSale;

    private View mViewPanelLhMember;

    private TextView mTvGoodsCount;

    private View mViewPanelMyOrders;

    private View mViewPanelMyCart;

    private View mViewPanelFeedback;

    private View mViewLHCartContainer;

    private View mViewScoreContainer;

    private View mRlBubble;

    private ViewGroup mSpeechContainer;

    private SpeechCommand mSpeechCommand;
    private IUser mUserModel;
    private CartObserver mCartObserver;

    /**
     * Last level name shown. dismissSpeechLayout restores the button text from it, and it falls
     * back to the default when the map's value is empty or the user is logged out.
     */
    private String levelName = "联华会员";
    /**
     * Flags parsed from the user-info map's string values. Boolean.parseBoolean turns anything but
     * "true" (in any case), including null, into false. isBindCard and isIdentify are read when
     * the after-sale and card rows are clicked, so a click sees the values from the latest bind.
     */
    private boolean isGetCoupon = false;
    private boolean isGetScore = false;
    private boolean isIdentify = false;
    private boolean isBindCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the base activity is being
        // created.
        OneApplication.isAlreadyLauchMain = true;
        super.onCreate(savedInstanceState);
        DisplayUtils.setStatusBarBgColor(this, 0x333333);
        setContentView(R.layout.activity_theater);
        permeateStateBar();
        doubleBackApp();
        // May start a separate page from the intent before this screen's fragment and views exist.
        // The launched page opens on top of this activity.
        getIntentInfo();
        downloadIdentify();
        // On recreation this opens the welcome route and adds no fragment. The steps after it
        // still run.
        setupScreen(savedInstanceState);
        setupLiveData();
        // Must come before the binding calls below, which write into the views it finds.
        setupViews();
        // Must come before bindUserInfo, which reads mUserModel set here.
        connectToBindCard();
        bindUserInfo();
        // Runs after bindUserInfo, so its result is what the card row shows until the next
        // user-info change. Logged in, it shows the not-fetched label and returns. Logged out, it
        // takes the open, ONLINE, zero-amount path, so it shows "0" with a top-up click.
        bindLHCardInfo(0, true, "ONLINE",false);
        // Asks the login module for user info. It is skipped when no ILogin module is registered.
        setupLoginStatus();
    }

    /**
     * Asks the pay module to initialise its license, with this activity as context.
     */
    private void downloadIdentify() {
        IPay iPay = ModuleManager.getModule(IPay.class);
        iPay.initLicense(this);
    }

    private void setupLoginStatus() {
        ILogin iLogin = ModuleManager.getModule(ILogin.class);
        if (iLogin != null) {
            iLogin.getUserInfo();
        }
    }

    /**
     * Reads the IUser user-info map, whose values are cast to String. It returns early without
     * touching the views when there is no map. The logged-in and logged-out branches set different
     * views. Both then parse the coupon, score, value-card and identity flags and rebind the card
     * row.
     */
    private void bindUserInfo() {
        final Map userInfo = (Map) mUserModel.getUserInfo();
        if (userInfo == null) {
            return;
        }
        isBindCard = Boolean.parseBoolean((String) userInfo.get("isBindCard"));
        boolean isShowVipEntrance = Boolean.parseBoolean((String) userInfo.get("isCanBuyVip"));
        boolean isLogin = BridgeProvider.instance(this).isLogin();
        mViewGoLogin.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        mTVUserName.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        // Decides whether vipShow may replace the icon with a level logo. It is false when an
        // avatar URL was given, so the loaded avatar is kept.
        final boolean hasAvatar;
        if (isLogin) {
            String avatar = (String)userInfo.get("userAvatar");
            if(!TextUtils.isEmpty(avatar)){
                ImageLoader.displayImage(avatar,mImageUserIcon);
                hasAvatar = true;
            }else{
                hasAvatar = false;
            }
            mTVUserName.setText((CharSequence) userInfo.get("userNick"));
            mTVCoupon.setText((CharSequence) userInfo.get("coupon"));
            mTVScore.setText((CharSequence) userInfo.get("points"));
            String showPoints = (String) userInfo.get("showPoints");
            // The points row is shown only when "showPoints" is exactly "true"; null or any other
            // text hides it.
            mViewScoreContainer.setVisibility(TextUtils.equals(showPoints, "true") ? View.VISIBLE : View.GONE);
            // Reads the map under the key as spelled. An empty or missing value falls back to the
            // default level name on the next line.
            levelName = (String) userInfo.get("leavelName");
            levelName = TextUtils.isEmpty(levelName) ? "联华会员" : levelName;
            mTVLHButton.setText(levelName);
            String isOpenAfterSale = (String) userInfo.get("isOpenAfterSale");
            if (!TextUtils.isEmpty(isOpenAfterSale) && isOpenAfterSale.equals("true")) {
                mRlAdterSale.setVisibility(View.VISIBLE);
                // Decides the target when clicked, reading the fields at that moment. If no card
                // is bound, it opens the bind-card page with fromOpenCard and requireLogin. If a
                // card is bound but the user is not identified, it opens the certification page.
                // Otherwise it opens urlAfterSale from the map captured in this bind.
                mRlAdterSale.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isBindCard) {
                            String uri = UrlProvider
                                    .appendUrlParam("usercenter/bindcard?fromOpenCard=true", "requireLogin", "true");
                            NewPageGenerator.startNativePage(Theater.this,uri);
                        } else if (!isIdentify) {
                            NewPageGenerator.startNewPage(Theater.this,
                                    UrlProvider.getConfigUrl("account_certify"));
                        } else {
                            String urlAfterSale = (String) userInfo.get("urlAfterSale");
                            NewPageGenerator.startNewPage(Theater.this,urlAfterSale);
                        }

                    }
                });
            } else {
                mRlAdterSale.setVisibility(View.GONE);
            }

            // A missing or non-numeric vipLevel throws inside this try and is ignored. In that
            // case vipShow is skipped, and the previous skin and VIP entry stay as they were.
            try {
                int vipLevel = Integer.parseInt((String) userInfo.get("vipLevel"));
                vipShow(vipLevel, !hasAvatar, isShowVipEntrance);
            } catch (Exception e) {

            }
        } else {
            // Logged-out path. It resets the card row, coupon, score and avatar to zero or default
            // values, although the card row is bound again at the end of this method.
            bindLHCardInfo(0, true, "ONLINE",true);
            mTVCoupon.setText("0");
            mTVScore.setText("0");
            mRlAdterSale.setVisibility(View.GONE);
            // Level 1 with no VIP entrance. Because the user is logged out, vipShow hides the
            // open-VIP entry whatever the level.
            vipShow(1, true, false);
            mImageUserIcon.setImageResource(R.drawable.icon_theater_user_icon);
            levelName = "联华会员";
            mTVLHButton.setText(levelName);
        }

        // When the user is logged in but the coupon count was not fetched, the not-fetched string
        // replaces the count set earlier.
        isGetCoupon = Boolean.parseBoolean((String) userInfo.get("isGetCoupon"));
        if (!isGetCoupon && isLogin) {
            mTVCoupon.setText(R.string.string_no_get_vip_user_info);
        }
        isGetScore = Boolean.parseBoolean((String) userInfo.get("isGetSCORE"));
        if (!isGetScore && isLogin) {
            mTVScore.setText(R.string.string_no_get_vip_user_info);

        }
        // Amount is in hundredths; bindLHCardInfo divides it by 100 for display.
        int valueCardMoney = Integer.parseInt((String) userInfo.get("valueCardMoney"));
        boolean isOpenValueCard = Boolean.parseBoolean((String) userInfo.get("isOpenValueCard"));
        String valueCardStatus = (String) userInfo.get("valueCardStatus");
        boolean isGetValueCardInfo = Boolean.parseBoolean((String) userInfo.get("isGetValueCardInfo"));
        // Parsed after the after-sale listener is attached, but that listener reads the field only
        // when clicked, so it sees this value.
        isIdentify = Boolean.parseBoolean((String) userInfo.get("nameIdentify"));
        bindLHCardInfo(valueCardMoney, isOpenValueCard, valueCardStatus , isGetValueCardInfo);
    }

    /**
     * VIP_BLUE gets the blue skin, and any other value gets the normal one. updateAvatar is false
     * when a user avatar was loaded, so the level logo never replaces it.
     */
    private void vipShow(int vipLevel, boolean updateAvatar, boolean isShowVipEntrance) {
        // updateAvatar is true when no avatar was loaded, or when the user is logged out.
        if (vipLevel == IUser.VIP_BLUE) {
            mViewLHCart.setBackgroundResource(R.drawable.bg_panel_blue_member_card);
            mViewPanelLhMember.setBackgroundResource(R.drawable.bg_panel_bable_blue);
            if (updateAvatar) {
                mImageUserIcon.setImageResource(R.drawable.skin_image_user_header_logo_blue);
            }
        } else {
            mViewLHCart.setBackgroundResource(R.drawable.bg_panel_member_card);
            mViewPanelLhMember.setBackgroundResource(R.drawable.bg_panel_bable_normal);
            if (updateAvatar) {
                mImageUserIcon.setImageResource(R.drawable.skin_image_user_header_logo_normal);
            }
        }
        // Login is queried again here rather than passed in. Only the logged-in, non-VIP_BLUE,
        // VIP-allowed case gives the panel the qb_px_220 dimension; every other case gives
        // qb_px_170.
        boolean isLogin = BridgeProvider.instance(this).isLogin();
        if (!isLogin) {
            mPanelListLayout.setMagicNumber((int) getResources().getDimension(com.raldavik.widget.R.dimen.qb_px_170));
            //未登陆则隐藏开通VIP
            mOpenVipLl.setVisibility(View.GONE);
        } else {
            if (vipLevel == IUser.VIP_BLUE) {
                mOpenVipLl.setVisibility(View.GONE);
                mOpenVipLl.setOnClickListener(null);
                mPanelListLayout.setMagicNumber((int) getResources().getDimension(com.raldavik.widget.R.dimen.qb_px_170));
            } else if (isShowVipEntrance) {
                mOpenVipLl.setVisibility(View.VISIBLE);
                mPanelListLayout.setMagicNumber((int) getResources().getDimension(com.raldavik.widget.R.dimen.qb_px_220));

                // The bind state for the click target is taken from mUserModel at bind time, not
                // from the isBindCard field. A bound card goes straight to the pay-member page; an
                // unbound one goes to card binding with needGoPayMember=true.
                boolean isBindCard = Boolean.parseBoolean(mUserModel.get("isBindCard"));
                if (isBindCard) {
                    mOpenVipLl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String url = UrlProvider.getConfigUrl("open_pay_member");
                            NewPageGenerator.startNewPage(Theater.this,url);
                        }
                    });
                } else {
                    mOpenVipLl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String url = UrlProvider.getConfigUrl("bind_member_card");
                            String result = UrlUtils.addParams(url, "needGoPayMember", String.valueOf(true));
                            NewPageGenerator.startNewPage(Theater.this,result);
                        }
                    });
                }
            } else {
                mOpenVipLl.setVisibility(View.GONE);
                mOpenVipLl.setOnClickListener(null);
                mPanelListLayout.setMagicNumber((int) getResources().getDimension(com.raldavik.widget.R.dimen.qb_px_170));
            }
        }

    }

    /**
     * Sets the stored-value card text and its click target. Logged in without fetched card info,
     * it shows the not-fetched label and leaves the previous click listener in place. An open
     * ONLINE card shows its amount, and an open card in any other status shows a frozen label;
     * both top up on click. A card that is not open shows the go-open label when logged in, or "0"
     * when logged out.
     */
    private void bindLHCardInfo(final int amount, boolean isOpenValueCard, String valueCardStatus , boolean isGetValueCardInfo) {


        // Captured as final for the listener below. A click therefore uses the login state at bind
        // time, while isBindCard is read from the field at click time.
        final boolean isLogin = BridgeProvider.instance(this).isLogin();

        if (!isGetValueCardInfo && isLogin) {//是否获取到到储值卡状态
            //没有获取到
            mLHCardAmount.setText(R.string.string_no_get_vip_user_info);
            return;

        }
        String showAmount;
        if (isOpenValueCard) {//储值卡是否开通
            //开通储值卡
            if (TextUtils.equals(valueCardStatus, "ONLINE")) {//如果是有效期
                if (amount <= 0) {
                    showAmount = "0";
                } else {
                    // Amount in hundredths shown as a float: 1234 gives 12.34, so "12.34"; 100
                    // gives "1.0"; 5 gives "0.05". Zero or negative amounts show "0".
                    showAmount = amount / 100.f + "";
                }
            } else {
                //储值卡状态不为有效期
                showAmount = "已冻结";
            }
            // The top-up page is opened with requireLogin=true appended to the configured "topup"
            // URL.
            mViewLHCartContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //跳转到储值卡充值
                    IConfig iConfig = ModuleManager.getModule(IConfig.class);
                    String topup = iConfig.getConfigUrl("topup");
                    topup = UrlProvider.appendUrlParam(topup, "requireLogin", "true");
                    NewPageGenerator.startNewPage(Theater.this,topup);
                }
            });
        } else {//储值卡没有开通
            showAmount = isLogin ? "去开通" : "0";
            //没有开通储值卡
            mViewLHCartContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A bound card leads to certification with entry=3. Logged in without a card
                    // leads to card binding. Logged out leads to captcha login.
                    if (isBindCard && isLogin) {
                        //登录，已经绑卡但是没有开通储值卡，去开通储值卡
                        String authpageurl = UrlProvider.getConfigUrl(Theater.this, "account_certify");
                        authpageurl = UrlProvider.appendUrlParam(authpageurl, "entry", "3");
                        String url = UrlProvider.appendUrlParam(authpageurl, "requireLogin", "true");

                        NewPageGenerator.startNewPage(Theater.this,url);
                    } else if (isLogin) {
                        //登录，但是没有绑卡，跳到开卡页面
                        String url = UrlProvider.getConfigUrl("bind_member_card");
                        String result = UrlUtils.addParams(url, "needGoPayMember", String.valueOf(true));
                        NewPageGenerator.startNewPage(Theater.this,result);
                    } else {
                        //没有登录 跳转到登录界面
                        Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, Theater.this);
                    }
                }
            });

        }

        mLHCardAmount.setText(showAmount);
    }

    private void connectToBindCard() {
        // Subscribes this activity to user-info change events, which onTrigger handles by
        // rebinding. onDestroy unsubscribes.
        SActionManager.getInstance().registerActionWatch(this, "action_userInfo_change");
        mUserModel = ModuleManager.getModule(IUser.class);
    }


    /**
     * Finds every panel view and attaches its click target. Most targets are config URLs with
     * requireLogin=true, or Router URIs. It also builds the speech overlay, then registers the
     * web-action and cart watchers and pushes the first cart count.
     */
    private void setupViews() {
        mPanelListLayout = (PanelListLayout) findViewById(R.id.panel_list);
        // Maps panel freeze states to the speech session: FINISH ends recognition, CANCELING tells
        // the command the user is cancelling, and CANCEL hides the overlay and cancels
        // recognition.
        mPanelListLayout.setFreezeStateListener(new PanelListLayout.FreezeStateListener() {
            @Override
            public void onStateChanged(PanelListLayout.FreezeState state) {
                if (state == PanelListLayout.FreezeState.FINISH) {
                    mSpeechCommand.endSpeech();
                } else if (state == PanelListLayout.FreezeState.CANCELING) {
                    mSpeechCommand.cancelingSpeech();
                } else if (state == PanelListLayout.FreezeState.CANCEL) {
                    //取消
                    dismissSpeechLayout();
                    mSpeechCommand.cancelSpeech();
                }
            }
        });
        mOpenVipLl = (ViewGroup) findViewById(R.id.ll_theater_panel_open_vip);
        mViewGoLogin = findViewById(R.id.theater_go_login);
        mImageUserIcon = (ImageView) findViewById(R.id.theater_user_icon);
        //跳转到个人信息中心
        mImageUserIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IConfig config = ModuleManager.getModule(IConfig.class);
                String url = config.getConfigUrl("userInfo");
                String result = UrlProvider.appendUrlParam(url, "requireLogin", "true");
                NewPageGenerator.startNewPage(Theater.this,result);
            }
        });
        mTVUserName = (TextView) findViewById(R.id.theater_user_name);
        mTVUserName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IConfig config = ModuleManager.getModule(IConfig.class);
                String url = config.getConfigUrl("userInfo");
                String result = UrlProvider.appendUrlParam(url, "requireLogin", "true");
                NewPageGenerator.startNewPage(Theater.this,result);
            }
        });
        mViewGoLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            //去登录
                Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, Theater.this);
            }
        });
        mViewLHCart = findViewById(R.id.theater_panel_usercenter);
        //跳到会员中心
        mViewLHCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.URI_PERSONAL_CENTER, Theater.this);
            }
        });
        mViewLHMemberGoPay = findViewById(R.id.theater_panel_go_pay);
        mViewLHMemberGoPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转到会员码
                IConfig iConfig = ModuleManager.getModule(IConfig.class);
                String memberCode = iConfig.getConfigUrl("member_barcode");
                memberCode = UrlProvider.appendUrlParam(memberCode, "requireLogin", "true");
                NewPageGenerator.startNewPage(Theater.this,memberCode);
            }
        });
        mViewCouponContainer = findViewById(R.id.theater_panel_my_coupon_container);
        mViewCouponContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转到优惠券
                BridgeProvider.instance(Theater.this).isLogin();
                IConfig config = ModuleManager.getModule(IConfig.class);
                String userCoupons = config.getConfigUrl("userCoupons");
                userCoupons = UrlProvider.appendUrlParam(userCoupons, "requireLogin", "true");
                NewPageGenerator.startNewPage(Theater.this,userCoupons);
            }
        });
        mViewScoreContainer = findViewById(R.id.theater_panel_my_score_container);
        mViewScoreContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转到积分
                IConfig config = ModuleManager.getModule(IConfig.class);
                String myPoints = config.getConfigUrl("myPoints");
                myPoints = UrlProvider.appendUrlParam(myPoints, "requireLogin", "true");
                NewPageGenerator.startNewPage(Theater.this,myPoints);

            }
        });
        mViewLHCartContainer = findViewById(R.id.theater_panel_my_amount_container);

        //vip状态
        mTVLHButton = (TextView) findViewById(R.id.theater_panel_lh_button);
        //优惠券
        mTVCoupon = (TextView) findViewById(R.id.theater_panel_my_coupon);
        //积分
        mTVScore = (TextView) findViewById(R.id.theater_panel_my_score);
        //余额
        mLHCardAmount = (TextView) findViewById(R.id.theater_panel_my_amount);
        mViewPanelLhMember = findViewById(R.id.theater_panel_lh_member);
        mTvGoodsCount = (TextView) findViewById(R.id.tv_theater_panel_goods_num);
        mRlBubble = findViewById(R.id.rl_panel_bubble);
        // Holds only the count TextView, which update() shows, hides and fills.
        mCartObserver = new CartObserver(mTvGoodsCount);
        mViewPanelLhMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.openUri(UrlProvider.URI_PERSONAL_CENTER, Theater.this);
            }
        });
        mViewPanelLhMember.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Without permission, the press is not consumed and a request is shown, so the
                // user has to long-press again after granting it.
                if (!hasAudioPermission()) {
                    return false;
                }
                // The overlay opens only when the panel reports that it actually froze. The press
                // is consumed either way once permission exists.
                boolean isFrozen = mPanelListLayout.setFreezeOn(true);
                if (isFrozen) {
                    showSpeechLayout();
                }
                return true;
            }
        });
        mViewPanelMyOrders = findViewById(R.id.theater_panel_my_order);
        mViewPanelMyOrders.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.URI_ORDER, Theater.this);
            }
        });
        mViewPanelMyCart = findViewById(R.id.theater_panel_my_cart);
        mViewPanelMyCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.getConfigUrl("trade"), Theater.this);
            }
        });
        mRlAdterSale = (ViewGroup) findViewById(R.id.rl_panel_aftersale);
        mViewPanelFeedback = findViewById(R.id.theater_panel_feedback);
        mViewPanelFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.URI_FEEDBACK, Theater.this);
            }
        });
        mSpeechContainer = (ViewGroup) findViewById(R.id.speech_layout_container);
        mSpeechCommand = new SpeechCommand(this);
        // When the command reports SHOULD_CLOSE, the overlay is hidden and recognition is ended.
        // Other statuses are ignored here.
        mSpeechCommand.setSpeechStatusChangeListener(new SpeechCommand.OnSpeechStatusChangeListener() {
            @Override
            public void onSpeechStatusChange(SpeechCommand.Status status, String result) {
                if (status == SpeechCommand.Status.SHOULD_CLOSE) {
                    dismissSpeechLayout();
                    mSpeechCommand.endSpeech();
                }

            }
        });
        View speechContentView = mSpeechCommand.getContentView();
        // The command's own view is placed in the container that showSpeechLayout and
        // dismissSpeechLayout show and hide.
        mSpeechContainer.addView(speechContentView);
        WebActionManager.getInstance().registerActionWatch(this);
        // Registered here and again in every onResume; onDestroy clears the manager.
        CartManager.getInstance(this).registerCartObserver(mCartObserver);
        CartManager.getInstance(this).updateCartShow();
    }


    /**
     * If the panel has no background, a color is set first so there is a drawable whose alpha can
     * be changed. Alpha is then raised to 255, undoing the 0 set by dismissSpeechLayout. The
     * member button shows the speaking label until dismissal restores levelName.
     */
    private void showSpeechLayout() {
        Drawable panelBackground = mPanelListLayout.getBackground();
        if (panelBackground == null) {
            mPanelListLayout.setBackgroundColor(Color.parseColor("#99000000"));
            panelBackground = mPanelListLayout.getBackground();
        }
        panelBackground.setAlpha(255);
        mPanelListLayout.setKeepBackground(true);
        mViewPanelLhMember.setSelected(true);
        mTVLHButton.setText("正在说话...");
        mSpeechContainer.setVisibility(View.VISIBLE);
        mSpeechCommand.startSpeech();
    }

    /**
     * Reverses showSpeechLayout: the background alpha goes to 0, background keeping is turned off,
     * the button deselects, the level name returns and the overlay hides. Recognition is stopped
     * separately by the callers.
     */
    private void dismissSpeechLayout() {
        Drawable panelBackground = mPanelListLayout.getBackground();
        if (panelBackground != null) {
            panelBackground.setAlpha(0);
        }
        mPanelListLayout.setKeepBackground(false);
        mViewPanelLhMember.setSelected(false);
        mTVLHButton.setText(levelName);
        mSpeechContainer.setVisibility(View.GONE);
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it starts a permission
     * request and returns false without waiting for the answer.
     */
    private boolean hasAudioPermission() {
        if (!PermissionUtils.checkPermission(Manifest.permission.RECORD_AUDIO, this)) {
            PermissionUtils.requestPermissions(Manifest.permission.RECORD_AUDIO, this);
            return false;
        }
        return true;
    }


    /**
     * Obtains the TheaterViewModel scoped to this activity. Such a ViewModel survives
     * configuration changes.
     */
    private void setupLiveData() {
        TheaterViewModel viewModel =
                ViewModelProviders.of(this).get(TheaterViewModel.class);
    }

    /**
     * After process or activity recreation, it routes to the welcome page and returns, so no
     * fragment is added. On a fresh start, it adds a new TheaterFragment.
     */
    private void setupScreen(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            //被回收后重建时直接打开欢迎页
            Router.openUri("host/welcome", this);
            return;
        }
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        TheaterFragment theaterFragment = null;
        if (savedInstanceState != null) {
            List<Fragment> list = mFragmentManager.getFragments();
            // 选择最后添加的TheaterFragment
            for (int i = 0; list != null && i < list.size(); i++) {
                Fragment fragment = list.get(i);
                if (fragment instanceof TheaterFragment) {
                    theaterFragment = (TheaterFragment) fragment;
                }
            }
        }

        if (theaterFragment == null) {
            // create
            theaterFragment = TheaterFragment.instance();
            ft.add(R.id.content, theaterFragment);
            // Committed synchronously and allowing state loss, so the fragment is attached before
            // onCreate continues.
            ft.commitNowAllowingStateLoss();
        }
    }

    /**
     * An HTML launch takes priority over a push launch. A push URL first goes through the redirect
     * lookup. In both cases the page is opened and the trace call made only when the URL is
     * non-empty.
     */
    private void getIntentInfo() {
        Intent intent = getIntent();
        mIsFromHtml = intent.getBooleanExtra("is_from_html", false);
        mIsFromPush = intent.getBooleanExtra("is_from_push", false);
        if (mIsFromHtml) {
            mFromHtmlUrl = intent.getStringExtra("from_html_url");
            if (!TextUtils.isEmpty(mFromHtmlUrl)) {
                NewPageGenerator.startNewPage(this,mFromHtmlUrl);
                AppTraceTool.calledFromHtml(mFromHtmlUrl);
            }
        } else if (mIsFromPush) {
            mFromPushUrl = intent.getStringExtra("from_push_url");
            mFromPushUrl = UrlProvider.getUrlIfNeedRedirect(mFromPushUrl);
            if (!TextUtils.isEmpty(mFromPushUrl)) {
                NewPageGenerator.startNewPage(this,mFromPushUrl);
                AppTraceTool.calledFromPush(mFromPushUrl);
            }
        }
    }

    @Override
    public String getReferrerId() {
        // Identifies this screen as the theater page for pages opened from it.
        return UrlProvider.getTheaterPage();
    }

    @Override
    public void onBackPressed() {
        // If the speech overlay is open, it is also closed and recognition is ended.
        super.onBackPressed();
        if (mSpeechContainer.getVisibility() == View.VISIBLE) {
            dismissSpeechLayout();
            mSpeechCommand.endSpeech();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the cart observer again on each resume.
        CartManager.getInstance(this).registerCartObserver(mCartObserver);
        if (BridgeProvider.instance(this).isLogin()) {
            // Refreshes user info only when logged in. The result comes back through the user-info
            // change event, which rebinds the panel.
            ModuleManager.getModule(IUser.class).getLastUserInfo();
        }
        // Lets the user module decide whether to show the buy-VIP prompt on each resume.
        mUserModel.tryShowBuyVipPrompt(this);
    }

    @Override
    protected void onDestroy() {
        // Removes both action watchers, releases the speech command and clears the cart manager's
        // state.
        super.onDestroy();
        SActionManager.getInstance().unregisterActionWatch(this);
        mSpeechCommand.destroy();
        WebActionManager.getInstance().unregisterActionWatch(this);
        CartManager.getInstance(this).clear();

    }

    @Override
    public void onTrigger(String action, SActionMessage actionMessage) {
        // A user-info change rebinds the whole panel; every other action is passed to the base
        // activity.
        switch (action) {
            case "action_userInfo_change":
                bindUserInfo();
                break;
            default:
                super.onTrigger(action, actionMessage);
                break;
        }
    }

    @Override
    public void watch(String action) {
        // Only the "shopcart" action is handled: it refreshes the cart count shown and the goods
        // state.
        if (TextUtils.equals(action, "shopcart")) {
            //更新购物车
            CartManager.getInstance(this).updateCartShow();
            CartManager.getInstance(this).updateGoodsState();
        }
    }


    /**
     * Static nested class that keeps only the badge TextView, not the activity. The count is
     * capped for display: 0 or less hides the badge, 7 shows "7" and 150 shows "99".
     */
    private static class CartObserver implements ICart.CartObserver {
        TextView tvCount;

        public CartObserver(TextView tv) {
            this.tvCount = tv;
        }

        @Override

        public void update(int num) {
            if (num <= 0) {
                tvCount.setVisibility(View.GONE);
            } else if (num > 99) {
                tvCount.setText("99");
                tvCount.setVisibility(View.VISIBLE);
            } else {
                tvCount.setText(String.valueOf(num));
                tvCount.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public String getParentType() {
            // Returns null as the parent type.
            return null;
        }
    }
}
