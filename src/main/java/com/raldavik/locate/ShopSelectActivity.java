/*
 * Shows a tabbed picker whose tab titles come from the locate_tabs string array, paging through
 * fragments from TabViewPagerAdapter under a SlidingTabLayout header. The on-screen back button
 * and the hardware back key both first ask the current tab's fragment to handle back. The activity
 * finishes only when that fragment declines. The tracker referrer id comes from whichever tab is
 * current, so it changes as the user swipes. initView must run before initData, because initData
 * wires the adapter into the views initView looks up.
 */
package com.raldavik.locate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.raldavik.locate.adapter.TabViewPagerAdapter;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.utils.StatusBarUtil;
import com.raldavik.widget.tablayout.SlidingTabLayout;

public class ShopSelectActivity extends FragmentActivity implements View.OnClickListener,IPageTracker{

    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private TabViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_select);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        initView();
        initData();
    }

    private void initData() {
        pagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(),getResources().getStringArray(R.array.locate_tabs));
        viewPager.setAdapter(pagerAdapter);

        slidingTabLayout.setDistributeEvenly(true);
        // The colorizer ignores position, so every tab shares one indicator color.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.text_bg_company);
            }
        });
        slidingTabLayout.setCustomTabView(R.layout.item_tab_indicator,R.id.sliding_title_text);
        slidingTabLayout.setViewPager(viewPager);
    }

    private void initView() {
        slidingTabLayout = ((SlidingTabLayout) findViewById(R.id.stl_header));
        viewPager = ((ViewPager) findViewById(R.id.vp_content));

        findViewById(R.id.rl_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_back) {
            // onBack returning true means the fragment handled back itself, so the activity stays
            // open; false means nothing was left to undo, so the page closes.
            if (!pagerAdapter.getCurFragment().onBack()){
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (!pagerAdapter.getCurFragment().onBack()){
                finish();
            }
            // Back is handled here and super.onKeyDown is skipped, so the default back behaviour
            // does not run. False is returned whether or not the activity finished.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getReferrerId() {
        // Relies on pagerAdapter, which initData sets during onCreate.
        return pagerAdapter.getCurFragment().getReferrerId();
    }
}
