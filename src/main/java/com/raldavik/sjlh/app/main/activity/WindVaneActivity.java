/*
 * Hosts one web page in a WindVaneFragment, taking its URL from a "routing-query" extra, an
 * "entry_url" extra or raw "html_content", and finishing at once when none is given. onCreate then
 * either shows a title bar built from the IConfig header colours or lets the page draw under a
 * see-through status bar. A static list shared by every instance keeps at most two detail pages
 * open. Back presses on the page opened from the action page are handled here, and SActionManager
 * actions can finish or reload the page.
 */
package com.raldavik.sjlh.app.main.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.sjlh.app.main.OneApplication;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.TitleBarController;
import com.raldavik.sjlh.app.main.fragment.WindVaneFragment;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.trade.cart.GoodsToCartAnimation;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.NetworkUtils;
import com.raldavik.utils.StatuBarUtils;
import com.raldavik.utils.Utilities;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WindVaneActivity extends BaseFragmentActivity {

    /**
     * Value of the "request_code" extra, or -1 when the extra is absent; 101 turns on the
     * "finish_address" watch.
     */
    private int requestStatue = DEFAULT_REQUEST_STATUE;
    private String referrer;
    private String htmlContent;
    /**
     * Shared by every instance: open detail pages, newest at index 0, oldest at the end; entries
     * are removed in onDestroy or when trimmed in onCreate.
     */
    private static List<WindVaneActivity> details = new ArrayList<>();
    private final static int MAX_DETAIL_PAGE_COUNT = 2;
    private static final int DEFAULT_REQUEST_STATUE = -1;
    private GoodsToCartAnimation goodsToCartAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checked before super.onCreate because requestWindowFeature only works before the
        // window's content is set.
        boolean hassmartbar = hasSmartBar();
        if (!hassmartbar) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Set before super.onCreate, so it is already true while the base class's onCreate runs.
        needWXAPI = true;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String routingQuery = intent.getStringExtra("routing-query");
        if (routingQuery != null && !"".equals(routingQuery)) {
            // Only the text between the first and second '=' is used, e.g. "u=a%3Db" gives "a=b";
            // a query with no '=' falls back to "entry_url".
            String[] p = routingQuery.split("=");
            if (p.length > 1) {
                url = Uri.decode(p[1]);
            } else {
                url = intent.getStringExtra("entry_url");
            }
        } else {
            url = intent.getStringExtra("entry_url");
        }
        htmlContent = intent.getStringExtra("html_content");
        requestStatue = intent.getIntExtra("request_code", DEFAULT_REQUEST_STATUE);
        referrer = intent.getStringExtra("referrer");
        // Stores this instance's hash so onBackPressed can tell this page apart from others.
        if (TextUtils.equals(referrer, UrlProvider.getActionPage())) {
            OneApplication.actionActHashCode = hashCode();
        }

        // With a smart bar the title feature stays on, so the action bar is collapsed and its
        // display options cleared instead.
        if (hassmartbar && getActionBar() != null) {
            Utilities.setActionBarViewCollapsable(getActionBar(), true);
            getActionBar().setDisplayOptions(0);
        }
        // Neither a URL nor HTML was given, so there is nothing to show; return before any layout
        // or fragment is created.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(htmlContent)) {
            this.finish();
            return;
        }

        setContentView(R.layout.webview);

        isTspBar = url != null && url.contains("tspBar=true");
        windvaneFragment = WindVaneFragment.newInstance(url, htmlContent, referrer);
        if (!TextUtils.isEmpty(referrer)) {
            boolean isNewPage = referrer.contains("page=new-app-page");
            boolean isLogin = PreferenceProvider.instance(this).getIsLogin();
            // Back is enabled in the fragment only for a "page=new-app-page" referrer while a user
            // is logged in.
            windvaneFragment.setNeedBack(isNewPage && isLogin);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.webview, windvaneFragment).attach(windvaneFragment).commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (BuildConfigUtils.isDebug()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        //容错处
        if (url != null && url.contains("redirectUrl=?")) {
            // Cuts the URL at the marker, e.g. "h/p?redirectUrl=?x" becomes "h/p?"; the fragment
            // already got the uncut URL, so only later uses see this.
            url = url.substring(0, url.indexOf("redirectUrl=?"));
        }
        // Both "tspBar=true" and "fullscreen=true" pages draw under the status bar, except that a
        // fullscreen page offline still gets the normal title bar so the user can go back.
        if (isTspBar || (url != null && url.contains("fullscreen=true"))) {
            if (url.contains("fullscreen=true") && !NetworkUtils.isAvailable(this)) {
                View rootView = this.findViewById(R.id.mainLayout);
                titleBarController = new TitleBarController(this, rootView);
                titleBarController.setIsTspBar(false);
                titleBarController.setTitlebarLeftIcon("back");
                IConfig iConfig = ModuleManager.getModule(IConfig.class);
                ConfigJsonInfo configJsonInfo = iConfig.getConfig();
                String txtColor = configJsonInfo.getHeaderTextColor();
                if (!TextUtils.isEmpty(txtColor)) {
                    // The second argument is a fallback colour, passed whenever a configured text
                    // colour exists.
                    titleBarController.setTitlebarMiddleTextColor(txtColor, "0xFFFFFF");
                }
                if (NetworkUtils.isAvailable(this)) {
                    titleBarController.setTitlebarMiddleText("示例商城");
                } else {
                    // The middle text shows a network-error message instead of the shop name when
                    // no network is available.
                    titleBarController.setTitlebarMiddleText("网络异常");
                }
                titleBarController.setTitlebarMiddleTextSize("35");
                String bgColor = configJsonInfo.getHeaderBgColor();
                if (!TextUtils.isEmpty(bgColor)) {
                    Log.d("TControlle", "onCreate: 1");
                    titleBarController.setBackgroundColor(bgColor);
                } else {
                    Log.d("TControlle", "onCreate: 2");
                    // No configured header colour, so a light grey default is used.
                    titleBarController.setBackgroundColor("0xfff9f9f9");
                }
                titleBarController.setBackgroundAlpha(255f);
                titleBarController.setTitleBarVisibility(View.VISIBLE);
                titleBarController.setProgressBarVisibility(View.VISIBLE);
            } else {
                StatuBarUtils.permeateStateBar(this);
            }
        } else {
            View rootView = this.findViewById(R.id.mainLayout);
            titleBarController = new TitleBarController(this, rootView);
            titleBarController.setIsTspBar(false);
            titleBarController.setTitlebarLeftIcon("back");
            IConfig iConfig = ModuleManager.getModule(IConfig.class);
            ConfigJsonInfo configJsonInfo = iConfig.getConfig();
            String txtColor = configJsonInfo.getHeaderTextColor();
            if (!TextUtils.isEmpty(txtColor)) {
                titleBarController.setTitlebarMiddleTextColor(txtColor, "0xFFFFFF");
            }
            if (NetworkUtils.isAvailable(this)) {
                titleBarController.setTitlebarMiddleText("示例商城");
            } else {
                titleBarController.setTitlebarMiddleText("网络异常");
            }
            titleBarController.setTitlebarMiddleTextSize("35");
            String bgColor = configJsonInfo.getHeaderBgColor();
            if (!TextUtils.isEmpty(bgColor)) {
                Log.d("TControlle", "onCreate: 1");
                titleBarController.setBackgroundColor(bgColor);
            } else {
                Log.d("TControlle", "onCreate: 2");
                titleBarController.setBackgroundColor("0xfff9f9f9");
            }
            titleBarController.setBackgroundAlpha(255f);
            titleBarController.setTitleBarVisibility(View.VISIBLE);
            titleBarController.setProgressBarVisibility(View.VISIBLE);
        }

        String detailPageUrl = UrlProvider.getConfigUrl(getApplicationContext(), "detail");
        // Only pages whose URL starts with the configured "detail" URL join the shared list.
        if (!TextUtils.isEmpty(detailPageUrl) && url != null && url.startsWith(detailPageUrl)) {
            details.add(0, this);
        }
        int size = details.size();
        // Trims the oldest detail page: with two already open, a third makes size 3, so index 2 is
        // removed and finished.
        if (size > MAX_DETAIL_PAGE_COUNT) {
            Activity firstPage = details.get(size - 1);
            details.remove(firstPage);
            firstPage.finish();
        }

        if (requestStatue == 101) {
            SActionManager.getInstance().registerActionWatch(this, "finish_address");
        }
        SActionManager.getInstance().registerActionWatch(this, "action_sync_cart");
        // Shifts build 0xF9F9F9, the same grey as the default title bar.
        DisplayUtils.setStatusBarBgColor(this, (0xf9 << 16) | (0xf9 << 8) | 0xf9);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the shared list from holding a destroyed activity and stops action callbacks to
        // it.
        details.remove(this);
        SActionManager.getInstance().unregisterActionWatch(this);
    }

    @Override
    public String getReferrerId() {
        // The page URL serves as this screen's referrer id.
        return url;
    }

    @Override
    public void onH5Finish() {
        onRequestFinish();
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // An intent no installed app can handle is logged and dropped, so the page does not
            // crash.
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        /**
         * 如果当前页hashcode是下单页hashcode,则单独处理(点击物理按键、手势返回、标题栏back、keyback)
         * 返回首页逻辑
         */
        if (OneApplication.actionActHashCode == this.hashCode()) {
            // Back is ignored entirely while mBackNum is non-zero.
            if (mBackNum != 0) return;

            /**
             * 如果可以返回当前页 但是当前页mIsGoBackSelf
             * 为true 返回上一页的逻辑(keyback)
             */
            if (mIsGoBackSelf && windvaneFragment != null && getHybirdWebView() != null) {
                // Cleared first so the next back press takes the normal path; the page's callback
                // is called with an empty string, e.g. "cb" becomes "javascript:cb('')".
                mIsGoBackSelf = false;
                hybridLoadUrl("javascript:" + mGobackCallback + "('')");
                return;
            }
            // When the app was opened from a web link and Workspace never started, back opens
            // Workspace rather than leaving the app.
            if (!OneApplication.isAlreadyLauchMain) {//保证从h5拉起app时，能正常回到主页（设有新app页的首页是主层）
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(this, Workspace.class);
                startActivity(intent);
                finish();
                return;
            }
        }
        super.onBackPressed();
    }

    private void finishAndStartMainIfNeed() {
        // Opens Workspace only if it has not run yet, then always finishes this page.
        if (!OneApplication.isAlreadyLauchMain) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(this, Workspace.class);
            startActivity(intent);
        }
        this.finish();
    }

    private void onRequestFinish() {
        switch (requestStatue) {
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        if (id == android.R.id.home) {

        } else if (id == R.id.menu_action_next) {

        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.menu_action_next);
            // The item added in onCreateOptionsMenu is always hidden before each menu display.
            menuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added with an empty title and shown always; onPrepareOptionsMenu hides it again.
        menu.add(0, R.id.menu_action_next, 0, "").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void getPhoto(String callback, boolean isBase64) {
        // The callback name is stored before the picker opens, so it is in place before any result
        // arrives.
        mOpenPicCallback = callback;
        showPicturePicker(isBase64);
    }

    /**
     * Looks up a hasSmartBar method on Build by reflection; any failure to find or call it counts
     * as no smart bar.
     */
    private boolean hasSmartBar() {
        try {
            // Invoke Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (ClassNotFoundException e) {
            // This is an older device so we know it does not have smart bar
        } catch (NoSuchMethodException e) {
            // This is an older device so we know it does not have smart bar
        } catch (InvocationTargetException e) {
            // This is an older device so we know it does not have smart bar
        } catch (IllegalAccessException e) {
            // This is an older device so we know it does not have smart bar
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setAnim(int[] coords, int[] end_location) {
        // Created on first use and reused for later calls.
        if (goodsToCartAnimation == null) {
            goodsToCartAnimation = new GoodsToCartAnimation(this);
        }
        goodsToCartAnimation.setAnim(coords, end_location);
    }

    @Override
    public void onTrigger(String action, SActionMessage msg) {
        super.onTrigger(action, msg);
        // Only heard when the request code was 101, since that is the only time this action is
        // watched.
        if ("finish_address".equals(action)) {
            this.finish();
        }else if("action_sync_cart".equals(action)){
            this.syncDisplayReload();
        }
    }
}
