/*
 * Drives the home list screen: it builds the view tree once, feeds data from the shared Director
 * loader into a HomeListAdapter, and manages pull-to-refresh, an empty or error view, a
 * back-to-top button and a cart button. The hosting screen calls onCreateView, then forwards
 * lifecycle calls (containerResume, onDestroy) and data callbacks (onBindHomeInfo,
 * onBindRecommendInfo, onBindCommodityInfo). A scroll listener records row heights to estimate how
 * far the list has scrolled, clamps that to 40dp and reports it through MoveTitleListener while
 * shifting both buttons by the same amount. Paired boolean locks keep the show and hide animations
 * from restarting on every scroll event.
 */
package com.raldavik.sjlh.app.main.presenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;

import com.raldavik.pulltorefresh.PullToRefreshBase;
import com.raldavik.pulltorefresh.PullToRefreshListView;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.HomeListAdapter;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeMore;
import com.raldavik.sjlh.app.main.module.connection.parser.RecommendBean;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;
import com.raldavik.sjlh.app.main.util.Utils;
import com.raldavik.sjlh.app.main.view.TotopBtnView;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.trade.CartView;

public class HomeContainerPresenter {
    //是否禁用移动动画
    private static final boolean moveAnimClosed = true;

    //是否显示返回顶部动画
    private boolean lockBackTopShowState;
    //是否隐藏返回顶部动画
    private boolean lockBackTopHideState = true;

    //移动动画
    //是否移动向上动画
    private boolean lockMoveUpState;
    //是否移动向下动画
    private boolean lockMoveDownState = true;

    /**
     * True while the last row was on screen at the previous scroll event, so the move-down branch
     * runs only on the step away from the bottom.
     */
    private boolean isLastItem;
    //顶部动画offset
    private int mToolbarOffset = 0;
    //第一个可见项位置
    private int position;
    //显示返回顶部时的item数量
    private static final int BACK_TO_TOP_SHOW_ITEM_COUNT = 4;
    // 顶部浮动按钮，底部购物车
    private TotopBtnView mBackTopBtn;
    private CartView mCart;
    //结果页样式工厂
    private MartShowFactory martShowFactory;
    private Context context;
    private HomeListAdapter homeAdapter;
    private PullToRefreshListView homeListView;
    private Director director;
    /**
     * Position passed to every Director load request; stays 0 until setHomePosition is called.
     */
    private int homePosition;
    /**
     * Last view given to setEmptyView, kept so removeEmpty can detach it from its parent later.
     */
    private View errorView;
    private MoveTitleListener listener;
    /**
     * Upper bound for mToolbarOffset, 40dp converted to pixels in the constructor.
     */
    private int MaxOffset = 0;

    /**
     * Root view, inflated once; a non-null value means onCreateView already built everything and
     * later calls just return it.
     */
    private ViewGroup oneHourContainer;

    /**
     * Tag handed to the cart view; starts as the construction time in milliseconds and becomes the
     * position text after setHomePosition, but the cart only receives the value current when
     * onCreateView runs.
     */
    private String parentType;
    /**
     * The adapter and Director exist before any view, so binding calls that touch only the adapter
     * work before onCreateView.
     */
    public HomeContainerPresenter(Context context, MoveTitleListener listener) {
        this.context = context;
        martShowFactory = new MartShowFactory(context);
        homeAdapter = new HomeListAdapter(context, martShowFactory);
        director = Director.getInstance(context);
        this.parentType = String.valueOf(System.currentTimeMillis());
        this.listener = listener;
        MaxOffset = Utils.dip2px(context, 40);
    }

    public ViewGroup onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(oneHourContainer == null) {
            oneHourContainer = (ViewGroup) inflater.inflate(R.layout.fragment_one_hour, container, false);
            homeListView = (PullToRefreshListView) oneHourContainer.findViewById(R.id.one_hour_list);
            homeListView.getRefreshableView().setAdapter(homeAdapter);
            // 去除分割线
            homeListView.getRefreshableView().setDivider(null);
            // 去除弹性区域
            homeListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            homeListView.getRefreshableView().setDividerHeight(0);
            // 去除滑动条
            homeListView.getRefreshableView().setVerticalScrollBarEnabled(false);
            // A transparent selector hides the pressed highlight on list rows.
            ColorDrawable transparent = new ColorDrawable();
            transparent.setColor(Color.TRANSPARENT);
            homeListView.getRefreshableView().setSelector(transparent);

            homeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Same request as containerStartLoader and reConnectNetwork except that the
                    // second argument is false here.
                    director.startLoader(true, false, homePosition, true, true);
                }
            });
            homeListView.getRefreshableView().setEmptyView(null);
            //滚动方法
            homeListView.setOnScrollListener(new HomeListScrollListener());

            // 去掉没有更多分页
            homeListView.hideNoMoreLoad();

            mBackTopBtn = (TotopBtnView) oneHourContainer.findViewById(R.id.btnBackTop);
            mBackTopBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ListView) homeListView.getRefreshableView()).setSelection(0);
                    // Animates only when the locks record the button as shown, so a tap while it
                    // is hidden does not replay the fade-out.
                    if (!lockBackTopHideState) {
                        // 影藏
                        lockBackTopHideState = true;
                        lockBackTopShowState = false;
                        backTopBtnNeedShow(false);
                    }
                }
            });
            // 购物车
            mCart = (CartView) oneHourContainer.findViewById(R.id.cart_home);
            mCart.setParentType(parentType);
            mCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cart page URL is looked up from configuration under the key "trade" on
                    // every tap rather than stored.
                    String url = UrlProvider.getConfigUrl(context, "trade");
                    NewPageGenerator.startNewPage(context, url);
                }
            });
            mCart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int backCenterX = (mCart.getLeft() + mCart.getRight()) / 2;
                    mCart.getTop();
                    context.getResources().getDimensionPixelSize(R.dimen.home_title_layout_height);
                }
            });
            CartManager.getInstance(context).updateCartShow();
        }
        return oneHourContainer;
    }

    /**
     * Reports true both when no adapter exists and when it holds no contents.
     */
    public boolean isListContentEmpty(){
        if(homeAdapter != null){
            return  homeAdapter.getContents().isEmpty();
        }
        return true;
    }

    public int getHomePosition() {
        return homePosition;
    }

    /**
     * Also replaces parentType with the position as text.
     */
    public void setHomePosition(int homePosition) {
        this.homePosition = homePosition;
        this.parentType = String.valueOf(homePosition);
    }

    public void refreshFinish(){
        if(homeListView != null){
            homeListView.onRefreshComplete();
        }
    }

    /**
     * Detaches any previously shown empty view first; if the list view does not exist yet, the new
     * view is neither set nor remembered.
     */
    public void setEmptyView(View view){
        removeEmpty();
        if(homeListView != null){
            homeListView.setEmptyView(view);
            errorView = view;
        }
    }

    private void removeEmpty(){
        // After removal errorView still holds the reference, but its parent is null, so a repeated
        // call does nothing.
        if(errorView != null && errorView.getParent() != null) {
            ViewGroup group = (ViewGroup)errorView.getParent();
            group.removeView(errorView);
        }
    }

    /**
     * Starts a load on resume only when the Director is not already active, telling it whether the
     * list is empty, then resyncs the back-to-top locks with the button's real visibility.
     */
    public void containerResume(){
        if(!director.isActive()){
            director.onHomeResume(isListContentEmpty(), true, getHomePosition());
        }

        updateTotpBtnVisibilityState();
    }

    public void reConnectNetwork(){
        if(director != null) {
            director.startLoader(true, true, getHomePosition(), true, true);
        }
    }

    //更新返回顶部View的状态
    private void updateTotpBtnVisibilityState() {
        // If the locks record the button as shown but it is not actually visible, reset them to
        // hidden so the next idle stop past the threshold fades it in again.
        if (!lockBackTopHideState) {
            if (mBackTopBtn.getVisibility() != View.VISIBLE) {
                lockBackTopHideState = true;
                lockBackTopShowState = false;
            }
        }
    }

    public void containerStartLoader(){
        director.startLoader(true, true, getHomePosition(), true, true);
    }

    /**
     * The null checks matter because onCreateView may never have run, leaving both buttons unset.
     */
    public void onDestroy(){
        homeAdapter.onDestroy();
        if(mCart != null){
            mCart.unregisterCartObserver();
        }
        if(mBackTopBtn != null){
            mBackTopBtn.unregisterTotopBtnObserver();
        }
    }


    /**
     * Reads homeListView when the adapter has rows, so this needs onCreateView to have run first.
     */
    public void onBindHomeInfo(HomeBean info){
        //绑定头部数据
        homeAdapter.onBindHomeInfo(info);
        //如果有数据,则将光标移回到头部
        if(homeAdapter.getCount() > 0) {
            // A fresh home load jumps back to the first row; a load-more page keeps the current
            // scroll position.
            if (!info.isHomeLoadMore()) {
                homeListView.getRefreshableView().setSelection(0);
            }
        }
        // Content has arrived, so any empty or error view is detached.
        removeEmpty();
    }

    public void onBindRecommendInfo(RecommendBean info){
        homeAdapter.onBindRecommendInfo(info);
    }

    public void onBindCommodityInfo(HomeMore info){
        homeAdapter.onBindMorePage(info);
    }

    public void clearHomeContent(){
        homeAdapter.clear();
    }

    //返回顶部显示/隐藏动画
    private void backTopBtnNeedShow(boolean need) {
        // Called before onCreateView the button is not set yet, so nothing happens.
        if (mBackTopBtn == null) {
            return;
        }
        if (need) {
            //显示
            mBackTopBtn.setVisibility(View.VISIBLE);
            // Fades the button in or out over 800 ms with an overshoot interpolator; VISIBLE is
            // set before the fade-in starts, and INVISIBLE keeps the button's layout space when
            // hidden.
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mBackTopBtn, "alpha", 0f, 1f);
            fadeAnim.setInterpolator(new OvershootInterpolator());
            fadeAnim.setDuration(800).start();
        } else {
            //隐藏
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mBackTopBtn, "alpha", 1f, 0f);
            fadeAnim.setInterpolator(new OvershootInterpolator());
            fadeAnim.setDuration(800).start();
            mBackTopBtn.setVisibility(View.INVISIBLE);
        }
    }

    //移动动画已关闭，不做处理
    private void needMoveUp(View view, boolean need) {
    }

    /***
     * 自定义OnScrollListener
     */
    private class HomeListScrollListener implements AbsListView.OnScrollListener {
        /**
         * Maps an adapter position to the last measured height and top of that row, filled
         * whenever the row is the first visible child.
         */
        private SparseArray recordSp = new SparseArray(0);
        /**
         * First visible position from the latest computeScroll call; getScrollY sums the heights
         * of the rows before it.
         */
        private int mCurrentFirstVisibleItem = 0;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Stores the list's own first visible position in the shared field; only the idle
            // state is acted on.
            position = ((ListView) homeListView.getRefreshableView()).getFirstVisiblePosition();

            switch (scrollState) {
                case SCROLL_STATE_IDLE://滑动停止点
                    // For example, stopping with row 4 or later at the top shows the button and
                    // stopping at row 3 hides it; the lock pair makes each change animate once.
                    if (position >= BACK_TO_TOP_SHOW_ITEM_COUNT) {
                        if (!lockBackTopShowState) {
                            //显示
                            lockBackTopShowState = true;
                            lockBackTopHideState = false;
                            backTopBtnNeedShow(true);
                        }
                    } else {
                        if (!lockBackTopHideState) {
                            //隐藏
                            lockBackTopHideState = true;
                            lockBackTopShowState = false;
                            backTopBtnNeedShow(false);
                        }

                    }
                    break;

            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // The bottom is reached when first plus visible equals total, for example 18 + 6 = 24;
            // needMoveUp has an empty body, so these branches only flip the move locks and
            // isLastItem.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!lockMoveUpState) {
                    //移动向上
                    lockMoveUpState = true;
                    lockMoveDownState = false;
                    needMoveUp(mBackTopBtn, true);
                    needMoveUp(mCart, true);

                }
                isLastItem = true;
            } else {
                if (isLastItem) {
                    if (!lockMoveDownState) {
                        lockMoveUpState = false;
                        lockMoveDownState = true;
                        needMoveUp(mCart, false);
                        needMoveUp(mBackTopBtn, false);
                    }
                    isLastItem = false;
                }
            }
            View c = absListView.getChildAt(0);
            // With no child views, as on an empty list, the offset resets to 0 and the title
            // listener is not called.
            if (c == null) {
                mToolbarOffset = 0;
                return;
            }
            int firstViewTop2 = c.getTop();
            int firstPosition = absListView.getFirstVisiblePosition();
            // Estimated distance scrolled from the top, in pixels, built from the recorded row
            // heights.
            mToolbarOffset = computeScroll(absListView, firstVisibleItem);
            // Clamp into 0..MaxOffset; for example, an estimate of 300px becomes MaxOffset and a
            // negative one becomes 0.
            if (mToolbarOffset > MaxOffset) {
                mToolbarOffset = MaxOffset;
            }else if(mToolbarOffset<0){
                mToolbarOffset = 0;
            }

            // When the listener allows it, the title and both buttons move by the same clamped
            // offset so they stay aligned.
            if (listener != null && listener.moveTitleEnable()) {
                listener.move(mToolbarOffset);
                mCart.setTranslationY(mToolbarOffset);
                mBackTopBtn.setTranslationY(mToolbarOffset);
            }

        }

        /**
         * 记录第一个可见项的高度和top，计算列表的滚动距离
         */
        private int computeScroll(AbsListView view, int firstVisibleItem) {
            // Records the current first child's height and top under its position, reusing an
            // existing record, then derives the total scroll from all records.
            mCurrentFirstVisibleItem = firstVisibleItem;
            View firstVisiableChildView = view.getChildAt(0);

            if (firstVisiableChildView != null) {
                //当前item的索引值->(recordSP.get)->itemRecord-> 得到分别设置itemRecord的height和top
                ItemRecord itemRecord = null;
                itemRecord = (ItemRecord) recordSp.get(firstVisibleItem);
                if (itemRecord == null) {
                    itemRecord = new ItemRecord();
                }
                itemRecord.height = firstVisiableChildView.getHeight();
                itemRecord.top = firstVisiableChildView.getTop();
                // SparseArray.append acts like put when the key is not above the largest one, so a
                // revisited row's record is replaced in place.
                recordSp.append(firstVisibleItem, itemRecord);

                return getScrollY();
            }
            return 0;
        }


        /**
         * Scroll estimate is the sum of recorded heights of the rows above the first visible one,
         * minus that row's top. For example, rows 0 and 1 at 200px each and row 2 first with top
         * -50 give 400 - (-50) = 450. Rows that never became the first visible child add nothing
         * and are only logged, so the sum can come out too small.
         */
        private int getScrollY() {
            int height = 0;
            ItemRecord itemRecord = null;
            for (int i = 0; i < mCurrentFirstVisibleItem; i++) {
                itemRecord = (ItemRecord) recordSp.get(i);
                if (itemRecord != null) {
                    height += itemRecord.height;
                } else {
                    Log.d("simply", "!!!!!!!!!!!!! item record i:" + i + ", record sp size:" + recordSp.size());
                }
            }
            itemRecord = (ItemRecord) recordSp.get(mCurrentFirstVisibleItem);
            // A missing record counts as a top of 0.
            if (itemRecord == null) {
                itemRecord = new ItemRecord();
            }
            return height - itemRecord.top;
        }

        //为了得到滚动距离
        private class ItemRecord {
            int height = 0;
            int top = 0;
        }
    }

    /**
     * Receiver for the scroll offset: moveTitleEnable is checked on every scroll event, and move
     * receives the clamped offset in pixels, from 0 up to 40dp.
     */
    public interface MoveTitleListener {
        void move(int delta);
        boolean moveTitleEnable();
    }
}
