/*
 * Opens the scan-buy settlement screen. It reads a settle type and its arguments, then attaches
 * one ScanBuySettleFragment to the container. The arguments come from Intent extras when
 * "memberCart" is present, and otherwise from the router URI's query string. A missing or unknown
 * type closes the activity before any fragment is added.
 */
package com.raldavik.cart.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.raldavik.cart.IShoppingCart;
import com.raldavik.cart.R;
import com.raldavik.cart.scanbuy.view.ScanBuySettleFragment;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

public class SettlementBillActivity extends FragmentActivity implements IPageTracker {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.permeateStateBar(this);
        DisplayUtils.setStatusBarBgColor(this, 0x333333);

        Intent intent = getIntent();
        int settleType = -1;
        String memberCart = null;
        String orderId = null;
        String shopId = null;

        // Extras take priority: a non-null memberCart means the URI is never consulted.
        if (intent != null) {
            memberCart = intent.getStringExtra("memberCart");
            settleType = intent.getIntExtra("settleType",-1);
        }
        if (memberCart == null) {

            Uri uri = Router.getUri(this);
            String strSettleType = uri.getQueryParameter("settleType");
            // A missing or non-numeric settleType ends the page here, so Integer.valueOf below
            // only sees digit strings.
            if (TextUtils.isEmpty(strSettleType) || !TextUtils.isDigitsOnly(strSettleType)){
                finish();
                return;
            }
            settleType = Integer.valueOf(strSettleType);
            orderId = uri.getQueryParameter("orderId");
            uri.getQueryParameter("tranId");
            shopId = uri.getQueryParameter("shopId");
        }

        // -1 is the "not supplied" default, e.g. extras carried memberCart but no settleType.
        if (settleType == -1) {
            finish();
            return;
        }
        setContentView(R.layout.activity_settlement_bill);
        Fragment fragment;
        // The first type builds from memberCart, the retry type from orderId and shopId, which
        // stay null on the extras path.
        if (settleType == IShoppingCart.TYPE_CART_SCAN_BUY){
            fragment = ScanBuySettleFragment.instance(memberCart);
        } else if (settleType == IShoppingCart.TYPE_SCAN_BUY_RETRY_SETTLE){
            fragment = ScanBuySettleFragment.instance(orderId,shopId);
        } else {
            finish();
            return;
        }

        // After recreation the fragment manager restores the old fragment, so adding again would
        // stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }


    @Override
    public String getReferrerId() {
        return UrlProvider.getScanBuySettlementBill();
    }
}
