/*
 * Hosts the app's main screen, where three tab fragments (home, category, and a user-center
 * fragment built through Router) are added once to one container and switched by hiding all of
 * them and showing the chosen one. A tab is chosen from the bottom tab view, or from a
 * "workspaceIndex" intent extra on create and on each new intent. Every switch updates the status
 * bar colour, the referrer page id used for page tracing, and the top page url in ModuleManager.
 * On create the screen also starts an update check, registers as a web-action watcher so
 * "shopcart" actions refresh the cart, and wires the category view model to the campaign view
 * model's home shop list. Intents flagged as coming from html or push then open a further page
 * through NewPageGenerator.
 */
package com.raldavik.sjlh.app.main.activity;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.raldavik.appupdate.UpdateManager;
import com.raldavik.appupdate.UpdatedCallback;
import com.raldavik.appupdate.bean.NewUpdateData;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.app.main.OneApplication;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.TabViewController;
import com.raldavik.sjlh.app.main.module.glue.WebActionManager;
import com.raldavik.sjlh.app.main.view.BottomTabView;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.category.view.CategoryFragment;
import com.raldavik.sjlh.category.viewmodel.CategoryViewModel;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;
import com.raldavik.sjlh.common.controller.ReminderViewController;
import com.raldavik.sjlh.common.trade.cart.GoodsToCartAnimation;
import com.raldavik.sjlh.deliveryhome.view.HomeFragment;
import com.raldavik.sjlh.deliveryhome.viewmodel.CampaignViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
public class Workspace extends BaseFragmentActivity implements WebActionManager.WebActionWatcher ,UpdatedCallback<NewUpdateData> {
    /** 首页 **/
    public static final int PAGE_HOME = 0;
    /** 分类 **/
    public static final int PAGE_CATEGORY = 1;
    /** 个人中心 **/
    public static final int PAGE_USER = 2;
    /** 默认 **/
    private static final int PAGE_DEFAULT = PAGE_HOME;
    /** 当前页面Tab索引  **/
    public  int mCurrentPage = PAGE_DEFAULT;
    public static int[] END_LOCATION = new int[2];

    private BottomTabView bottomTabView;
    private boolean isFirst;
    /** Held while the screen lives: the network layer keeps its answer's target only weakly. */
    private UpdateManager updateManager;

    private FragmentManager mFragmentManager;
    /**
     * Starts as the theater page id to match PAGE_DEFAULT, so the first setCurrentTab to home sees
     * no change and traces nothing.
     */
    private String mReferrerId = UrlProvider.getTheaterPage();

    private boolean mIsFromHtml = false;
    private boolean mIsFromPush = false;
    private String mFromHtmlUrl = null;
    private String mFromPushUrl = null;
    private String actionUrl = null;
    private boolean mIsNeedReloadOrder = false;
    /**
     * List order must follow PAGE_HOME, PAGE_CATEGORY, PAGE_USER, because setCurrentScreen and
     * getHomeFragment index it by those values; it is filled only in setupScreens.
     */
    private List<ScreenHolder> mScreens = new ArrayList<ScreenHolder>();

    private boolean isNeedReloadOrderPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OneApplication.isAlreadyLauchMain = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_workspace_v2);
        setStatusBarBgColor(Color.WHITE);

        bottomTabView = (BottomTabView) findViewById(R.id.bottom_tabview);

        // Must run before setCurrentScreen, which needs mFragmentManager and mScreens set up here.
        setupScreens(savedInstanceState);
        isFirst = true;
        // An intent index overrides the default page before the first screen is shown.
        setCurrentPageWithIntent(getIntent());
        setCurrentScreen(mCurrentPage, null);

        // The update result reaches this activity through the UpdatedCallback methods, finished
        // and doResponse, registered by setUpdatedCallback.
        updateManager = new UpdateManager(this);
        updateManager.setIc_launcher(R.drawable.ic_launcher).setTel(PreferenceProvider.instance(this).getMobile()).setUdid(DeviceInfo.instance(this).getUDID()).setUpdatedCallback(this).setType(1).check();

        // Paired with unRegisterActionWatch in onDestroy, so the shared WebActionManager stops
        // calling a destroyed activity.
        WebActionManager.getInstance().registerActionWatch(this);

        doubleBackApp();

        TabViewController.getInstance().init(this);
        getIntentInfo();
        setupLiveData();
    }


    /**
     * Both view models come from ViewModelProviders.of(this), so they are scoped to this activity
     * and shared with anything that asks the same provider with this activity. The category model
     * takes the campaign model's home shop LiveData as its source.
     */
    private void setupLiveData() {
        CampaignViewModel campaignViewModel = ViewModelProviders.of(this).get(CampaignViewModel.class);
        CategoryViewModel categoryViewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        categoryViewModel.setHomeShopListSource(campaignViewModel.getHomeShopLiveData());
    }



    @Override
    public void onResume() {
        super.onResume();
        // Re-selects the current tab without animation on each resume, so the page trace and the
        // top page url are set again after returning from another screen.
        setCurrentTab(mCurrentPage, false);

        // A fresh animation is made on every resume and handed to CartManager as its current one;
        // setAnim relies on this field.
        goodsToCartAnimation = new GoodsToCartAnimation(Workspace.this);
        CartManager.getInstance(this).setCurrentAnimation(goodsToCartAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the singletons this activity registered with or filled, since they outlive it.
        unRegisterActionWatch();
        CartManager.getInstance(this).clear();
        ReminderViewController.getInstance().clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntentInfo reads getIntent(), so the new intent must be stored first or the old
        // extras would be read again.
        setIntent(intent);
        isNeedReloadOrderPage = true;

        setCurrentPageWithIntent(intent);
        setCurrentScreen(mCurrentPage, null);
        getIntentInfo();
    }

    /**
     * A missing extra yields -1 and keeps the current page, while any non-negative value is taken
     * as is. For example, workspaceIndex=5 sets mCurrentPage to 5, but setCurrentScreen and
     * setCurrentTab both return early for it, so nothing changes on screen.
     */
    private void setCurrentPageWithIntent(Intent intent) {
        if (intent != null) {
            final int selected_index = intent.getIntExtra("workspaceIndex", -1);
            mCurrentPage = (selected_index > -1) ? selected_index : mCurrentPage;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    private void onWorkspaceActive() {
        Fragment homeFragment = getHomeFragment();
        if (homeFragment == null) {
            return;
        }
        Bundle bundle = homeFragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putBoolean("activity_active", true);

        setCurrentScreen(mCurrentPage, null);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 101 is acted on, and only when the home fragment
        // exists.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            Fragment homeFragment = getHomeFragment();
            if (homeFragment != null) {
                String address = data.getStringExtra("result_address");
                Bundle bundle = homeFragment.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("result_address", address);
            }
        }
    }

    @Override
    protected void handlerScanTxtResult(String scanResult) {
        // A null or empty scan is ignored. Otherwise the code is appended with "&", so a
        // configured url of "…?a=1" and a scan of "X" become "…?a=1&code=X".
        if (!TextUtils.isEmpty(scanResult)) {
            String url = UrlProvider.getConfigUrl(this, "scan_code");
            url += "&code=" + scanResult;
            NewPageGenerator.startNewPage(this, url);
        }
    }

    /**
     * The html flag wins over the push flag. An html url is opened as given, but a push url only
     * when it is non-empty; the fields keep their values from the previous intent.
     */
    private void getIntentInfo() {
        Intent intent = getIntent();
        mIsFromHtml = intent.getBooleanExtra("is_from_html", false);
        mIsFromPush = intent.getBooleanExtra("is_from_push", false);
        if (mIsFromHtml) {
            mFromHtmlUrl = intent.getStringExtra("from_html_url");
            NewPageGenerator.startNewPage(this, mFromHtmlUrl);
            AppTraceTool.calledFromHtml(mFromHtmlUrl);
        } else if (mIsFromPush) {
            mFromPushUrl = intent.getStringExtra("from_push_url");
            if (!TextUtils.isEmpty(mFromPushUrl)) {
                NewPageGenerator.startNewPage(this, mFromPushUrl);
                AppTraceTool.calledFromPush(mFromPushUrl);
            }
        }
    }

    /**
     * Tab clicks from the bottom view go straight to setCurrentScreen with no query string.
     */
    private void setupScreens(Bundle savedInstanceState) {
        bottomTabView.setListener(new BottomTabView.BottomTabListener() {
            @Override
            public void onClick(int position) {
                setCurrentScreen(position, null);
            }
        });
        mFragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // After a restore, the fragment manager has already recreated the old tab fragments. They
        // are removed in the same transaction that adds new ones, so the container does not hold
        // two copies of each tab.
        if (savedInstanceState != null) {
            List<Fragment> fragments = mFragmentManager.getFragments();
            for (int i = 0; (fragments != null) && (i < fragments.size()); i++) {
                Fragment removeFragment = fragments.get(i);
                if (removeFragment != null) {
                    fragmentTransaction.remove(removeFragment);
                }
            }
        }
        HomeFragment homeFragment = HomeFragment.instance();
        BaseFragment categoryFragment = CategoryFragment.instance();
        final Fragment userFragment = (Fragment) Router.buildFragment("fragment-v4", "usercenter/main", this);

        mScreens.add(new ScreenHolder(homeFragment, "tabHome"));
        mScreens.add(new ScreenHolder(categoryFragment, "tabCategory"));
        mScreens.add(new ScreenHolder(userFragment, "tabUser"));

        // Category arguments get referrer=1 before the fragment is added to the transaction.
        Bundle bundle = categoryFragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("referrer", 1);
        categoryFragment.setArguments(bundle);

        // Null fragments, for example when Router builds no user fragment, are skipped here and in
        // hideFragments, so that tab just shows nothing.
        for (ScreenHolder screenHolder : mScreens) {
            Fragment fragment = screenHolder.getFragment();
            if (fragment == null) {
                continue;
            }
            fragmentTransaction.add(R.id.content, fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    private Fragment getHomeFragment() {
        // Relies on the home fragment being added to mScreens first.
        return mScreens.isEmpty() ? null : mScreens.get(PAGE_HOME).getFragment();
    }

    /**
     * Out-of-range positions are ignored. Otherwise all tabs are hidden and the target is shown in
     * one transaction. mCurrentPage changes only if the target fragment exists, but the status bar
     * colour and tab selection are updated either way.
     */
    public void setCurrentScreen(int position, String queryString) {
        if ((position < PAGE_HOME) || (position > PAGE_USER)) {
            return;
        }
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        Fragment fragment = mScreens.get(position).getFragment();
        if (fragment != null) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).updateArguments(queryString);
            }
            fragmentTransaction.show(fragment);
            fragmentTransaction.commitAllowingStateLoss();
            mCurrentPage = position;
        }
        if (position == PAGE_USER) {
            setStatusBarBgColor(0xf9f9f9);
        } else {
            setStatusBarBgColor(Color.WHITE);
        }
        setCurrentTab(position, false);
    }

    /**
     * Maps the position to a page id and traces a page open only when the id differs. Going from
     * home to category calls traceOpenPage(category page, theater page), while re-selecting the
     * same tab traces nothing. The top page url and the tab highlight are always set.
     */
    private void setCurrentTab(int position, boolean isAnimation) {
        if ((position < PAGE_HOME) || (position > PAGE_USER)) {
            return;
        }
        String originPageId = mReferrerId;
        mCurrentPage = position;
        if (mCurrentPage == PAGE_HOME) {
            mReferrerId = UrlProvider.getTheaterPage();
        } else if (mCurrentPage == PAGE_CATEGORY) {
            mReferrerId = UrlProvider.getCategoryPage();
        } else if (mCurrentPage == PAGE_USER) {
            mReferrerId = UrlProvider.getPersonalCenterPage();
        }
        if (!TextUtils.equals(mReferrerId, originPageId)) {
            AppTraceTool.traceOpenPage(mReferrerId, originPageId);
        }
        ModuleManager.setTopPageUrl(mReferrerId);
        bottomTabView.onSelected(position, isAnimation);
    }

    /**
     * Hides every tab so that the single show() that follows leaves exactly one visible.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        for (ScreenHolder screenHolder : mScreens) {
            Fragment fragment = screenHolder.getFragment();
            if (fragment == null) {
                continue;
            }
            fragmentTransaction.hide(fragment);
        }
    }


    @Override
    public void watch(String action) {
        // Only "shopcart" is handled: it refreshes the cart display and the goods state through
        // CartManager.
        if (TextUtils.equals(action, "shopcart")) {
            CartManager.getInstance(this).updateCartShow();
            CartManager.getInstance(this).updateGoodsState();
        }
    }

    /**
     * Creates and registers the animation if it is called before the first onResume has made one.
     */
    public void setAnim(int[] coords, int[] end_location) {
        if (goodsToCartAnimation == null) {
            goodsToCartAnimation = new GoodsToCartAnimation(this);
            CartManager.getInstance(this).setCurrentAnimation(goodsToCartAnimation);
        }
        goodsToCartAnimation.setAnim(coords, end_location);
    }

    @Override
    public String getReferrerId() {
        return mReferrerId;
    }

    @Override
    public void finished() {
        // 刷新用户中心信息
        SActionMessage msg = new SActionMessage();
        // Runs when the update manager reports completion, and broadcasts through SActionManager
        // to whoever handles this action name.
        SActionManager.getInstance().triggerAction("action_refresh_setting_point", msg);
    }

    /**
     * Pads the content view by the system status bar height, looked up by resource name in the
     * android package. The window flags let the layout extend under the status bar, and the
     * padding keeps content below it.
     */
    private void smoothSwitchScreen() {
        final ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        Resources resources = getResources();
        final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        contentView.setPadding(0, getResources().getDimensionPixelSize(resourceId), 0, 0);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }



    /**
     * Pairs a tab fragment with its tab key string; getTabView returns that key.
     */
    private static final class ScreenHolder {
        private Fragment fragment;
        private String tabKey;

        private ScreenHolder(Fragment fragment, String tabKey) {
            this.fragment = fragment;
            this.tabKey = tabKey;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public String getTabView() {
            return tabKey;
        }
    }

    @Override
    public void doResponse(NewUpdateData newUpdateData) {

    }
}
