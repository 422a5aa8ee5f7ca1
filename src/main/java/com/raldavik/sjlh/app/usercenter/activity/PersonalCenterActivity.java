/*
 * Hosts the personal center screen: it makes the status bar see-through with light-style icons and
 * adds PersonalCenterFragment2 into R.id.container. When the system recreates it from saved state,
 * it opens the welcome route instead of rebuilding the fragment. The back key opens the main
 * theater route with a slide animation and finishes this screen rather than returning to the
 * previous one.
 */
package com.raldavik.sjlh.app.usercenter.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.StatuBarUtils;

import java.util.List;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends FragmentActivity implements IPageTracker {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcenter);
        StatuBarUtils.permeateStateBar(this);
        StatuBarUtils.chanegStateBarLogoStyle(this, StatuBarUtils.STATE_BAR_LIGHT_STYLE);
        setupScreen(savedInstanceState);


    }


    /**
     * A non-null savedInstanceState means recreation; opening host/welcome and returning ensures
     * the fragment is only added on a fresh start.
     */
    private void setupScreen(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Router.openUri("host/welcome", this);
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (savedInstanceState != null) {
            List<Fragment> fragments = fm.getFragments();
            if (null != fragments) {
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment != null) {
                        ft.remove(fragment);
                    }
                }
            }
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added through a new transaction that is committed right away.
        fragmentTransaction.add(R.id.container, PersonalCenterFragment2.instance())
                .commit();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getPersonalCenterPage();
    }

    /**
     * 按手机上返回键，跳转到首页
     */
    @Override
    public void onBackPressed() {//按手机上返回键
       // Back press routes to the main theater, then finish removes this activity so back does not
       // return to it.
       Router.openUri( UrlProvider. URI_MAIN_THEATER,this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }
}
