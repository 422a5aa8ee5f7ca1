/*
 * Supplies three fixed order tabs to a ViewPager and forwards order data and load requests to the
 * OrderContainer fragments that currently exist. Tab position p maps to order type p + 1, so
 * positions 0, 1 and 2 carry types 1, 2 and 3. The bind and load methods match a tab either by
 * that type or by its position. mOrderList is filled in getItem and instantiateItem and pruned in
 * destroyItem, so it follows the fragments the pager currently holds.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.raldavik.sjlh.app.main.model.OrderResponse;
import com.raldavik.sjlh.order.view.OrderContainer;

import java.util.ArrayList;
import java.util.List;

public class TabViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds only the containers currently instantiated by the pager; the bind and load calls reach
     * only these.
     */
    private List<OrderContainer> mOrderList = new ArrayList<OrderContainer>();

    private String mTabTitle[] = new String[]{"未完成", "已完成", "已取消"};

    public TabViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        OrderContainer tab = OrderContainer.newInstance();
        tab.setOrderType(position + 1);
        tab.setPosition(position);
        mOrderList.add(tab);
        return tab;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // Fragments restored by the FragmentManager do not pass through getItem, so they are added
        // here; the contains check keeps a fragment that getItem just created from being listed
        // twice.
        if (item instanceof OrderContainer && !mOrderList.contains(item)) {
            mOrderList.add((OrderContainer) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Entries are removed by the order type derived from the position. The loop walks
        // backwards so a removal does not shift the next unchecked entry.
        int orderType = position + 1;
        for (int i = mOrderList.size() - 1; i >= 0; i--) {
            if (orderType == mOrderList.get(i).getOrderType()) {
                mOrderList.remove(i);
            }
        }
    }

    @Override
    public int getCount() {
        return mTabTitle.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitle[position];
    }


    public void onBindOrderInfo(OrderResponse order) {
        for (OrderContainer tab : mOrderList) {
            if (tab.getOrderType() == order.getOrderType()) {
                tab.onBindOrderInfo(order);
            }
        }
    }

    public void onBindMoreOrderInfo(OrderResponse order) {
        for (OrderContainer tab : mOrderList) {
            if (tab.getOrderType() == order.getOrderType()) {
                tab.onBindOrderMoreInfo(order);
            }
        }
    }

    public void clearOrderList() {
        for (OrderContainer tab : mOrderList) {
            tab.clearOrderList();
        }
    }

    /**
     * Marks the tab of orderType active and returns false at the first other tab that is inactive;
     * tabs after that point are not visited. It returns true only when every other listed tab is
     * already active.
     */
    public boolean allContainerWakeUp(int orderType) {
        for (OrderContainer tab : mOrderList) {
            if (tab.getOrderType() == orderType) {
                tab.setActive(true);
            } else if (!tab.isActive()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reloads the first tab at this position when it is flagged for reload or the load is forced.
     * It returns false when nothing was loaded, including when no live tab has that position.
     */
    public boolean loadOrderListByPosition(int position, boolean needForceLoad) {
        for (OrderContainer tab : mOrderList) {
            if (tab.getPosition() == position) {
                if (tab.isNeedReload() || needForceLoad) {
                    tab.initOrderList();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only tabs listed now are affected; tabs created later keep their own flag.
     */
    public void resetReloadStatus(boolean status) {
        for (OrderContainer tab : mOrderList) {
            tab.setNeedReload(status);
        }
    }

    /**
     * Loads only the first tab with this type and ignores its reload flag.
     */
    public void loadOrderListByType(int type) {
        for (OrderContainer tab : mOrderList) {
            if (tab.getOrderType() == type) {
                tab.initOrderList();
                return;
            }
        }
    }
}
