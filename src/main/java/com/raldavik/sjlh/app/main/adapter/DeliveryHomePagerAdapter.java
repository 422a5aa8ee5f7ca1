/*
 * Pages through the given fragments, with tab titles taken from a fixed two-entry array. The page
 * count is the title array's length rather than the list's, so the fragments list needs at least
 * two entries, and any entries beyond the second are never shown.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raldavik.sjlh.common.component.BaseFragment;

import java.util.List;

public class DeliveryHomePagerAdapter extends FragmentPagerAdapter {


    private List<BaseFragment> fragments;


    public DeliveryHomePagerAdapter(FragmentManager fm, Context context, List<BaseFragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    private Context context;
    /**
     * Titles for pages 0 and 1; getCount and getPageTitle both read this array.
     */
    private String[] mTabTitle = {"活动", "分类"};


    @Override
    public Fragment getItem(int position) {

        return fragments.get(position);
    }

    @Override
    public int getCount() {

        return mTabTitle.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitle[position];
    }
}
