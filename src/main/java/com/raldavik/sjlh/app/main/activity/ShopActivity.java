/*
 * Shop screen. It takes the shop_url extra from the launching Intent, passes it to a ShopFragment
 * through the fragment's arguments Bundle, and registers a GoodsToCartAnimation with CartManager
 * as the current animation.
 */
package com.raldavik.sjlh.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.anim.GoodsToCartAnimation;
import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.fragment.ShopFragment;
import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 店铺页面
 * 
 */
public class ShopActivity extends BaseFragmentActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);

        Intent intent = getIntent();
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra("shop_url");
        }
        // 获得Fragment管理器
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only a first creation adds the fragment. On recreation the restored fragment keeps the
        // arguments it was given, so the Intent is read but its url goes unused.
        if (savedInstanceState == null) {
            Fragment fragment = ShopFragment.instance();
            Bundle bundle = fragment.getArguments();
            bundle.putString("shop_url", url);
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.add(R.id.content, fragment);
            // 通过事务，开始对Fragment操作
            fragmentTransaction.commitAllowingStateLoss();
        }
        
        // This runs on every creation, including recreation, so after a recreation the cart
        // manager is given the new instance's animation.
        goodsToCartAnimation = new GoodsToCartAnimation(this);
        CartManager.getInstance(this).setCurrentAnimation(goodsToCartAnimation);
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getShopReferrer();
    }
}
