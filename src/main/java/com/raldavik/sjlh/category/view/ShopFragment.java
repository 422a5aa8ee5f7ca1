/*
 * Shows a single shop's goods page through a ShopPresenter, which builds the view and receives the
 * lifecycle and reconnect events. The shop id comes from the "shopId=" parameter of the launch
 * URL, with "shop_id" saved in the arguments as the fallback, and the chosen id is written back to
 * "shop_id". The presenter must be built in onCreate before onCreateView asks it for the
 * container.
 */
package com.raldavik.sjlh.category.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.sjlh.category.viewmodel.ShopPresenter;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;

public class ShopFragment extends BaseFragment {

    private ShopPresenter mShopPresenter;

    public static BaseFragment instance() {
        BaseFragment fragment = new ShopFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        /**
         * 需要判断 arguments 是否为 null
         */
        if (null == bundle) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        // The shop id is read from the launch URL before the URL is blanked, and is kept in the
        // arguments so later creations see it.
        String shopId = getShopId(bundle.getString("shop_url", ""));
        // Used when the URL gives no digits-only id, for example after the URL was already blanked
        // on an earlier creation.
        if (TextUtils.isEmpty(shopId)) {
            shopId = bundle.getString("shop_id", "");
        }
        bundle.putString("shop_id", shopId);
        mShopPresenter = new ShopPresenter(shopId, getActivity());
        mShopPresenter.setErrorGuard(this);
        bundle.putString("shop_url", "");
    }

    /**
     * Returns the parameter only when it is all digits; for example "305" is kept, while "30x" or
     * a missing parameter gives "".
     */
    private String getShopId(String url) {
        String shopId = getParam(url, "shopId=");
        if (null == shopId || !TextUtils.isDigitsOnly(shopId)) {
            shopId = "";
        }
        return shopId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return mShopPresenter.getCategoryContainer(inflater, container, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (null != mShopPresenter) {
            mShopPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mShopPresenter) {
            mShopPresenter.onPause();
        }
    }

    @Override
    public String getReferrerId() {
        return  UrlProvider.getShopPage();
    }

    @Override
    public void onReconnectNetwork() {
        super.onReconnectNetwork();
        mShopPresenter.showLoading();
    }

    @Override
    public void onReconnectServer() {
        super.onReconnectServer();
        mShopPresenter.showLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mShopPresenter.onDestroy();
    }
}
