/*
 * Order list screen. It reuses the activity_category layout and, on first creation only, adds an
 * OrderFragment to its content container; restored instances are left to the fragment manager.
 */
package com.raldavik.sjlh.app.main.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.fragment.BaseFragment;
import com.raldavik.sjlh.app.main.fragment.OrderFragment;
import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 订单列表页面
 * 
 */
public class OrderActivity extends BaseFragmentActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);

        // 获得Fragment管理器
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            BaseFragment fragment = OrderFragment.instance();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.add(R.id.content, fragment);
            // 通过事务，开始对Fragment操作
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Reports the order page referrer from UrlProvider as this screen's referrer id. Unlike the
     * category and shop screens, this one passes no extras and sets no cart animation.
     */
    @Override
    public String getReferrerId() {
        return UrlProvider.getOrderReferrer();
    }
}
