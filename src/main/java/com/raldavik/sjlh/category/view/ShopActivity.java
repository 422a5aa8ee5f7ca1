/*
 * Hosts ShopFragment in the content container and passes it the intent's "shop_url" extra. It
 * keeps the same cart-animation registration as the category page: set in onCreate and cleared in
 * onDestroy.
 */
package com.raldavik.sjlh.category.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.BaseFragmentActivity;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.trade.cart.GoodsToCartAnimation;

public class ShopActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        String url = null;
        Intent intent = getIntent();
        if (null != intent) {
            url = intent.getStringExtra("shop_url");
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On a restore the fragment manager brings back the existing ShopFragment, so one is added
        // only on a first creation.
        if (savedInstanceState == null) {
            Fragment fragment = ShopFragment.instance();
            // Safe to dereference because ShopFragment.instance() always attaches an empty Bundle.
            fragment.getArguments().putString("shop_url", url);
            fragmentManager.beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss();
        }
        goodsToCartAnimation = new GoodsToCartAnimation(this);
        CartManager.getInstance(this).setCurrentAnimation(goodsToCartAnimation);

    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getShopPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the animation set in onCreate so the CartManager singleton stops holding this
        // activity's animation.
        CartManager.getInstance(this).setCurrentAnimation(null);
    }
}
