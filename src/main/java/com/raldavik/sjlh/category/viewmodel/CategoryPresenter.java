/*
 * Presents a two-pane category screen: a category list whose highlight follows a long goods list,
 * fed by a CategoryViewModel through LiveData. The host calls onCreate to register observers, then
 * getCategoryContainer to inflate and wire the views. A category bean arriving on the observer
 * either shows an error view or binds both adapters. Tapping a category scrolls the goods list to
 * that category's first item. Scrolling the goods list moves the category highlight back the other
 * way. Goods pages load lazily by category id and 1-based page number, and a request that repeats
 * the previous one is skipped.
 */
package com.raldavik.sjlh.category.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.autotrace.AutoTraceItemClickListener;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.CategoryListAdapter;
import com.raldavik.sjlh.app.main.adapter.GoodsListAdapter;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.module.connection.parser.CategoryCode;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.category.adapter.ThirdlyCategoryAdapter;
import com.raldavik.sjlh.category.filter.GoodsFilter;
import com.raldavik.sjlh.category.filter.SubCategorySelect;
import com.raldavik.sjlh.category.widget.CategoryFoldLayout;
import com.raldavik.sjlh.category.widget.ThirdlyCategoryFlatHelper;
import com.raldavik.sjlh.category.widget.ThirdlyCategoryHelper;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.common.parser.ErrorGuard;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.TextViewUtils;
import com.raldavik.widget.dialog.LoadingDialog;

import java.util.List;

public class CategoryPresenter implements GoodsListAdapter.GoodsListListener {

    private static final int TYPE = 0;
    protected long mCategoryId = -1;
    protected Context context;
    protected CategoryBean categoryBean;
    private CategoryCode errorCode;

    /**
     * Last first-visible goods position seen by onGoodsListScroll, so work runs only when that
     * position actually changes.
     */
    protected int lastFirstVisible = -1;
    /**
     * Category id and page of the last page request, used to drop a repeat of the same request;
     * onBindCategoryInfo resets both to -1 so the first request after new data always goes out.
     */
    private int lastBeginPage;
    private long lastCatId;

    /**
     * Goods-list position that a category tap scrolled to; while the first visible item equals it,
     * scroll events leave the category highlight alone.
     */
    private int selection = -1;
    protected int countTotal;
    /**
     * Smallest positive visible-item count seen so far; it starts at 100 so the first real count
     * replaces it. Together with countTotal it gives the last position the list can bring to the
     * top.
     */
    protected int countVisibleMin = 100;
    /**
     * Runs only when the first visible item moves, in either direction. It first slides the
     * adapter's window, then re-derives the category highlight from the new first visible row.
     */
    protected void onGoodsListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (lastFirstVisible != firstVisibleItem) {
            countVisibleMin = (visibleItemCount > 0) && (visibleItemCount < countVisibleMin) ?
                    visibleItemCount : countVisibleMin;
            countTotal = totalItemCount;
            int lastVisible = firstVisibleItem + visibleItemCount;
            goodsAdapter.refreshWindow(firstVisibleItem, visibleItemCount);
            if (lastFirstVisible < firstVisibleItem) {
                updateCategorySelection(firstVisibleItem, lastVisible);
            } else if (lastFirstVisible > firstVisibleItem) {
                updateCategorySelection(firstVisibleItem, lastVisible);
            }
        }
        lastFirstVisible = firstVisibleItem;
    }

    /**
     * Obtained in onCreate, so onCreate must run before any data is bound, since binding calls
     * updateGoodsState.
     */
    protected CartManager cartController;
    protected LayoutInflater inflater;
    //是否修改尝试列表高亮
    private boolean selectTopItem = false;
    /**
     * Category requested before data arrived; onBindCategoryInfo applies it once and then resets
     * it to -1.
     */
    protected long selectCatId = -1;
    private LoadingDialog mLoadingDialog;
    /**
     * Value 1 hides the back button; it is read only on the first inflation, so setPrePage must
     * come before getCategoryContainer.
     */
    protected int prePage = 0;
    protected CategoryViewModel mCategoryViewModel;
    protected GoodsListAdapter goodsAdapter;
    protected CategoryListAdapter categoryAdapter;
    protected ListView goodsList;
    protected ListView categoryList;
    protected String parentType;

    protected ViewGroup mAdvV1;
    protected ViewGroup mAdvV2;
    protected ImageView mAdvIm1;
    protected ImageView mAdvIm2;
    protected RelativeLayout mCategoryFoldContent;
    protected CategoryFoldLayout mFoldLayout;
    /**
     * Pixel sizes resolved from dimension resources in the constructor.
     */
    protected int mBannerHeight;
    protected int mCalibrationSize;
    private TextView categoryTitle;
    private View categoryDivider;
    private View categoryListContainer;
    protected ThirdlyCategoryAdapter mThirdlyCategoryAdapter;
    protected RecyclerView mThirdlyCategoryRe;
    protected ThirdlyCategoryFlatHelper mThirdlyCategoryFlatHelper;
    protected ThirdlyCategoryHelper mThirdlyCategoryHelper;
    /**
     * Adapter callback for a position that has no goods yet; it requests the page holding that
     * position.
     */
    @Override
    public void onCommodityNotFound(int position) {
        loadSpecifiedPosition(position);
    }

    /**
     * Only forwards scroll positions to onGoodsListScroll; scroll-state changes are ignored.
     */
    private class GoodsListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            onGoodsListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Builds the three adapters up front, so they exist before any view is inflated. The goods
     * adapter comes from an overridable factory, and this presenter registers as its listener.
     */
    public CategoryPresenter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        categoryAdapter = new CategoryListAdapter(context, inflater);
        goodsAdapter = instanceGoodsAdapter(context, inflater);
        goodsAdapter.setGoodsListListener(this);
        mThirdlyCategoryAdapter = new ThirdlyCategoryAdapter(context, inflater);
        mBannerHeight = (int) context.getResources().getDimension(R.dimen.qb_px_180);
        mCalibrationSize = (int) context.getResources().getDimension(R.dimen.qb_px_1);
    }

    /**
     * Registers three observers on the view model: full category data, an appended goods page, and
     * connection status. Both the data and status observers dismiss the loading dialog. The status
     * observer builds a new error view only when the code differs from the one already shown, so a
     * repeated error does not rebuild the view. A non-error or null code clears the error view.
     */
    public void onCreate(LifecycleOwner owner, CategoryViewModel categoryViewModel, boolean isOpenLogin) {
        categoryViewModel.getCategoryLiveData().observe(owner, new Observer<CategoryBean>() {
            @Override
            public void onChanged(@Nullable CategoryBean bean) {
                onBindCategoryInfo(bean);
                dismissLoading();
            }
        });
        categoryViewModel.getCategoryMoreLiveData().observe(owner, new Observer<CategoryBean.CategoryMore>() {
            @Override
            public void onChanged(@Nullable CategoryBean.CategoryMore categoryMore) {
                onBindGoodsMore(categoryMore);
            }
        });
        categoryViewModel.getCategoryConnectionLiveData().observe(owner, new Observer<CategoryCode>() {
            @Override
            public void onChanged(@Nullable CategoryCode connectionResultBean) {
                Log.d("simply", "----onChanged category connection bean");
                if (connectionResultBean != null && connectionResultBean.error() && errorGuard != null) {
                    if (!connectionResultBean.equals(errorCode)) {
                        View errorView = errorGuard.getErrorView(connectionResultBean);
                        setErrorView(errorView);
                        errorCode = connectionResultBean;
                    }
                } else {
                    setErrorView(null);
                    errorCode = null;
                }
                dismissLoading();
            }
        });
        mCategoryViewModel = categoryViewModel;
        cartController = CartManager.getInstance(context);
        // A string of the current time in milliseconds, giving each presenter instance its own
        // value.
        parentType = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Inflates and wires the layout only on the first call. Later calls return the same view tree
     * after removing it from its previous parent, because a view can have only one parent when it
     * is added again.
     */
    public ViewGroup getCategoryContainer(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (categoryContainer == null) {
            categoryContainer = (ViewGroup) inflater.inflate(getCategoryResourceId(), container, false);
            categoryDivider = categoryContainer.findViewById(R.id.category_divider);
            categoryListContainer = categoryContainer.findViewById(R.id.category_list_container);
            mSearch = categoryContainer.findViewById(R.id.search);
            if (mSearch != null) {
                mSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = UrlProvider.getConfigUrl(context,"search");
                        NewPageGenerator.startNewPage(context, url);
                    }
                });
            }
            errorViewHolder = (FrameLayout) categoryContainer.findViewById(R.id.empty_holder);
            categoryList = (ListView) categoryContainer.findViewById(R.id.category_goods_selector);
            categoryList.setAdapter(categoryAdapter);
            ViewGroup.LayoutParams layoutParams = categoryList.getLayoutParams();
            // The category column is sized from measured text rather than from the layout; see
            // getCategoryListWidth.
            layoutParams.width = getCategoryListWidth(context);
            categoryList.setLayoutParams(layoutParams);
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
            if (backContainer != null) {
                if (1 == prePage) {
                    backContainer.setVisibility(View.GONE);
                    mSearch.setPadding(DisplayUtils.dip2px(context, 15), 0, DisplayUtils.dip2px(context, 15), 0);
                } else {
                    backContainer.setVisibility(View.VISIBLE);
                }
            }
            // A tap on the left list counts as a user action, so that list is not scrolled
            // programmatically.
            categoryList.setOnItemClickListener(new AutoTraceItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    super.onItemClick(parent, view, position, id);
                    setCategoryListPosition(position, true);
                }
            });
            categoryAdapter.setOnSubItemClickListener(new SubCategorySelect() {
                @Override
                public void onCategorySelected(int catPosition, GoodsFilter filter) {
                    onGoodsFilterClick(filter);
                }
            });
            mThirdlyCategoryRe = (RecyclerView) categoryContainer.findViewById(R.id.re_thirdly_category);
            LinearLayoutManager layoutManage = new LinearLayoutManager(context);
            layoutManage.setOrientation(LinearLayoutManager.HORIZONTAL);
            mThirdlyCategoryRe.setLayoutManager(layoutManage);
            mThirdlyCategoryRe.setAdapter(mThirdlyCategoryAdapter);
            //分类菜单
            mThirdlyCategoryFlatHelper = new ThirdlyCategoryFlatHelper(context, inflater,
                    (LinearLayout) categoryContainer.findViewById(R.id.ll_thirdly_category_flat),
                    (LinearLayout) categoryContainer.findViewById(R.id.ll_thirdly_category_flat_header));
            mThirdlyCategoryHelper = new ThirdlyCategoryHelper(context, mThirdlyCategoryFlatHelper,
                    mThirdlyCategoryRe, mThirdlyCategoryAdapter, layoutManage,(ViewGroup) categoryContainer.findViewById(R.id.thirdly_category_flat_container),
                    (ViewGroup) categoryContainer.findViewById(R.id.rl_thirdly_category_indicate), (ImageView) categoryContainer.findViewById(R.id.im_thirdly_category_indicate));
            goodsList = (ListView) categoryContainer.findViewById(R.id.category_goods_list);
            // The footer is added before setAdapter, and the adapter also keeps a reference to it.
            goodsList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            goodsListFooter = inflater.inflate(R.layout.good_list_footer_view, null, false);
            goodsList.addFooterView(goodsListFooter);
            goodsList.setAdapter(goodsAdapter);
            AbsListView.OnScrollListener goodsScrollListener = getGoodsScrollListener();
            goodsList.setOnScrollListener(goodsScrollListener);
            goodsAdapter.setFooterView(goodsListFooter);
            mFoldLayout = categoryContainer.findViewById(R.id.category_fold);
            mAdvIm1 = categoryContainer.findViewById(R.id.im_category_adv1);
            mAdvIm2 = categoryContainer.findViewById(R.id.im_category_adv2);
            mAdvV1 = categoryContainer.findViewById(R.id.rl_category_adv1);
            mAdvV2 = categoryContainer.findViewById(R.id.rl_category_adv2);
            mCategoryFoldContent = categoryContainer.findViewById(R.id.category_fold_content);
            ViewGroup.LayoutParams lp = mCategoryFoldContent.getLayoutParams();
            // The fold content is made exactly one screen tall.
            lp.height = DisplayUtils.getScreenHeightPixels(context);
            mCategoryFoldContent.setLayoutParams(lp);
            categoryTitle = (TextView) categoryContainer.findViewById(R.id.category_title);
        } else {
            if (categoryContainer.getParent() != null) {
                ((ViewGroup) categoryContainer.getParent()).removeView(categoryContainer);
            }
        }
        return categoryContainer;
    }

    /**
     * Width is the measured pixel width of a four-character sample label in bold at 14dp, plus two
     * dimension paddings. Longer category names will not fit on one line at this width.
     */
    private int getCategoryListWidth(Context context) {
        TextView dynamicTap = new TextView(context);
        dynamicTap.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        TextViewUtils.setTextSize(dynamicTap, DisplayUtils.dip2px(context, 14));
        dynamicTap.setText("长四个字");
        return (int) (dynamicTap.getPaint().measureText(dynamicTap.getText().toString()) + (context.getResources().getDimension(R.dimen.qb_px_24) + context.getResources().getDimension(R.dimen.qb_px_36)));
    }

    /**
     * Factory hook so subclasses can supply their own goods adapter; it is called from the
     * constructor.
     */
    protected GoodsListAdapter instanceGoodsAdapter(Context context, LayoutInflater inflater) {
        return new GoodsListAdapter(context, inflater);
    }

    private View mSearch;
    private ViewGroup categoryContainer;
    private View backContainer;
    private FrameLayout errorViewHolder;

    private View goodsListFooter;
    private ErrorGuard errorGuard;
    /**
     * Subclasses may return their own scroll listener; the default one forwards to
     * onGoodsListScroll.
     */
    protected AbsListView.OnScrollListener getGoodsScrollListener() {
        return new GoodsListScrollListener();
    }

    protected int getCategoryResourceId() {
        return R.layout.fragment_category;
    }

    /**
     * The dialog is created lazily and reused, and it cannot be cancelled by the user. Only
     * dismissLoading closes it, and the data observers call that.
     */
    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(context);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
        mLoadingDialog.startAnim();
    }
    /**
     * Returns true only when the id maps to a known category and the list was moved. Without data
     * yet, the id is stored in selectCatId and applied on the next bind.
     */
    public boolean setCategoryListSelection(long categoryId, boolean formUser) {
        if (categoryBean == null) {
            selectCatId = categoryId;
            return false;
        }
        int position = categoryBean.getCategoryIndex(categoryId);
        // A deliberate selection overrides the pending scroll-to-top in onHiddenChanged.
        selectTopItem = false;
        if (position >= 0) {
            setCategoryListPosition(position, formUser);
            return true;
        }
        return false;
    }
    /**
     * Maps a category row to its goods range, highlights the row, scrolls the goods list, and
     * requests the page at the range start.
     */
    protected void setCategoryListPosition(int position, boolean formUser) {
        if (categoryBean == null) return;
        //切换到相应的二级目录
        long categoryId = categoryAdapter.getCatId(position);
        int[] bounds = categoryBean.getCategoryBound(categoryId);
        if (bounds == null) return;
        String title = categoryBean.getCategoryName(bounds[0]);
        //需要调整偏移位移
        if (bounds[0] > countTotal - countVisibleMin) {
            selection = countTotal - countVisibleMin;
            if (!TextUtils.isEmpty(categoryTitle.getText())) {
                title = "" + categoryTitle.getText();
            } else {
                title = "";
            }
        } else {
            selection = bounds[0];
        }
        onCategorySelect(position, title, formUser);
        goodsList.setSelection(bounds[0]);
        goodsAdapter.setSelection(bounds[0]);
        loadSpecifiedPosition(bounds[0]);
    }

    /**
     * When the change comes from code rather than a tap, the left list is also scrolled so the
     * highlighted row stays in view. The title text is rewritten only when it differs.
     */
    protected void onCategorySelect(int position, String title, boolean formUser) {
        if (categoryAdapter.getSelectedPosition() != position) {
            categoryAdapter.onItemSelected(position);
            if (!formUser)
                categoryList.setSelection(position);
        }
        if (categoryTitle != null && !TextUtils.equals(categoryTitle.getText(), title)) {
            categoryTitle.setText(title);
        }
    }

    /**
     * Keeps the adapter's selected index and the list's scroll position in step.
     */
    private void onGoodsListSelect(int position) {
        goodsAdapter.setSelection(position);
        goodsList.setSelection(position);
    }

    public void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.stopAnim();
            mLoadingDialog.dismiss();
        }
    }

    public void setErrorGuard(ErrorGuard errorGuard) {
        this.errorGuard = errorGuard;
    }
    /**
     * Binds a new full category bean, or shows an error for it. A null bean or an error code leads
     * to the error view and an early return; the view is rebuilt only when the code differs from
     * errorCode. On a valid bean both adapters are bound, row 0 is selected, and the page-request
     * record is reset. Any pending selectCatId is then applied.
     */
    public void onBindCategoryInfo(CategoryBean bean) {
        dismissLoading();
        CategoryCode code;
        if (bean == null) {
            // A null bean is treated as an error result with CODE_SERVICE_ERROR, so the error view
            // handles it.
            code = new CategoryCode();
            code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
        } else {
            code = bean.getCode();
        }
        if (code != null && code.error() && errorGuard != null) {
            if (!code.equals(errorCode)) {
                View view = errorGuard.getErrorView(code);
                setErrorView(view);
                errorCode = code;
            }
            return;
        } else {
            setErrorView(null);
            errorCode = null;
        }
        if (bean != null && bean.isValidation()) {
            categoryBean = bean;
            categoryAdapter.bindCategoryList(categoryBean);
            goodsAdapter.bindGoodsList(categoryBean);
            onCategorySelect(0, categoryBean.getCategoryName(0), false);
            onGoodsListSelect(0);
            cartController.updateGoodsState();

            selectTopItem = true;
            lastBeginPage = -1;
            lastCatId = -1;
            if (selectCatId != -1) {
                // If the pending id is unknown, mCategoryId falls back to the first category's id.
                if (!setCategoryListSelection(selectCatId, false)) {
                    mCategoryId = categoryBean.getEntry().getCats().get(0).getCat().getId();
                }
                selectCatId = -1;
            }
        }
    }

    //设置错误视图或者隐藏错误视图
    protected void setErrorView(View view) {
        if (view != null) {
            categoryListContainer.setVisibility(View.GONE);
            if (categoryDivider != null)
                categoryDivider.setVisibility(View.GONE);
            // The search view is hidden on error and shown again by the else branch.
            if(mSearch != null)
                mSearch.setVisibility(View.GONE);
            errorViewHolder.removeAllViews();
            errorViewHolder.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            errorViewHolder.addView(view, layoutParams);
        } else {
            categoryListContainer.setVisibility(View.VISIBLE);
            if (categoryDivider != null)
                categoryDivider.setVisibility(View.VISIBLE);
            if (mSearch != null)
                mSearch.setVisibility(View.VISIBLE);
            errorViewHolder.removeAllViews();
            errorViewHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Appends only the first item page of the response. A null or empty entry list changes
     * nothing.
     */
    public void onBindGoodsMore(CategoryBean.CategoryMore bean) {
        if (bean == null || bean.getEntry() == null)
            return;
        List<CategoryBean.ItemPage> itemPage = bean.getEntry();
        if (itemPage != null && !itemPage.isEmpty()) {
            goodsAdapter.addGoodsList(itemPage.get(0));
            cartController.updateGoodsState();
        }
    }

    /**
     * Finds the category containing the position and, if that item is not loaded, requests the
     * 1-based page holding it. Example: with a page size of 10, position 45 in a category starting
     * at 20 gives (45-20)/10+1 = 3. The request is skipped when it repeats the last category and
     * page.
     */
    protected void loadSpecifiedPosition(int position) {
        if (categoryBean == null)
            return;
        long categoryId = categoryBean.getCategoryId(position);
        int[] bounds = categoryBean.getCategoryBound(categoryId);
        //需要加载当前所在的Page列表
        if (goodsAdapter.getCommodity(position) == null) {
            int beginPage = (position - bounds[0]) / GoodsListAdapter.PAGE_SIZE + 1;
            if (categoryId != lastCatId || beginPage != lastBeginPage) {
                mCategoryViewModel.loadMoreCategory(categoryId, beginPage);
                lastCatId = categoryId;
                lastBeginPage = beginPage;
            }
        }
    }

    /**
     * getLoadThreshold yields a category id and page number, or null. The request is skipped if
     * the first item of that page is already present or the same page was the last one requested.
     */
    private void onThresholdVisible(int position) {
        long[] categoryInfo = null;
        if (categoryBean != null) {
            categoryInfo = categoryBean.getLoadThreshold(position);
        }
        if (categoryInfo != null) {
            int[] bounds = categoryBean.getCategoryBound(categoryInfo[0]);
            if (bounds != null) {
                int itemPosition = (int) (bounds[0] + (categoryInfo[1] - 1) * GoodsListAdapter.PAGE_SIZE);
                if (goodsAdapter.getCommodity(itemPosition) != null)
                    return;
            }
            if (categoryInfo[0] != lastCatId || (int) categoryInfo[1] != lastBeginPage) {
                mCategoryViewModel.loadMoreCategory(categoryInfo[0], (int) categoryInfo[1]);
                lastCatId = categoryInfo[0];
                lastBeginPage = (int) categoryInfo[1];
            }
        }
    }

    /**
     * The second argument is not read. The highlight is skipped while the first visible row is
     * still the position a tap scrolled to. Once any other row comes first, the highlight follows
     * and the tap marker is cleared.
     */
    protected void updateCategorySelection(int newSelection, int bottom) {
        if (categoryBean != null) {
            String categoryName = categoryBean.getCategoryName(newSelection);
            long categoryId = categoryBean.getCategoryId(newSelection);
            int position = categoryAdapter.getCatPosition(categoryId);
            if (newSelection != selection) {
                onCategorySelect(position, categoryName, false);
                selection = -1;
            }
        }
    }

    /**
     * Applies the one-time scroll-to-top set by a fresh bind, then clears the flag so it does not
     * repeat.
     */
    public void onHiddenChanged() {
        if (selectTopItem) {
            goodsList.setSelection(0);
            categoryList.setSelection(0);
            selectTopItem = false;
        }
    }

    /**
     * Refreshes cart-related goods state each time the screen resumes.
     */
    public void onResume() {
        CategoryBean clone = categoryBean;
        cartController.updateGoodsState();
    }

    public void onPause() {

    }

    /**
     * Drops any pending selection and releases the goods adapter and footer. The footer reference
     * is cleared in the adapter as well as here.
     */
    public void onDestroy() {
        selectCatId = -1;
        if(goodsAdapter != null) {
            goodsAdapter.onDestroy();
            goodsAdapter.setFooterView(null);
        }
        goodsListFooter= null;
    }

    /**
     * Opens the page whose URL is configured under the trade key.
     */
    protected void cartST() {
        String url = UrlProvider.getConfigUrl(context,"trade");
        NewPageGenerator.startNewPage(context, url);
    }

    public void setPrePage(int prePage) {
        this.prePage = prePage;
    }

    public CategoryViewModel getmCategoryViewModel() {
        return mCategoryViewModel;
    }

    public void setmCategoryViewModel(CategoryViewModel mCategoryViewModel) {
        this.mCategoryViewModel = mCategoryViewModel;
    }

    /**
     * Hook for a sub-item filter tap in the category list; it does nothing here and subclasses
     * override it.
     */
    public void onGoodsFilterClick(GoodsFilter filter) {
    }
}
