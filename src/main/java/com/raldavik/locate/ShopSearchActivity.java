/*
 * Hosts one search fragment in the activity's content container and passes the hardware back key
 * to it. On first creation initView builds a new fragment and commits it at once. After recreation
 * it reuses the fragment the FragmentManager restored. The page reports the shop-search page id to
 * the page tracker.
 */
package com.raldavik.locate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.raldavik.locate.fragment.SearchFragment;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.StatusBarUtil;

import java.util.List;

public class ShopSearchActivity extends FragmentActivity implements IPageTracker {

    SearchFragment mSearchFragment;

    FragmentManager mFragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // After recreation the manager already holds the restored fragments, so reusing the
        // SearchFragment found there keeps a second copy from being added on top of it.
        if (savedInstanceState != null){
            List<Fragment> fragmentList = mFragmentManager.getFragments();
            // The null check lets the loop run zero times if the manager returns no list.
            for (int i = 0; fragmentList != null && i < fragmentList.size(); i++){
                Fragment fragment = fragmentList.get(i);
                if (fragment instanceof SearchFragment){
                    mSearchFragment = (SearchFragment) fragment;
                }
            }
        }
        if (mSearchFragment == null){
            mSearchFragment = SearchFragment.newInstance();
            transaction.add(R.id.content_fragment,mSearchFragment);
            // Committing now runs the transaction synchronously, so the fragment is attached
            // before onCreate returns. Allowing state loss keeps the commit from throwing if state
            // was already saved.
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment's return value decides whether the back press counts as handled.
        // mSearchFragment is always set in onCreate, so it is non-null here.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            //物理键处理
            return mSearchFragment.onKeyDown();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getShopSearchPage();
    }
}
