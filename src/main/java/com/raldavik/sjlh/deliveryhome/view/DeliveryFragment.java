/*
 * Runs the delivery-home screen for one shop: a collapsible header with shop logo, name,
 * description and sign image, a two-page pager (campaign page, then category page) with tabs, a
 * cart button, search and share entries, and an order-message marquee. Shop data, sign data and
 * order messages come from three activity-scoped ViewModels whose LiveData observers fill the
 * header and marquee. The observers are registered in onCreate, before the views exist, and the
 * views are found in onCreateView. The title bar switches between a white scheme over the sign
 * image and a gray scheme as the header scrolls up or an error shows. Global actions registered
 * with SActionManager reload messages or jump to the category page, and are unregistered in
 * onDestroyView.
 */
package com.raldavik.sjlh.deliveryhome.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.IShare;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageLoadingListener;
import com.raldavik.runtime.imageloader.ImageOptions;
import com.raldavik.sjlh.Message.viewModler.MessageViewModel;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.DeliveryHomePagerAdapter;
import com.raldavik.sjlh.app.main.model.DeliveryShopSign;
import com.raldavik.sjlh.app.main.model.MsgAisle;
import com.raldavik.sjlh.app.main.view.SlidingTabLayout;
import com.raldavik.sjlh.app.main.view.TipView;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.category.view.CategoryFragment;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.common.trade.CartView;
import com.raldavik.sjlh.common.trade.cart.GoodsToCartAnimation;
import com.raldavik.sjlh.deliveryhome.bean.DeliveryShop;
import com.raldavik.sjlh.deliveryhome.behavior.HeaderPinBehavior;
import com.raldavik.sjlh.deliveryhome.viewmodel.CampaignViewModel;
import com.raldavik.sjlh.deliveryhome.viewmodel.DeliveryShopViewModel;
import com.raldavik.utils.StatuBarUtils;
import com.raldavik.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives the global actions it registers for through onTrigger.
 */
public class DeliveryFragment extends BaseFragment implements SActionManager.SActionWatcher {

    private TextView homeTitle;
    private ViewGroup shareLayout;
    private ViewGroup searchLayout;
    private ImageView shareIcon;
    private TextView shareText;
    private TextView searchText;
    private ImageView backIcon;
    private ViewPager mViewPager;
    private SlidingTabLayout tabsLayout;
    private View bigSearchLayout;
    private View smallSearchLayout;
    private ImageView shopLogo;
    private TextView shopName;
    private TextView shopDescription;
    private ImageView shopSign;
    private View back;
    private TipView marquee;
    private ViewGroup marqueeLayout;
    private CartView cart;


    private CollapsingToolbarLayout collaps;
    private AppBarLayout appBar;
    private RelativeLayout pin;


    /**
     * Holds the error view added by onBindErrorView; it is hidden again when valid shop data
     * arrives.
     */
    RelativeLayout mErrorContainer;
    DeliveryShopViewModel mDeliveryViewModel;
    CampaignViewModel mCampaignViewModel;
    MessageViewModel msgViewMolder;

    /**
     * Target of the shop-sign click, taken from the sign cell; stays null until a sign has loaded.
     */
    private String mShopSignContent;
    private String imageOptionsType = "shop_image";
    ImageOptions mImageOptions;

    /**
     * Gray used for the scrolled title bar and the error state; also the color a non-white sign
     * nav color maps to.
     */
    private int slipTextColorTextColor1 =  0xFF999999;
    private int slipTextColorTextColor2 =  0xFF333333;
    /**
     * Color the title bar goes back to when the header is near the top; set by the sign observer
     * to white or gray.
     */
    private int titleTextColor = 0xFFFFFFFF;
    /**
     * -1 means no id was passed; goToCategory tests mCategoryId against it.
     */
    private long mShopId = -1;
    private long mCategoryId = -1;

    /**
     * False until the first onResume, so the pull already made by configMarquee during
     * onCreateView is not repeated on the first resume.
     */
    private boolean isFirstIn = false;

    /**
     * Reported as the referrer; the pager listener swaps it between the delivery-home and category
     * page ids.
     */
    private String mReferrerId = UrlProvider.getDeliveryHomePage();

    private HeaderPinBehavior mPinBeahavior;

    /**
     * Only resumes after the first one pull order messages again. The first resume just sets
     * isFirstIn, because configMarquee has already pulled once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(msgViewMolder!=null && isFirstIn){
            msgViewMolder.pullOrderMsg();
        }else{
            isFirstIn = true;
        }
    }

    /**
     * The two ids are stored under "shopId" and "category_id", the same keys onCreate reads back.
     */
    public static Fragment instance(long shopId, long category_id){
        Fragment fragment = new DeliveryFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("shopId", shopId);
        bundle.putLong("category_id", category_id);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public String getReferrerId() {
        return mReferrerId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments both ids stay -1.
        Bundle bundle = getArguments();
        if(bundle != null){
            mShopId = bundle.getLong("shopId");
            mCategoryId = bundle.getLong("category_id");
        }

        // Runs before any view exists. This is safe for the observers because LiveData only
        // delivers once this fragment is started, after onCreateView has found the views. The
        // ViewModels must be set up here because configMarquee uses msgViewMolder.
        setupLiveData();

        // Builds image options with the default shop drawable shown on failure. They are
        // registered under the "shop_image" key, which the sign observer passes to displayImage.
        mImageOptions = new ImageOptions.Builder()
                .showImageOnFail(ContextCompat.getDrawable(getContext(), R.drawable.skin_image_delivery_default_shop))
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        ImageLoader.bindDisplayImageOptions(imageOptionsType, mImageOptions);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delivery_home, container, false);
        initView(view);

        // Watches three action types handled in onTrigger; onDestroyView removes the watch for all
        // of them.
        SActionManager.getInstance().registerActionWatch(this, "set_delivery_home");
        SActionManager.getInstance().registerActionWatch(this, "app_enter_foreground");
        SActionManager.getInstance().registerActionWatch(this, "login_status_changed");

        CartManager.getInstance(getContext()).updateCartShow();
        CartManager.getInstance(getContext()).updateGoodsState();
        return view;
    }

    /**
     * Finds the views and wires the pager, tabs, cart, search, header and marquee.
     * configTitleBarCartoon must run before any observer calls changeTitleTextColor. configMarquee
     * must run before checkLogin, which hides marqueeLayout.
     */
    private void initView(View view){
        mErrorContainer = (RelativeLayout) view.findViewById(R.id.deliveryHome_errorContainer);

        mViewPager = (ViewPager) view.findViewById(R.id.dj_viewPager);

        BaseFragment fragment = CategoryFragment.instance(mShopId, mCategoryId);
        CampaignFragment campaignFragment = CampaignFragment.instance(mShopId);
        // The order of this list fixes the pager positions: the campaign page is 0 and the
        // category page is 1, which matches CATEGORY_INDEX.
        List<BaseFragment> list = new ArrayList<>();
        list.add(campaignFragment);
        list.add(fragment);

        DeliveryHomePagerAdapter adapter = new DeliveryHomePagerAdapter(getChildFragmentManager(), getActivity(), list);
        mViewPager.setAdapter(adapter);

        tabsLayout = (SlidingTabLayout) view.findViewById(R.id.dj_tabs);
        tabsLayout.setDistributeEvenly(true);
        // Returns the same selected color for every tab position.
        tabsLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.color_tab_host_selected);
            }
        });
        tabsLayout.setCustomTabView(R.layout.main_tab_indicator, R.id.sliding_title_text);

        tabsLayout.setViewPager(mViewPager);
        tabsLayout.setOnPageChangeListener(new DeliveryContainerChangedListener());

        back = view.findViewById(R.id.deliveryHome_backLayout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        cart = (CartView) view.findViewById(R.id.cart);
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pageUrl = UrlProvider.getConfigUrl(getActivity(), "trade");
                NewPageGenerator.startNewPage(getActivity(), pageUrl);
            }
        });

        // Called on every layout pass, so the cart's center is written again each time the layout
        // changes. The value goes into the static END_LOCATION array read by the goods-to-cart
        // animation.
        cart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int endX = (cart.getLeft() + cart.getRight()) / 2;
                // Divides the sum by 2.1 rather than 2, aiming slightly above the vertical center.
                // Example: top 1000 and bottom 1100 give 2100 / 2.1 = 1000, while the true center
                // is 1050.
                int endY = (int) ((cart.getTop() + cart.getBottom()) / 2.1f);

                GoodsToCartAnimation.END_LOCATION[0] = endX;
                GoodsToCartAnimation.END_LOCATION[1] = endY;
            }
        });

        bigSearchLayout = view.findViewById(R.id.deliveryHome_bigSearch);
        bigSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchPage();
            }
        });

        smallSearchLayout = view.findViewById(R.id.deliveryHome_searchLayout);
        smallSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchPage();
            }
        });

        configTitleBarCartoon(view);

        setupShopInfo(view);



        configMarquee(view);

        checkLogin();

        goToCategory();
    }


    /**
     * Handler message code for folding the app bar; the same value in a set_delivery_home action's
     * arg1 selects the category page.
     */
    public static final int SKIP_TO_CATEGORY = 1;
    public static final int CATEGORY_INDEX = 1;

    /**
     * Both branches show the category page. With a category id, a SKIP_TO_CATEGORY message sent
     * 200 ms later also collapses the header through foldAppBar.
     */
    private void goToCategory() {
        if(mCategoryId != -1){
            mViewPager.setCurrentItem(CATEGORY_INDEX);

            mHanlder.sendEmptyMessageDelayed(SKIP_TO_CATEGORY, 200);
        }else{
            mViewPager.setCurrentItem(CATEGORY_INDEX);
        }
    }

    /**
     * Hides the marquee area for logged-out users before any message arrives; bindMarquee can show
     * it again later.
     */
    private void checkLogin() {
        if(!PreferenceProvider.instance(getContext()).getIsLogin()){
            marqueeLayout.setVisibility(View.GONE);
        }
    }

    private void configMarquee(View view) {
        marquee = (TipView) view.findViewById(R.id.deliveryHome_marqueeView);
        // Requests order messages right away; the result reaches bindMarquee through the observer
        // set up in setupLiveData.
        msgViewMolder.pullOrderMsg();
        marqueeLayout = (ViewGroup) view.findViewById(R.id.deliveryHome_marqueeLayout);
    }

    private void setupShopInfo(View view) {
        shopSign = (ImageView) view.findViewById(R.id.deliveryHome_shopSign);
        shopSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewPageGenerator.startNewPage(getActivity(), mShopSignContent);
            }
        });
        shopName = (TextView) view.findViewById(R.id.deliveryHome_shopName);
        shopDescription = (TextView) view.findViewById(R.id.deliveryHome_shopDes);
    }

    /**
     * All three ViewModels come from the activity's provider, so any other code asking for them
     * from the same activity gets the same instances and data.
     */
    private void setupLiveData(){
        mDeliveryViewModel = ViewModelProviders.of(getActivity()).get(DeliveryShopViewModel.class);
        mDeliveryViewModel.setShopId(mShopId);
        mDeliveryViewModel.getDeliveryShopLiveData().observe(this, new Observer<DeliveryShop>() {
            @Override
            public void onChanged(@Nullable DeliveryShop deliveryShop) {
                // Dismisses the loading dialog even when the data is empty, so a reload shown by
                // onReconnectNetwork or onReconnectServer never stays up.
                dissmissLoadingDialog();
                if (deliveryShop == null || deliveryShop.getEntry() == null) {
                    return;
                }

                // A valid entry means the load worked, so any error view left from an earlier
                // failure is hidden.
                mErrorContainer.setVisibility(View.GONE);

                DeliveryShop.Entry entry = deliveryShop.getEntry();
                String description = entry.getShopDescription();
                if (!TextUtils.isEmpty(description)) {
                    shopDescription.setText(description);
                } else {
                    // When the entry has no description, a fixed default text is shown.
                    shopDescription.setText("知名品牌 | 正品保障 | 品质优选");
                }
                String logoUrl = entry.getLogoPic();
                if (!TextUtils.isEmpty(logoUrl)) {
                    // The logo is only loaded when a URL is present; if loading fails, the circle
                    // logo replaces it.
                    ImageLoader.displayImage(shopLogo, logoUrl, new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingFailure(String imageUri, View view) {
                            shopLogo.setImageResource(R.drawable.lh_circle_logo);
                        }
                    }, null);
                }

                if (!TextUtils.isEmpty(entry.getShopName())) {
                    shopName.setText(entry.getShopName());
                }
            }
        });

        // Each connection error code is handed to onBindErrorView.
        mDeliveryViewModel.getConnectionLiveData().observe(this, new Observer<ConnectionCode>() {
            @Override
            public void onChanged(@Nullable ConnectionCode errorCode) {
                onBindErrorView(errorCode);
            }
        });



        mCampaignViewModel = ViewModelProviders.of(getActivity()).get(CampaignViewModel.class);
        mCampaignViewModel.getShopSignLiveData().observe(this, new Observer<DeliveryShopSign>() {
            @Override
            public void onChanged(@Nullable DeliveryShopSign data) {
                dissmissLoadingDialog();
                // A null sign or a null cell leaves the default shop image on the sign view, and
                // the title colors stay as they are.
                DeliveryShopSign.DeliveryShopSignCell sign = data != null ? data.getCell() : null;
                if(data == null || sign==null){
                    shopSign.setImageResource(R.drawable.skin_image_delivery_default_shop);
                    return;
                }

                mShopSignContent = sign.getContentUrl();
                ImageLoader.displayImage(shopSign, sign.getImgUrl(), imageOptionsType);
                // Only the exact string "#FFFFFF" gives a white title bar; any other nav color
                // maps to the gray slipTextColorTextColor1.
                if(sign.getNavTextColor().equals("#FFFFFF")){
                    titleTextColor = 0xFFFFFFFF;
                }else{
                    titleTextColor = slipTextColorTextColor1;
                }
                changeTitleTextColor(titleTextColor);
            }
        });

        // Each message row is passed to bindMarquee, which shows or hides both the marquee and its
        // layout.
        msgViewMolder = ViewModelProviders.of(getActivity()).get(MessageViewModel.class);
        msgViewMolder.getOrderMsgLivedata().observe(this, new Observer<MsgAisle.MsgRow>() {
            @Override
            public void onChanged(@Nullable MsgAisle.MsgRow orderMsgData) {
                bindMarquee(orderMsgData);
            }
        });
    }

    /**
     * Adds a new error view that fills the container, then switches the title bar to gray and
     * shows the small search bar so they can be read over the error page.
     */
    private void onBindErrorView(ConnectionCode errorCode){
        dissmissLoadingDialog();
        View errorView = getErrorView(errorCode);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mErrorContainer.addView(errorView, layoutParams);
        mErrorContainer.setVisibility(View.VISIBLE);
        changeTitleTextColor(slipTextColorTextColor1);
        searchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both the marquee and its container follow isShow(); the tip list is only replaced when
     * shown.
     */
    private void bindMarquee(MsgAisle.MsgRow orderMsgData) {
        if (!orderMsgData.isShow()) {
            marquee.setVisibility(View.GONE);
            marqueeLayout.setVisibility(View.GONE);
        } else {
            marquee.setVisibility(View.VISIBLE);
            marqueeLayout.setVisibility(View.VISIBLE);
            marquee.setTipList(orderMsgData.getMartShowCells());
        }
    }

    private void openSearchPage() {
        String searchPageUrl =
                UrlProvider.getConfigUrl(getActivity(), "search");
        NewPageGenerator.startNewPage(getActivity(), searchPageUrl);
    }

    /**
     * Finds the title-bar views that changeTitleTextColor changes. It also installs the scroll
     * listener that fades the pinned bar in as the header moves up.
     */
    private void configTitleBarCartoon(View view) {

        homeTitle = (TextView) view.findViewById(R.id.deliveryHome_title);
        backIcon = (ImageView) view.findViewById(R.id.deliveryHome_back);
        shareText = (TextView) view.findViewById(R.id.deliveryHome_share);
        shareIcon = (ImageView) view.findViewById(R.id.deliveryHome_shareImg);
        shareLayout = (ViewGroup) view.findViewById(R.id.deliveryHome_shareLayout);
        searchLayout = (ViewGroup) view.findViewById(R.id.deliveryHome_searchLayout);
        searchText = (TextView) view.findViewById(R.id.deliveryHome_search);
        shopLogo = (ImageView) view.findViewById(R.id.deliveryHome_shopLogo);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSharePage();
            }
        });

        appBar = (AppBarLayout) view.findViewById(R.id.deliveryHome_appBar);
        collaps = (CollapsingToolbarLayout) view.findViewById(R.id.deliveryHome_collaps);
        // Makes the collapsed toolbar white, matching the white background given to the pin view
        // while scrolling.
        collaps.setContentScrimColor(0xFFFFFFFF);
        pin = (RelativeLayout) view.findViewById(R.id.deliveryHome_pin);

        View headerPinView = view.findViewById(R.id.activity_delivery_home_headerPinStub);
        // The scroll listener below keeps appBarHeight and currentAlpha as its own fields between
        // calls.
        mPinBeahavior = HeaderPinBehavior.getBehavior(headerPinView);
        mPinBeahavior.setScrollListener(new HeaderPinBehavior.ScrollListener() {

            int appBarHeight = 0;
            float currentAlpha = 0;

            @Override
            public void onScrollUp(int dy) {
                appBarHeight = appBar.getHeight();
                // Scales scroll distance so the bar reaches full opacity after a third of the app
                // bar's height. Example: height 600 and dy 100 give 0.5, so the alpha is 0.5 * 255
                // = 127. dy 50 gives 0.25, which is below 0.3, so the title color returns and the
                // alpha is 0. dy 300 gives 1.5, which is clamped to 1 (alpha 255).
                currentAlpha = 3 * dy / (float) appBarHeight;
                currentAlpha = currentAlpha > 1 ? 1 : currentAlpha;

                pin.setBackgroundColor(0xFFFFFFFF);
                // Past 30 percent, the bar uses gray text over a white background that grows more
                // opaque. Below that, it goes back to titleTextColor over a transparent
                // background.
                if (currentAlpha > 0.3) {
                    changeTitleTextColor(slipTextColorTextColor1);
                    pin.getBackground().setAlpha((int) (currentAlpha * 0xFF));
                } else {
                    changeTitleTextColor(titleTextColor);
                    pin.getBackground().setAlpha(0);
                }
            }
        });

    }

    /**
     * Only SKIP_TO_CATEGORY messages are acted on; they come from goToCategory.
     */
    private Handler mHanlder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg == null)
                return;

            if(msg.what == SKIP_TO_CATEGORY){
                foldAppBar();
            }
        }
    };

    /**
     * Only works when the app bar uses AppBarLayout.Behavior. Setting the offset to minus the full
     * height moves the header completely off the top.
     */
    private void foldAppBar(){
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if(behavior instanceof AppBarLayout.Behavior){
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior)behavior;
            appBarLayoutBehavior.getTopAndBottomOffset();
            appBarLayoutBehavior.setTopAndBottomOffset(-appBar.getHeight());
        }
    }

    /**
     * Title and description come from the share URL's own query parameters, and the image argument
     * is an empty string.
     */
    private void openSharePage(){
        String url = UrlProvider.getConfigUrl(getActivity(), "share");
        Map<String, String> params = UrlUtils.getQuery(url);
        String shareTitle = params.get("shareTitle");
        String shareDesc = params.get("shareDesc");
        ModuleManager.getModule(IShare.class).shareWeb(url, shareTitle, shareDesc, "");
    }

    /**
     * Pure white selects white icons, hides the small search bar and picks the deep status-bar
     * style. Any other color selects dark icons, shows the search bar and picks the light style.
     */
    private void changeTitleTextColor(int newColor){
        shareText.setTextColor(newColor);
        searchText.setTextColor(newColor);
        if(newColor == 0xFFFFFFFF){
            backIcon.setImageResource(R.drawable.icon_arrow_left_white);
            shareIcon.setImageResource(R.drawable.share_white);
            searchLayout.setVisibility(View.GONE);
            StatuBarUtils.chanegStateBarLogoStyle(getActivity(), StatuBarUtils.STATE_BAR_DEEP_STYLE);
            homeTitle.setTextColor(newColor);
        }else{
            backIcon.setImageResource(R.drawable.icon_arrow_left_black);
            shareIcon.setImageResource(R.drawable.share_gray);
            searchLayout.setVisibility(View.VISIBLE);
            StatuBarUtils.chanegStateBarLogoStyle(getActivity(), StatuBarUtils.STATE_BAR_LIGHT_STYLE);
            // The title text uses slipTextColorTextColor2 in this branch whatever newColor is,
            // while the share and search texts take newColor.
            homeTitle.setTextColor(slipTextColorTextColor2);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops all three actions registered in onCreateView from reaching onTrigger after the
        // views are gone.
        SActionManager.getInstance().unregisterActionWatch(this);
        if(cart != null){
            cart.onDestroy();
        }
    }

    /**
     * Handles the action types registered in onCreateView; any other type is ignored.
     */
    @Override
    public void onTrigger(String type, SActionMessage msg) {
        switch (type) {
            case "app_enter_foreground":
                msgViewMolder.pullOrderMsg();
                break;
            // Hides the marquee right away after a login change; the fresh pull decides through
            // bindMarquee whether it shows again.
            case "login_status_changed":
                marquee.setVisibility(View.GONE);
                msgViewMolder.pullOrderMsg();
                break;
            case "set_delivery_home":
                // Only arg1 equal to SKIP_TO_CATEGORY switches the pager; unlike goToCategory,
                // this does not fold the header.
                if(msg.arg1==SKIP_TO_CATEGORY){
                    mViewPager.setCurrentItem(CATEGORY_INDEX);
                }
                break;
        }
    }

    /**
     * Repeats the shop id, sign and message requests and shows a loading dialog, which the shop
     * and sign observers dismiss. onReconnectServer does the same steps.
     */
    @Override
    public void onReconnectNetwork() {
        mDeliveryViewModel.setShopId(mShopId);
        mCampaignViewModel.doShopQuery(mShopId);
        msgViewMolder.pullOrderMsg();
        showLoadingDialog();
    }

    @Override
    public void onReconnectServer() {
        mDeliveryViewModel.setShopId(mShopId);
        mCampaignViewModel.doShopQuery(mShopId);
        msgViewMolder.pullOrderMsg();
        showLoadingDialog();
    }

    /**
     * Keeps mReferrerId matched to the selected page; scroll callbacks are unused.
     */
    private class DeliveryContainerChangedListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // CATEGORY_INDEX is the category page. Any other position counts as the delivery home
            // page.
            if(position == 0){
                mReferrerId = UrlProvider.getDeliveryHomePage();
            }else if(position == CATEGORY_INDEX){
                mReferrerId = UrlProvider.getCategoryPage();
            }else {
                mReferrerId = UrlProvider.getDeliveryHomePage();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
