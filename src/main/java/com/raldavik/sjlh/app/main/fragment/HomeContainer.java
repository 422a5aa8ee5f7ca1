/*
 * A thin fragment shell that passes its view creation, resume and reconnection callbacks to an
 * injected HomeContainerPresenter, which builds the actual view. setPresenter must be called
 * before the fragment creates its view; otherwise onCreateView returns null and the other
 * callbacks do nothing. The active flag, home index and wake-up listener are only stored here for
 * other code to read and write.
 */
package com.raldavik.sjlh.app.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.presenter.HomeContainerPresenter;
import com.raldavik.sjlh.app.main.view.HomePagerAdapter;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;

public class HomeContainer extends BaseFragment {
    private HomePagerAdapter.WakeUpListener mWakeUpListener;
    private HomeContainerPresenter mContainerPresenter;
    private boolean isActive = false;
    private int mHomeIndex;

    /**
     * An empty Bundle is attached so that later getArguments calls return a bundle rather than
     * null.
     */
    public static HomeContainer instance() {
        HomeContainer homeFragment = new HomeContainer();
        Bundle args = new Bundle();
        homeFragment.setArguments(args);
        return homeFragment;
    }

    public void setPresenter(HomeContainerPresenter presenter) {
        mContainerPresenter = presenter;
    }

    public void setWakeUpListener(HomePagerAdapter.WakeUpListener wakeUpListener) {
        mWakeUpListener = wakeUpListener;
    }

    public HomeContainerPresenter getPresenter() {
        return mContainerPresenter;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getHomeIndex() {
        return mHomeIndex;
    }

    public void setHomeIndex(int homeIndex) {
        mHomeIndex = homeIndex;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContainerPresenter != null) {
            // Returning null means the fragment has no UI, so a fragment added before setPresenter
            // shows nothing.
            return mContainerPresenter.onCreateView(inflater, container, savedInstanceState);
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mContainerPresenter != null) {
            mContainerPresenter.containerResume();
        }
    }

    public void setEmptyView(HomeBean homeBean) {
        if (mContainerPresenter == null) {
            return;
        }
        // A null bean clears the empty view; otherwise getErrorView picks the error view from the
        // bean's code bean.
        if (homeBean == null) {
            mContainerPresenter.setEmptyView(null);
        } else {
            View emptyView = getErrorView(homeBean.getCodeBean());
            mContainerPresenter.setEmptyView(emptyView);
        }
    }

    @Override
    public void onReconnectNetwork() {
        if (mContainerPresenter != null) {
            mContainerPresenter.reConnectNetwork();
        }
    }

    @Override
    public void onReconnectServer() {
        if (mContainerPresenter != null) {
            mContainerPresenter.containerStartLoader();
        }
    }

    @Override
    public int getTitleBarHeight() {
        // Reads the dimension resource as a pixel size, so this works only while the fragment is
        // attached to a context.
        return getResources().getDimensionPixelSize(R.dimen.home_title_layout_height);
    }


    @Override
    public String getReferrerId() {
        return UrlProvider.getTheaterPage();
    }
}
