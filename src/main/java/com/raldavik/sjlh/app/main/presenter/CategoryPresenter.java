/*
 * Drives a two-pane shopping screen: a category list on one side and a goods list on the other,
 * both fed from one CategoryBean that the Director singleton delivers through callbacks. onCreate
 * registers this presenter with Director and may start the first load. getCategoryContainer
 * inflates and wires the layout once. onBindCategoryInfo then shows either an error view or the
 * bound data, and resets the paging state. Scrolling the goods list moves the category highlight,
 * tapping a category jumps the goods list, and empty goods rows request pages of 35 items.
 * onDestroy relies on onCreate and getCategoryContainer having run, since it uses director and
 * mCart unchecked.
 */
package com.raldavik.sjlh.app.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldavik.runtime.autotrace.AutoTraceItemClickListener;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.Workspace;
import com.raldavik.sjlh.app.main.adapter.CategoryListAdapter;
import com.raldavik.sjlh.app.main.adapter.GoodsListAdapter;
import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.fragment.ErrorGuard;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.parser.CategoryCode;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.view.CartView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.STAgent;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.webview.view.WebWaitingView;

import java.util.List;

/**
 * Receives category data and extra goods pages from Director, and missing-row reports from
 * GoodsListAdapter; subclasses can swap the layout, goods adapter and scroll listener through the
 * protected factory methods.
 */
public class CategoryPresenter implements Director.CategoryCallbacks, GoodsListAdapter.GoodsListListener {

    private static final int TYPE = 0;//传统

    protected Context context;
    protected Director director;
    protected CategoryBean categoryBean;

    private ErrorGuard errorGuard;

    private ViewGroup categoryContainer;
    protected ListView categoryList;
    private View categoryListContainer;
    private View categoryDivider;
    protected ListView goodsList;

    protected CategoryListAdapter categoryAdapter;
    protected GoodsListAdapter goodsAdapter;

    private TextView categoryTitle;
    protected CartView mCart;
    private View mSearch;
    private View backContainer;
    private FrameLayout errorViewHolder;

    /**
     * Category and page of the last loadMoreCategory request, kept so the same request is not sent
     * twice in a row; each successful bind resets both to -1 so the next request always goes out.
     */
    private int lastBeginPage;
    private long lastCatId;

    protected LayoutInflater inflater;
    private WebWaitingView mLoading;

    /**
     * Starts at -1 so the first onScroll callback always counts as a change of first visible row.
     */
    protected int lastFirstVisible = -1;
    /**
     * Goods row that a category tap just jumped to; updateCategorySelection skips syncing while
     * the first visible row equals it.
     */
    private int selection = -1;
    /**
     * Smallest positive visible-row count seen so far, capped at its start value of 100; with
     * countTotal it marks the tail rows that cannot be scrolled to the top.
     */
    protected int countVisibleMin = 100;
    protected int countTotal;

    /**
     * Set by each successful bind so onHiddenChanged scrolls both lists to the top once; an
     * explicit category selection clears it.
     */
    private boolean selectTopItem = false;
    /**
     * Category asked for before data arrived; onBindCategoryInfo applies it after binding and
     * resets it to -1.
     */
    protected long selectCatId = -1;
    protected String parentType;

    protected CartManager cartController;
    private View goodsListFooter;
    /**
     * Read only when the layout is first inflated, so setPrePage must come before the first
     * getCategoryContainer call; the value 1 hides the back button.
     */
    protected int prePage = 0;

    /**
     * Last error shown, so a repeated equal error does not rebuild the error view.
     */
    private CategoryCode errorCode;

    public CategoryPresenter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        categoryAdapter = new CategoryListAdapter(context, inflater);
        // instanceGoodsAdapter runs inside this constructor, before a subclass's own fields are
        // initialised, so an override must not depend on them.
        goodsAdapter = instanceGoodsAdapter(context, inflater);
        goodsAdapter.setGoodsListListener(this);
    }

    public void onCreate() {
        onCreate(false);
    }

    /**
     * With lazy set to true the callback is registered but nothing is loaded, so the caller must
     * start the load later; parentType is a timestamp string passed to the cart view.
     */
    public void onCreate(boolean lazy) {
        director = Director.getInstance(context);
        director.registerCategoryCallback(this, lazy);
        if (!lazy) {
            director.loadCategory();
        }
        cartController = CartManager.getInstance(context);
        parentType = String.valueOf(System.currentTimeMillis());
    }

    public ViewGroup getCategoryContainer(LayoutInflater inflater,
                                          @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is built only once. On later calls it is detached from its old parent so
        // the caller can attach it again, as an Android view may have only one parent.
        if (categoryContainer == null) {
            categoryContainer = (ViewGroup) inflater.inflate(
                    getCategoryResourceId(), container, false);
            mLoading = (WebWaitingView) categoryContainer.findViewById(R.id.category_loading);
            categoryDivider = categoryContainer.findViewById(R.id.category_divider);
            categoryListContainer = categoryContainer.findViewById(R.id.category_list_container);
            mSearch = categoryContainer.findViewById(R.id.search);
            if (mSearch != null) {
                mSearch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String categoryUri = UrlProvider.getConfigUrl(context,
                                "search");

                        // Appends the shop ids with "&" when the URL already has a query and with
                        // "?" otherwise; for example, ".../search" becomes ".../search?shopIds=X".
                        // An empty configured URL is passed on unchanged.
                        if (!TextUtils.isEmpty(categoryUri)) {
                            if (categoryUri.contains("?")) {
                                categoryUri = categoryUri + "&shopIds=" + director.getOneHourShopIds();
                            } else {
                                categoryUri = categoryUri + "?shopIds=" + director.getOneHourShopIds();
                            }

                        }
                        String url = STAgent.spliceSpm(context, categoryUri, "a_lianhuajingxuan.b_category.c_search.d_0");

                        String categoryRefer = UrlProvider.getCategoryReferrer();
                        NewPageGenerator.startNewPage(context,
                                url,categoryRefer,
                                102);
                    }
                });
            }
            errorViewHolder = (FrameLayout) categoryContainer.findViewById(R.id.empty_holder);
            categoryList = (ListView) categoryContainer.findViewById(
                    R.id.category_goods_selector);
            categoryList.setAdapter(categoryAdapter);
            backContainer = categoryContainer.findViewById(R.id.back);
            if (backContainer != null) {
                backContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
            }
            if(backContainer != null)
            {

                // With prePage equal to 1 there is no back button, so the search view gets 15dp of
                // horizontal padding on both sides instead.
                if(1 == prePage)
                {
                    backContainer.setVisibility(View.GONE);
                    mSearch.setPadding(DisplayUtils.dip2px(context,15.0f),0,DisplayUtils.dip2px(context,15.0f),0);

                }
                else
                {
                    backContainer.setVisibility(View.VISIBLE);
                }

            }
            categoryList.setOnItemClickListener(new AutoTraceItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    super.onItemClick(parent, view, position, id);
                    // A tap passes noScroll as true, so the category list the user is touching
                    // does not jump.
                    setCategoryListPosition(position, true);
                }
            });

            categoryAdapter.setOnSubItemClickListener(new CategoryListAdapter.SubCategorySelector() {
                @Override
                public void onCategorySelected(CategoryPresenterV2.GoodsFilter categorySelected) {
                    onGoodsFilterClick(categorySelected);
                }
            });

            goodsList = (ListView) categoryContainer.findViewById(
                    R.id.category_goods_list);
            // The footer is added before setAdapter, which ListView requires on older platform
            // versions; the adapter also keeps a reference to it.
            goodsListFooter = inflater.inflate(R.layout.good_list_footer_view, null, false);
            goodsList.addFooterView(goodsListFooter);
            goodsList.setAdapter(goodsAdapter);
            goodsList.setOnScrollListener(getGoodsScrollListener());

            goodsAdapter.setFooterView(goodsListFooter);
            categoryTitle = (TextView) categoryContainer.findViewById(
                    R.id.category_title);
            mCart = (CartView) categoryContainer.findViewById(R.id.cart_category);
            mCart.setParentType(parentType);
            mCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartST();
                }
            });

            // Recomputes the shared static Workspace.END_LOCATION on every layout pass, in place,
            // as the cart's horizontal centre and quarter height on screen. For example, a cart at
            // (600,40) of size 80x80 gives (640,60).
            mCart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

                @Override
                public void onGlobalLayout() {
                    mCart.getLocationOnScreen(Workspace.END_LOCATION);
                    Workspace.END_LOCATION[0] = Workspace.END_LOCATION[0] + mCart.getWidth()/2;
                    Workspace.END_LOCATION[1] = Workspace.END_LOCATION[1] + mCart.getHeight()/4;
                }
            });
            CartManager.getInstance(context).updateCartShow();
        } else {
            if (categoryContainer.getParent() != null) {
                ((ViewGroup)categoryContainer.getParent()).removeView(categoryContainer);
            }
        }
        return categoryContainer;
    }

    protected GoodsListAdapter instanceGoodsAdapter(Context context, LayoutInflater inflater) {
        return new GoodsListAdapter(context, inflater);
    }

    protected AbsListView.OnScrollListener getGoodsScrollListener() {
        return new GoodsListScrollListener();
    }

    protected int getCategoryResourceId() {
        return R.layout.fragment_category;
    }

    public void setErrorGuard(ErrorGuard errorGuard) {
        this.errorGuard = errorGuard;
    }

    public void showLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mLoading.startAnim();
        }
    }

    public void dismissLoading() {
        // Acts only while the view is visible, so stopAnim is not repeated on calls that change
        // nothing.
        if (mLoading != null && mLoading.getVisibility() != View.GONE) {
            mLoading.setVisibility(View.GONE);
            mLoading.stopAnim();
        }
    }

    /**
     * Before data exists, the id is only stored for onBindCategoryInfo. After binding, only
     * indices above 0 move the selection, since index 0 is already selected by every bind.
     */
    public void setCategoryListSelection(long catId, boolean noScroll) {
        if (categoryBean == null) {
            selectCatId = catId;
            return;
        }
        int catIndex = categoryBean.getCategoryIndex(catId);
        if (catIndex > 0) {
            setCategoryListPosition(catIndex, noScroll);
        }
        //点击后不用回到顶层
        selectTopItem = false;
    }

    /**
     * Position is a category-list row. range[0] is the goods row where that category starts. When
     * that row lies within the last countVisibleMin rows, the list cannot bring it to the top, so
     * selection is clamped and the title keeps its current text. For example, countTotal 200,
     * countVisibleMin 8 and a category starting at 195 give selection 192.
     */
    protected void setCategoryListPosition(int position, boolean noScroll) {
        if (categoryBean == null) {
            return;
        }
        long catId = categoryAdapter.getCatId(position);
        int[] range = categoryBean.getCategoryBound(catId);
        if (range == null) {
            return;
        }
        String catName = categoryBean.getCategoryName(range[0]);
        if(range[0] > countTotal - countVisibleMin) {
            selection = countTotal - countVisibleMin;
            catName = TextUtils.isEmpty(categoryTitle.getText()) ? "" : "" + categoryTitle.getText();
        }else {
            selection = range[0];
        }
        onCategorySelect(position, catName, noScroll);
        goodsList.setSelection(range[0]);
        goodsAdapter.setSelection(range[0]);
        loadSpecifiedPosition(range[0]);
    }

    protected void onCategorySelect(int position, String catName, boolean noScroll) {
        // The category list is rescrolled only when the highlighted row actually changes and
        // noScroll is false; the title is rewritten only when its text differs.
        if (categoryAdapter.getSelectedPosition() != position) {
            categoryAdapter.onItemSelected(position);
            if (!noScroll) {
                categoryList.setSelection(position);
            }
        }
        if (categoryTitle != null && !TextUtils.equals(categoryTitle.getText(), catName)) {
            categoryTitle.setText(catName);
        }
    }

    private void onGoodsListSelect(int position) {
        goodsAdapter.setSelection(position);
        goodsList.setSelection(position);
    }

    @Override
    public void onBindCategoryInfo(CategoryBean result) {
        dismissLoading();
        CategoryCode code = null;
        if (result != null) {
            code = result.getCode();
        } else {
            code = new CategoryCode();
            code.setCode(-4);
        }
        if (code != null && code.error() && errorGuard != null) {
            if (!code.equals(errorCode)) {
                setErrorView(errorGuard.getErrorView(code));
                errorCode = code;
            }
            return;
        }
        setErrorView(null); //"清除错误页面"
        errorCode = null;
        if (result == null || !result.isValidation()) {
            return;
        }
        categoryBean = result;
        categoryAdapter.bindCategoryList(categoryBean);
        goodsAdapter.bindGoodsList(categoryBean);
        onCategorySelect(0, categoryBean.getCategoryName(0), false);
        onGoodsListSelect(0);
        cartController.updateGoodsState();
        selectTopItem = true;
        lastBeginPage = -1;
        lastCatId = -1;
        if (selectCatId != -1) {
            setCategoryListSelection(selectCatId, false);
            selectCatId = -1;
        }
    }

    /**
     * A non-null view fills the holder and hides the lists, divider and search; null restores
     * them. getCategoryContainer must have run first, since the holder and list container are used
     * without checks.
     */
    protected void setErrorView(View v) {
        if (v != null) {
            categoryListContainer.setVisibility(View.GONE);
            if (categoryDivider != null) {
                categoryDivider.setVisibility(View.GONE);
            }
            if (mSearch != null) {
                mSearch.setVisibility(View.GONE);
            }
            errorViewHolder.removeAllViews();
            errorViewHolder.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            errorViewHolder.addView(v, lp);
        } else {
            categoryListContainer.setVisibility(View.VISIBLE);
            if (categoryDivider != null) {
                categoryDivider.setVisibility(View.VISIBLE);
            }
            if (mSearch != null) {
                mSearch.setVisibility(View.VISIBLE);
            }
            errorViewHolder.removeAllViews();
            errorViewHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindGoodsMore(CategoryBean.CategoryMore result) {
        if (result == null || result.getEntry() == null) {
            return;
        }
        List<CategoryBean.ItemPage> items = result.getEntry();
        if(items == null || items.isEmpty()) {
            return;
        }
        goodsAdapter.addGoodsList(items.get(0));
        cartController.updateGoodsState();
    }

    @Override
    public String getShopIds() {
        return director.getOneHourShopIds();
    }

    /**
     * Acts only when the first visible row changed. countVisibleMin keeps the smallest positive
     * count, so counts of 9, 7 and then 0 leave 7. The adapter is told the visible window, and the
     * category highlight is synced in either scroll direction.
     */
    protected void onGoodsListScroll(int firstVisible, int visibleCount, int allCount) {
        if (lastFirstVisible != firstVisible) {
            countVisibleMin = visibleCount > 0 && visibleCount < countVisibleMin ? visibleCount : countVisibleMin;
            countTotal = allCount;
            int lastVisible = firstVisible + visibleCount;
            goodsAdapter.refreshWindow(firstVisible, visibleCount);
            if(lastFirstVisible < firstVisible) {
                updateCategorySelection(firstVisible, lastVisible);
            }else if(lastFirstVisible > firstVisible) {
                updateCategorySelection(firstVisible, lastVisible);
            }
        }
        lastFirstVisible = firstVisible;
    }

    /**
     * Maps the first visible goods row to its category row and highlights it. The row a tap just
     * jumped to is skipped, and the first mismatch clears selection so later scrolling syncs
     * normally.
     */
    protected void updateCategorySelection(int firstVisible, int lastVisible) {
        if (categoryBean != null) {
            String catName = categoryBean.getCategoryName(firstVisible);
            long catId = categoryBean.getCategoryId(firstVisible);
            int catIndex = categoryAdapter.getCatPosition(catId);
            if(firstVisible != selection){
                onCategorySelect(catIndex, catName, false);
                selection = -1;
            }
        }
    }

    /**
     * Requests the page holding an empty row. The page number is the row's offset inside its
     * category divided by 35, plus one: a category starting at 100 and row 180 give page 3.
     */
    protected void loadSpecifiedPosition(int position) {
        if (categoryBean == null) {
            return;
        }
        long catId = categoryBean.getCategoryId(position);
        int[] range = categoryBean.getCategoryBound(catId);
        if (goodsAdapter.getCommodity(position) == null) {
            // pages hold 35 goods each and are numbered from 1
            int page = (position - range[0]) / 35 + 1;
            if (catId != lastCatId || page != lastBeginPage) {
                director.loadMoreCategory(catId, page);
                lastCatId = catId;
                lastBeginPage = page;
            }
        }
    }

    /**
     * getLoadThreshold yields a category id and a page number. That page's first row is range[0] +
     * (page - 1) * 35; for example, start 100 and page 3 give row 170. A request is sent only if
     * that row is empty and the request differs from the last one.
     */
    private void onThresholdVisible(int firstVisible) {
        long[] threshold = null;
        if (categoryBean != null) {
            threshold = categoryBean.getLoadThreshold(firstVisible);
        }
        if (threshold == null) {
            return;
        }
        int[] range = categoryBean.getCategoryBound(threshold[0]);
        if (range != null) {
            int position = (int) (range[0] + (threshold[1] - 1) * 35L);
            if (goodsAdapter.getCommodity(position) != null) {
                return;
            }
        }
        if (threshold[0] != lastCatId || (int)threshold[1] != lastBeginPage) {
            director.loadMoreCategory(threshold[0], (int) threshold[1]);
            lastCatId = threshold[0];
            lastBeginPage = (int) threshold[1];
        }
    }

    @Override
    public void onCommodityNotFound(int position) {
        loadSpecifiedPosition(position);
    }

    public void onHiddenChanged() {
        // Jumps both lists to the top once after a fresh bind, unless a selection was made since.
        if (selectTopItem) {
            goodsList.setSelection(0);
            categoryList.setSelection(0);
            selectTopItem = false;
        }

    }

    public void onPause() {

    }

    public void onResume() {
        // Shows the spinner only while no data is bound and shop ids are known, which is when a
        // load can be pending.
        if (categoryBean == null && !TextUtils.isEmpty(getShopIds())) {
            showLoading();
        }
        cartController.updateGoodsState();
    }

    /**
     * Clears any pending selection and releases the footer from the adapter.
     */
    public void onDestroy() {
        director.unregisterCategoryCallback(this);
        mCart.unregisterCartObserver();
        selectCatId = -1;
        if (goodsAdapter != null) {
            goodsAdapter.onDestroy();
            goodsAdapter.setFooterView(null);
        }
        goodsListFooter = null;
    }

    /**
     * Opens the configured trade page when the cart is clicked.
     */
    protected void cartST() {
        String tradeUri = UrlProvider.getConfigUrl(context,
                "trade");
        NewPageGenerator.startNewPage(context,tradeUri);
    }

    public void setPrePage(int prePage)
    {
        this.prePage = prePage;
    }

    /**
     * Forwards every scroll callback to onGoodsListScroll; scroll-state changes are ignored.
     */
    private class GoodsListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            onGoodsListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public int getCategoryType() {
        return TYPE;
    }

    /**
     * Called by the category adapter's sub-item selector; it does nothing here, so subclasses
     * override it to react.
     */
    public void onGoodsFilterClick(CategoryPresenterV2.GoodsFilter categorySelected) {
    }
}
