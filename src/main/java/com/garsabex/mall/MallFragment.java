/*
 * Builds the mall screen for one shop. The pager's adapter is tied to the tab strip, and swipes
 * keep both of them on the same page. A fragment-scoped MallViewModel drives the view through
 * LiveData: the selected page index, the background colour, the background image URL and the
 * header bitmap. The loaded background bitmap is handed back to the view model. The shop id comes
 * from the arguments set in instance() and is given to the view model only after every observer is
 * attached. The reconnect callbacks go only to the page currently shown.
 */
package com.garsabex.mall;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageLoadingListener;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;
import com.garsabex.mall.view.MallPageContainer;
import com.garsabex.mall.view.MallSlideTabLayout;
import com.garsabex.mall.view.MallViewPagerAdapter;
import com.garsabex.mall.viewmodel.MallViewModel;

/**
 * The mall of one shop: the channel tabs over a pager of MallPageContainer pages, on the mall's background.
 */
public class MallFragment extends BaseFragment {

    private MallViewPagerAdapter mAdapter;

    /**
     * Passes the shop id through the arguments rather than a field, so it survives recreation;
     * onCreateView reads it back with getLong.
     */
    public static MallFragment instance(long shopId) {
        MallFragment fragment = new MallFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("shopId", shopId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_mall, container, false);
        final ImageView header = view.findViewById(R.id.mall_header);
        final MallSlideTabLayout tabLayout = view.findViewById(R.id.mall_tabs);
        final ViewPager viewPager = view.findViewById(R.id.mall_pager);
        // The adapter receives the tab layout so it can work with the tabs directly, alongside the
        // page listener below.
        mAdapter = new MallViewPagerAdapter(this, tabLayout);
        viewPager.setAdapter(mAdapter);
        // On each swipe, moves the tab highlight and tells the adapter the current page, which
        // getCurMallPage later depends on.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                mAdapter.setCurrentPage(position);
            }
        });

        // The view model is scoped to this fragment, so its LiveData values outlive view
        // recreation and are delivered again when the observers attach.
        final MallViewModel viewModel = ViewModelProviders.of(this).get(MallViewModel.class);
        // Lets the view model choose the page, for example when a tab is tapped.
        viewModel.getCurrentPageIndex().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer index) {
                viewPager.setCurrentItem(index);
            }
        });
        viewModel.getBgColorLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer color) {
                view.setBackgroundColor(color);
            }
        });
        // Loads the published URL into a bitmap and hands the result back through
        // setMallBackground; a failed load is ignored and leaves the previous background in place.
        viewModel.getHomeBackgroundLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String url) {
                ImageLoader.loadImage(url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingFailure(String tag, View loadingView) {
                    }

                    @Override
                    public void onLoadingComplete(String tag, View loadingView, Bitmap loadedBitmap) {
                        viewModel.setMallBackground(loadedBitmap);
                    }
                });
            }
        });
        viewModel.getHeaderBitmapLiveData().observe(this, new Observer<Bitmap>() {
            @Override
            public void onChanged(@Nullable Bitmap bitmap) {
                header.setImageBitmap(bitmap);
            }
        });
        // Starts the view model on this shop; with no argument stored, getLong yields 0.
        viewModel.setShopId(getArguments().getLong("shopId"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, for example on the back stack, so the adapter is
        // detached from the old views here; mAdapter always exists at this point because
        // onCreateView created it.
        mAdapter.unBindView();
    }

    @Override
    public void onReconnectNetwork() {
        // Null until the adapter has a current page, in which case the reconnect is dropped.
        MallPageContainer page = mAdapter.getCurMallPage();
        if (page != null) {
            page.onReconnectNetwork();
        }
    }

    @Override
    public void onReconnectServer() {
        MallPageContainer page = mAdapter.getCurMallPage();
        if (page != null) {
            page.onReconnectServer();
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getMallShop();
    }
}
