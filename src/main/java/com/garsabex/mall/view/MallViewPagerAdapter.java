/*
 * Pager adapter that shows one MallPageContainer per tab, using a MallViewModel scoped to the
 * fragment and shared with the pages and the tab layout. The tab-list live data rebuilds the tab
 * strip, sets the page count and refreshes the pager. Pages are created on first use, cached by
 * position and reused; destroyItem only detaches them. setPrimaryItem tracks the current page,
 * setCurrentPage triggers a fetch on a cached page, and unBindView unbinds every cached page's
 * engine.
 */
package com.garsabex.mall.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.sjlh.common.component.BaseFragment;
import com.garsabex.mall.R;
import com.garsabex.mall.viewmodel.MallViewModel;

import java.util.HashMap;
import java.util.List;

public class MallViewPagerAdapter extends PagerAdapter{

    private BaseFragment mFragment;
    private Context mContext;
    private MallViewModel mMallViewModel;
    private SparseArray<MallPageContainer> mPageCacheArray;
    private MallSlideTabLayout mMallSlideTabLayout;
    private MallPageContainer mCurMallPage;
    private int mPageCount;


    public MallViewPagerAdapter(BaseFragment fragment, MallSlideTabLayout mallSlideTabLayout) {
        this.mFragment = fragment;
        this.mMallSlideTabLayout = mallSlideTabLayout;
        mContext = mFragment.getContext();

        // ViewModelProviders returns the instance tied to this fragment, so pages and tabs observe
        // the same data.
        mMallViewModel = ViewModelProviders.of(mFragment).get(MallViewModel.class);
        mMallViewModel.getHomeTabLiveData().observe(mFragment, new Observer<List<HashMap<String, String>>>() {
            @Override
            public void onChanged(@Nullable List<HashMap<String, String>> list) {
                mMallSlideTabLayout.setTabStrip(list);
                // A null list gives one page, matching the placeholder tab; an empty list gives
                // zero pages.
                if(list != null){
                    mPageCount = list.size();
                }else{
                    mPageCount = 1;
                }
                notifyDataSetChanged();
            }
        });
        this.mMallSlideTabLayout.setMallViewModel(mMallViewModel);

        // Only a capacity hint; the SparseArray grows as pages are put.
        mPageCacheArray = new SparseArray<>(mPageCount);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        MallPageContainer mallPage = mPageCacheArray.get(position);
        if(mallPage == null){
            // The root of layout_mall_page must be a MallPageContainer. Content is set up before
            // the view model so the observers find their views.
            mallPage =  (MallPageContainer)View.inflate(mContext, R.layout.layout_mall_page, null);
            mallPage.setupPageContent(position);
            mallPage.setupViewModel(mFragment, mMallViewModel);
            mPageCacheArray.put(position, mallPage);
        }
        container.addView(mallPage);
        return mallPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cached instance stays in mPageCacheArray, so instantiateItem later adds the same
        // view back.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if(object instanceof MallPageContainer){
            mCurMallPage = (MallPageContainer)object;
        }
        super.setPrimaryItem(container, position, object);
    }


    public MallPageContainer getCurMallPage() {
        return mCurMallPage;
    }

    public void setCurrentPage(int pos){
        // The page at pos must already have been instantiated; otherwise get returns null.
        mPageCacheArray.get(pos).onPageSelected();
    }

    public void unBindView(){
        for(int i =0; i< mPageCacheArray.size(); i++){
            MallPageContainer page = mPageCacheArray.valueAt(i);
            if(page!= null){
                page.unBindView();
            }
        }
    }


}
