/*
 * Supplies one PagerFragment for each tab title, built from its position, and remembers the
 * fragment the pager last reported as primary so callers can reach the page that is showing.
 */
package com.raldavik.locate.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.raldavik.locate.fragment.PagerFragment;

public class TabViewPagerAdapter extends FragmentPagerAdapter {
    private String[] tabTitle;
    private PagerFragment curFragment;

    public TabViewPagerAdapter(FragmentManager fm, String[] tabTitle) {
        super(fm);
        this.tabTitle = tabTitle;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // curFragment stays null until the pager first calls this method, and it is changed only
        // for objects of type PagerFragment.
        if (object instanceof PagerFragment)
            curFragment = (PagerFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
        // each tab's fragment is created once per manager.
        return PagerFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return tabTitle.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitle[position];
    }

    public PagerFragment getCurFragment() {
        return curFragment;
    }
}
