/*
 * One page of the mall pager: a Tangram-driven RecyclerView inside a pull-to-refresh layout, with
 * an error container that takes the list's place on failure. setupPageContent must run before
 * setupViewModel, because the live-data observers use the engine, the refresh layout and the
 * follow view created there. pullData asks the shared view model for the main page at position 0
 * or an activity page otherwise. The results come back through live data keyed by position, and
 * each page keeps only its own entry. The needRequest flag starts true, is set again by showError
 * and cleared by hideError, so selecting a page fetches only until data has been shown.
 */
package com.garsabex.mall.view;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldavik.sjlh.common.component.BaseFragment;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.common.view.WhalePullWrapper;
import com.raldavik.widget.common.PullRefreshLayout;
import com.garsabex.mall.R;
import com.garsabex.mall.cell.BrandItemCell;
import com.garsabex.mall.cell.ImageCell;
import com.garsabex.mall.cell.ScaleBanner;
import com.garsabex.mall.cell.SpecialSaleCell;
import com.garsabex.mall.cell.TabBanner;
import com.garsabex.mall.cell.TitleTextCell;
import com.garsabex.mall.viewmodel.MallViewModel;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.TangramEngine;

import java.util.Map;

import org.json.JSONArray;

public class MallPageContainer extends FrameLayout {

    private TangramEngine engine;
    private Context mContext;
    private TangramBuilder.InnerBuilder builder;

    private BaseFragment mLifecycleOwner;
    private RecyclerView mRecyclerView;
    private int mPosition;
    private RelativeLayout mErrorContainer;
    private PullRefreshLayout mPullRefreshLayout;
    private WhalePullWrapper mPullWrapper;
    private MallViewModel mMallViewModel;
    private ImageView mFollowView;//关注按钮
    private JSONArray mJSONArray;
    private int mCode;
    private boolean needRequest = true;

    public MallPageContainer(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MallPageContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MallPageContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    public void setupPageContent(int position) {
        // Inflated without a parent and handed to the refresh layout as its content container.
        View container = View.inflate(mContext, R.layout.layout_mall_page_content, null);
        mRecyclerView = container.findViewById(R.id.mall_recycler);
        mErrorContainer = container.findViewById(R.id.error_container);
        // The refresh layout and the follow button are looked up in this view's own layout, not in
        // the inflated content.
        mPullRefreshLayout = findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefreshListener(new PullListener());
        mPullRefreshLayout.setHeaderRatio(8);
        mPullRefreshLayout.setContainer((ViewGroup) container);
        mPullRefreshLayout.setScrollUpView(mRecyclerView);
        mPullWrapper = new WhalePullWrapper(mPullRefreshLayout);
        builder = TangramBuilder.newInnerBuilder(getContext());
        // Cell types must be registered on the builder before build() creates the engine.
        registerCells();
        engine = builder.build();
        engine.bindView(mRecyclerView);
        mPosition = position;
        mFollowView = findViewById(R.id.fl_mall_follow);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Moves the follow button by the same vertical delta as the list, so it travels
                // with the content.
                mFollowView.scrollBy(0,dy);
            }
        });
    }

    //pager切换到当前页面
    public void onPageSelected() {
        if (needRequest) {
            pullData();
        }
    }

    private void registerCells() {
        // Each string is a component type name expected in the page JSON, mapped to the cell class
        // that renders it.
        builder.registerCell("sdg-container-scroll-banner", ScaleBanner.class);
        builder.registerCell("sdg-container-multi-page", TabBanner.class);
        builder.registerCell("sdg-container-image", ImageCell.class);
        builder.registerCell("sdg-container-text", TitleTextCell.class);
        builder.registerCell("sdg-container-brand-sell", BrandItemCell.class);
        builder.registerCell("sdg-container-sale-item", SpecialSaleCell.class);
    }

    public void setupViewModel(BaseFragment lifecycleOwner, MallViewModel mallViewModel) {
        this.mLifecycleOwner = lifecycleOwner;
        this.mMallViewModel = mallViewModel;
        setupLiveData();
    }

    private void setupLiveData() {
        // Without a view model no observers are attached, and the page never receives data or
        // errors.
        if (mMallViewModel == null) return;

        mMallViewModel.getHomeJsonArray().observe(mLifecycleOwner, new Observer<Map<Integer, JSONArray>>() {
            @Override
            public void onChanged(@Nullable Map<Integer, JSONArray> arrayMap) {
                // Every delivery ends the refresh animation, even when this page's entry has not
                // changed.
                mPullRefreshLayout.setOnRefreshComplete();
                mPullWrapper.stopAnim();
                JSONArray jsonArray = arrayMap.get(mPosition);
                // Compares references, so the same array object delivered again skips setData. A
                // null entry is still stored, so a later non-null array is rendered again.
                if (jsonArray != mJSONArray) {//防止重复不必要的绘制
                    if (jsonArray != null) {
                        engine.setData(jsonArray);
                        hideError();
                    }
                    mJSONArray = jsonArray;
                }
            }
        });
        mMallViewModel.getCodeLiveData().observe(mLifecycleOwner, new Observer<MallViewModel.ErrorCode>() {
            @Override
            public void onChanged(@Nullable MallViewModel.ErrorCode ec) {
                // The error live data is shared by all pages, and only errors tagged with this
                // page's position are shown.
                if(ec.getPos() == mPosition){
                    bindErrorView(ec.getCode());
                }
            }
        });

        mMallViewModel.getFollowBitmapLiveData().observe(mLifecycleOwner, new Observer<Bitmap>() {
            @Override
            public void onChanged(@Nullable Bitmap bitmap) {
                if(null != bitmap){
                    mFollowView.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void bindErrorView(ConnectionCode code) {
        mPullRefreshLayout.setOnRefreshComplete();
        mPullWrapper.stopAnim();
        int errorCode = code.getCode();

        // The error view is rebuilt only when the code differs from the last one. mCode starts at
        // 0, so the first error builds the view for any nonzero code.
        if (errorCode != mCode) {
            // The owning fragment builds the error view for this connection code.
            View errorView = mLifecycleOwner.getErrorView(code);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mErrorContainer.removeAllViews();
            mErrorContainer.addView(errorView, lp);
            showError();
        }
        mCode = errorCode;


    }

    private void showError() {
        // Marks the page for a new fetch the next time it is selected.
        needRequest = true;
        mErrorContainer.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(GONE);
    }

    private void hideError() {
        needRequest = false;
        mErrorContainer.setVisibility(GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 恢复网络，重新拉取请求
     */
    public void onReconnectNetwork() {
        pullData();
    }

    public void onReconnectServer(){
        pullData();
    }

    private void pullData() {
        // Position 0 is the main mall page; every other position loads the activity page for that
        // index.
        if(mPosition == 0){
            mMallViewModel.getMallPage();
        }else{
            mMallViewModel.getActivityPage(mPosition);
        }
    }

    public void unBindView() {
        // Releases the engine's hold on the RecyclerView; the adapter calls this for every cached
        // page.
        engine.unbindView();
    }

    private class PullListener implements PullRefreshLayout.OnRefreshListener {

        @Override
        public void onPullPercentage(float percent) {
        }

        @Override
        public void onPrepareRefresh() {
        }

        @Override
        public void onRefresh() {
            // The animation started here is stopped in the data observer or in bindErrorView,
            // whichever answers.
            MallPageContainer.this.mPullWrapper.startAnim();
            pullData();
        }

        @Override
        public void onCancelPrepareRefresh() {
        }

        @Override
        public void onSuspend() {
        }

    }


}
