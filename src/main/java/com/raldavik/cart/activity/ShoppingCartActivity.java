/*
 * Shows the scan-buy cart by passing the router URI's shopId and shopName into a
 * ScanBuyCartFragment placed in the container. It closes itself when no URI is available.
 */
package com.raldavik.cart.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.raldavik.cart.R;
import com.raldavik.cart.scanbuy.view.ScanBuyCartFragment;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

public class ShoppingCartActivity extends FragmentActivity implements IPageTracker {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.permeateStateBar(this);
        DisplayUtils.setStatusBarBgColor(this, 0x333333);
        setContentView(R.layout.activity_cart);

        //获取传递参数，如果有异常，当前页面自动关闭
        Uri uri = Router.getUri(this);
        if (uri != null) {
            //购物车页面Fragment
            String shopID = uri.getQueryParameter("shopId");
            String shopName = uri.getQueryParameter("shopName");
            // Either query value is null when absent from the URI, and it is handed to the
            // fragment unchanged.
            Fragment cartFragment = ScanBuyCartFragment.instance(shopID, shopName);
            //Fragment_container即container代表Fragment的容器
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, cartFragment).commit();
            }
        } else {
            super.finish();
        }


    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getScanBuyShoppingCart();
    }
}
