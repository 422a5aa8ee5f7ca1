/*
 * Hosts the delivery home screen for one shop, whose shopId and category_id come from the query
 * string of the Router URI. A positive shopId adds a DeliveryFragment to the container; any other
 * value finishes the activity. In both cases it sets up the cart animation and registers as a web
 * action watcher. onDestroy clears the CartManager and unregisters the watcher, so the
 * registration made in onCreate is always undone.
 */
package com.raldavik.sjlh.deliveryhome;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.BaseFragmentActivity;
import com.raldavik.sjlh.app.main.module.glue.WebActionManager;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.trade.cart.GoodsToCartAnimation;
import com.raldavik.sjlh.deliveryhome.view.DeliveryFragment;

public class DeliveryHomeActivity extends BaseFragmentActivity implements WebActionManager.WebActionWatcher {

    private Fragment mDeliveryFragment;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);

        // Runs before the shop check, so the status bar setting applies even when the activity is
        // about to finish.
        permeateStateBar();

        long shopId = getShopId();
        long category_id = getCategeryId();

        // A missing, unparsable or non-positive shopId (for example "shopId=abc", which becomes
        // -1) closes the screen without adding a fragment.
        if (shopId > 0){
            setupScreen(savedInstanceState);
            mDeliveryFragment = DeliveryFragment.instance(shopId, category_id);
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.container, mDeliveryFragment).commit();
        } else {
            finish();
        }

        // The animation and watcher registration still happen after finish(), which is harmless
        // because onDestroy reverses them.
        goodsToCartAnimation = new GoodsToCartAnimation(this);
        CartManager.getInstance(this).setCurrentAnimation(goodsToCartAnimation);
        // 监听购物车动态更新
        WebActionManager.getInstance().registerActionWatch(this);
    }

    private void setupScreen(Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated, and in that case the welcome
        // route is opened.
        if (savedInstanceState != null) {
            Router.openUri("host/welcome", this);
        }
    }

    /**
     * Long.valueOf throws NumberFormatException on a null or non-numeric parameter; it is caught
     * and -1 is returned, so "category_id=12" gives 12 and an absent parameter gives -1.
     */
    private long getCategeryId(){
        Uri uri = Router.getUri(this);
        if (uri != null){
            String categoryId = uri.getQueryParameter("category_id");
            try {
                return Long.valueOf(categoryId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    private long getShopId(){
        Uri uri = Router.getUri(this);
        if (uri != null){
            String shopId = uri.getQueryParameter("shopId");
            try {
                return Long.valueOf(shopId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CartManager.getInstance(this).clear();
        WebActionManager.getInstance().unregisterActionWatch(this);
    }

    @Override
    public String getReferrerId() {
        // If the fragment supplies its own page tracking, its referrer wins; otherwise the fixed
        // delivery home page is used.
        if (mDeliveryFragment != null && mDeliveryFragment instanceof IPageTracker){
            return ((IPageTracker) mDeliveryFragment).getReferrerId();
        }

        return UrlProvider.getDeliveryHomePage();
    }

    @Override
    public void watch(String msg) {
        // Only the "shopcart" message refreshes the cart display and goods state; every other
        // message is ignored.
        if (TextUtils.equals(msg, "shopcart")){
            CartManager.getInstance(this).updateCartShow();
            CartManager.getInstance(this).updateGoodsState();
        }
    }
}
