/*
 * Shows a shop page whose view and lifecycle are handed to a ShopPresenter, built in onCreate from
 * the "shopId=" value of the "shop_url" argument. Resume, pause and destroy are forwarded to the
 * presenter. On network or server reconnection the presenter shows its loading state and is added
 * to the Director's shop callbacks.
 */
package com.raldavik.sjlh.app.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.presenter.ShopPresenter;

public class ShopFragment extends BaseFragment {
    private ShopPresenter mShopPresenter;
    private Director mDirector;


    public static BaseFragment instance(){
        BaseFragment fragment = new ShopFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A Bundle is ensured here so the putString at the end of onCreate always has a target.
        if(args == null){
            args = new Bundle();
            setArguments(args);
        }
        String url = args.getString("shop_url","");
        String shopId = getShopId(url);

        mShopPresenter = new ShopPresenter(shopId,getActivity());
        mShopPresenter.setErrorGuard(this);
        mShopPresenter.onCreate();
        mDirector = Director.getInstance(getActivity());
        // Once read, the URL is blanked, so a later onCreate using these same arguments gets an
        // empty shop id.
        args.putString("shop_url","");

    }

    private String getShopId(String url) {
        // The value after "shopId=" is kept only if it is non-null and all digits: "123" is
        // returned, while "12a" or a missing parameter gives an empty string.
        String shopId = getParam(url, "shopId=");
        if(shopId != null && TextUtils.isDigitsOnly(shopId)){
            return shopId;
        }else{
            return "";
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter inflates the whole view, so it must already exist from onCreate.
        return mShopPresenter.getCategoryContainer(inflater,container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mShopPresenter != null)
            mShopPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mShopPresenter!=null)
            mShopPresenter.onPause();
    }

    @Override
    public String getReferrerId() {
        return super.getReferrerId();
    }

    @Override
    public String getSPM() {
        return super.getSPM();
    }

    @Override
    public void onReconnectNetwork() {
        super.onReconnectNetwork();
        mShopPresenter.showLoading();
        // Re-adding the presenter as a shop callback lets it receive the data requested after the
        // reconnect.
        mDirector.addShopCallbacks(mShopPresenter);

    }

    @Override
    public void onReconnectServer() {
        super.onReconnectServer();
        mShopPresenter.showLoading();
        mDirector.addShopCallbacks(mShopPresenter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mShopPresenter.onDestroy();
    }

}
