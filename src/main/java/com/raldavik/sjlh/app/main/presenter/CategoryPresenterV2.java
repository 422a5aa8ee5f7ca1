/*
 * Adds a sort bar, a list/grid style switch and a filter card panel to the category goods page,
 * and loads pages of goods for the selected category under the current sort. getCategoryContainer
 * finds the bar views and wires their listeners, so it must run before setCategoryListPosition,
 * onBindCategoryInfo or onGoodsFilterClick, which use those views without null checks. Clicks on
 * the sort buttons or filter cells reach onGoodsFilterClick. That method updates mFilterSortBy and
 * mFilterCategoryId, resets the adapter count and calls loadMoreCategory. Replies come back
 * through onBindGoodsMore, which drops any page whose category or sort no longer matches the
 * fields.
 */
package com.raldavik.sjlh.app.main.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.GoodsListAdapter;
import com.raldavik.sjlh.app.main.adapter.GoodsListAdapterV2;
import com.raldavik.sjlh.app.main.model.BaseModel;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.util.Utils;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryPresenterV2 extends CategoryPresenter {

    /**
     * 综合排序
     */
    public static final int DEFAULT_SORT = 0;
    /**
     * 价格最低
     */
    public static final int SORT_PRICE_RISE = 3;
    /**
     * 价格最高
     */
    public static final int SORT_PRICE_DROP = 4;
    /**
     * 销量最高
     */
    public static final int SORT_SALES_DROP = 5;


    /**
     * 默认的二级类目Id
     */
    public static final long DEFAULT_SECONDARY_ID = 0;

    /**
     * 每行卡片个数
     */
    private final static int CARD_COUNT_PER_ROW = 3;

    /**
     * A category id of 0 is treated as the recommend category by isRecommendCategory, as is any id
     * below -1.
     */
    public static final int ID_RECOMMEND_CATEGORY = 0;

    /**
     * The filter list the card panel was last built from; displayFilterCard compares against it to
     * decide whether to toggle or rebuild, and null forces a rebuild.
     */
    private List<GoodsFilter> mCurrentFilter;

    /**
     * -1 means no category has been chosen yet; setCategoryListPosition compares against it to
     * skip reloading the current category.
     */
    protected long mCategoryId = -1;
    private View mFilterAll;
    private TextView mFilterAllTextView;
    private View mFilterSecondary;
    private TextView mFilterSecondaryTextView;
    private LinearLayout mFilterCardContainer;
    private View mFilterBackground;
    private FilterClickListener mFilterClickListener;
    private TextView mSubCategoryText;

    /**
     * Active sort id sent with every load; onBindGoodsMore also checks it to reject replies for an
     * older sort.
     */
    private long mFilterSortBy = DEFAULT_SORT;
    /**
     * Selected sub-category id; DEFAULT_SECONDARY_ID means all sub-categories and makes
     * getSecondChildIdsV2 return an empty string.
     */
    protected long mFilterCategoryId = DEFAULT_SECONDARY_ID;
    private List<GoodsFilter> mAllFilters;//综合排序、价格最低、价格最高
    private List<GoodsFilter> mAllFiltersExceptSales;//不包含销量
    private boolean mFiltersVisible = false;
    private ImageView mImageArrow1;
    private ImageView mImageArrow2;
    private PreferenceProvider mPreferenceProvider;
    private GoodsFilter mComprehensiveFilter;//综合排序
    private GoodsFilter mSalesFilter; //销量
    private GoodsFilter mPriceLowestFilter; //价格最低
    private GoodsFilter mPriceHighestFilter; //价格最高
    private Drawable mListIcon;
    private Drawable mGridIcon;
    private Drawable mArrowDrawable;
    private Drawable mDropArrowDrawable;
    private Drawable mRiseArrowDrawable;
    private int mSelectedColor;
    private int mUnSelectedColor;

    private View mGoodsStyleContainer;
    private ImageView mGoodsStyleImage;
    /**
     * 0 shows goods as a list and 1 as a grid; the value is stored through PreferenceProvider.
     */
    private int mListStyle;
    /**
     * False on small screens; the style switch is then hidden and the list style is forced.
     */
    private boolean canShowGridList = true;


    public CategoryPresenterV2(Context context) {
        super(context);

        // Assigned before getListStyle runs, although getListStyle also creates the provider
        // itself if it is still null.
        mPreferenceProvider = PreferenceProvider.instance(context);

        //获取展示样式（列表或网格）
        getListStyle();

        //初始化排序过滤条件
        mComprehensiveFilter = new GoodsFilter(GoodsFilter.TYPE_FILTER_SORT, DEFAULT_SORT, "综合排序");
        // The sort ids used on the filters differ from the SORT_* constants: sales is 1, price
        // highest is 2 and price lowest is 3 (SORT_PRICE_RISE). These match the ids handled in
        // onGoodsFilterClick and sortTypeST.
        mSalesFilter = new GoodsFilter(GoodsFilter.TYPE_FILTER_SORT, 1, "销量最高");
        mPriceLowestFilter = new GoodsFilter(GoodsFilter.TYPE_FILTER_SORT, SORT_PRICE_RISE, "价格最低");
        mPriceHighestFilter = new GoodsFilter(GoodsFilter.TYPE_FILTER_SORT, 2, "价格最高");

        // Both lists hold the same three sort filters (comprehensive, lowest price, highest
        // price); neither includes the sales filter.
        mAllFilters = new ArrayList<>();
        mAllFilters.add(mComprehensiveFilter);
        mAllFilters.add(mPriceLowestFilter);
        mAllFilters.add(mPriceHighestFilter);

        mAllFiltersExceptSales = new ArrayList<>();
        mAllFiltersExceptSales.add(mComprehensiveFilter);
        mAllFiltersExceptSales.add(mPriceLowestFilter);
        mAllFiltersExceptSales.add(mPriceHighestFilter);

        //资源文件相关
        Resources r = context.getResources();
        mListIcon = r.getDrawable(R.drawable.ic_goods_list_list);
        mGridIcon = r.getDrawable(R.drawable.ic_goods_list_grid);
        mArrowDrawable = r.getDrawable(R.drawable.ic_filter_arrow);
        mDropArrowDrawable = r.getDrawable(R.drawable.ic_filter_arrow_drop);
        mRiseArrowDrawable = r.getDrawable(R.drawable.ic_filter_arrow_rise);
        // Colours for the sales and price labels on the sort bar; the filter card cells use their
        // own colours from resources.
        mSelectedColor = Color.parseColor("#0096FF");
        mUnSelectedColor = Color.parseColor("#333333");

        // Both calls use goodsAdapter, so the adapter must already exist when the constructor
        // reaches this point.
        setAddCartSpm();
        setGoodsSpm();
    }

    /**
     * 获取展示样式
     *
     * @return 展示样式，0-列表，1-网格
     */
    private int getListStyle() {
        // Creates the provider if this is called before the constructor has assigned the field.
        if (mPreferenceProvider == null) {
            mPreferenceProvider = PreferenceProvider.instance(context);
        }
        mListStyle = mPreferenceProvider.getGoodsListStyle();
        // Any stored value other than 0 or 1 falls back to the list style, e.g. 5 becomes 0.
        mListStyle = ((mListStyle == 0)
                || (mListStyle == 1)) ? mListStyle : 0; //默认列表样式

        canShowGridList = !Utils.isSmallScreen(context);
        //小屏幕不支持网格样式，只显示列表
        if (!canShowGridList) {
            mListStyle = 0;
        }

        return mListStyle;
    }

    @Override
    public ViewGroup getCategoryContainer(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {

        ViewGroup vg = super.getCategoryContainer(inflater, parent, savedInstanceState);

        // The tag on mFilterSecondary always holds the next price filter to apply. It starts at
        // lowest price (id 3), and onGoodsFilterClick swaps it on each price click so the button
        // alternates between the two price orders.
        mImageArrow1 = (ImageView) vg.findViewById(R.id.image_filter_arrow1);
        mImageArrow2 = (ImageView) vg.findViewById(R.id.image_filter_arrow2);
        mSubCategoryText = (TextView) vg.findViewById(R.id.sub_category_text);

        mFilterSecondaryTextView = (TextView) vg.findViewById(R.id.tv_filter_secondary);
        mFilterSecondary = vg.findViewById(R.id.filter_secondary);
        //价格排序
        mFilterSecondary.setOnClickListener(new FilterClickListenerV2());
        mFilterSecondary.setTag(mPriceLowestFilter);


        mFilterAllTextView = (TextView) vg.findViewById(R.id.tv_filter_all);
        mFilterAll = vg.findViewById(R.id.filter_all);
        //销量排序
        mFilterAll.setTag(mSalesFilter);
        mFilterAll.setOnClickListener(new FilterClickListenerV2());


        mFilterCardContainer = (LinearLayout) vg.findViewById(R.id.filter_card_container);
        // An empty listener makes the card panel consume its own taps, so they do not fall through
        // to mFilterBackground, whose click hides the panel.
        mFilterCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        //商品展示样式
        mGoodsStyleContainer = vg.findViewById(R.id.goods_list_style);
        //从配置文件中读取并显示当前的展示样式，如果是网格则图标显示为列表，列表则图标显示为网格
        Drawable d = (mListStyle == 0) ? mGridIcon : mListIcon;
        mGoodsStyleImage = (ImageView) vg.findViewById(R.id.img_goods_list_style);
        mGoodsStyleImage.setImageDrawable(d);

        if (!canShowGridList) {
            mGoodsStyleContainer.setVisibility(View.GONE);
        } else {
            mGoodsStyleContainer.setVisibility(View.VISIBLE);
        }
        //商品展示条目点击处理 样式转换
        mGoodsStyleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the first visible index between layouts. With lastFirstVisible at 10,
                // switching to grid scrolls to 5, and switching back to list scrolls to 20.
                int position = 0;
                if (mListStyle == 0) {
                    mListStyle = 1;
                    mPreferenceProvider.setGoodsListStyle(mListStyle);
                    mGoodsStyleImage.setImageDrawable(mListIcon);
                    ((GoodsListAdapterV2)goodsAdapter).setListStyle(mListStyle);
                    position = (lastFirstVisible != 0 ? (lastFirstVisible / 2) : 0);
                    showAsGridST();
                } else {
                    mListStyle = 0;
                    mPreferenceProvider.setGoodsListStyle(mListStyle);
                    mGoodsStyleImage.setImageDrawable(mGridIcon);
                    ((GoodsListAdapterV2)goodsAdapter).setListStyle(mListStyle);
                    position = (lastFirstVisible > 0 ? (lastFirstVisible * 2) : 0);

                    showAsListST();
                }

                // Any exception from repositioning the list is caught and printed, so the style
                // switch still completes.
                try {
                    goodsList.setSelectionFromTop(position, -2);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


        mFilterBackground = vg.findViewById(R.id.filter_card_background);
        mFilterBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dimmed background closes the card panel; the left argument is not
                // used by displayFilterCardContainer.
                displayFilterCardContainer(-1, View.GONE);
            }
        });

        return vg;
    }

    /**
     * 重置价格
     */
    private void resetPriceFilter(){
        // Clears the highlight on both sort labels, sets the price button back to the
        // comprehensive sort and shows the neutral arrow.
        mFilterAllTextView.setTextColor(mUnSelectedColor);
        mFilterSecondaryTextView.setTextColor(mUnSelectedColor);

        mFilterSecondary.setTag(mComprehensiveFilter);
        mImageArrow1.setImageDrawable(mArrowDrawable);
    }


    private void updateGoodsListDivider(int listStyle) {
        Resources r = context.getResources();

        // Style 0 uses the divider colour and style 1 uses white; any other value leaves the
        // divider unchanged, but the adapter is still refreshed.
        if (listStyle == 0) {
            ColorDrawable d = new ColorDrawable();
            d.setColor(r.getColor(R.color.color_goods_list_divider));
            goodsList.setDivider(d);
        } else if (listStyle == 1) {
            ColorDrawable d = new ColorDrawable();
            d.setColor(r.getColor(R.color.white));
            goodsList.setDivider(d);
        }
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getCategoryResourceId() {
        return R.layout.fragment_category_v2;
    }

    @Override
    protected GoodsListAdapter instanceGoodsAdapter(Context context, LayoutInflater inflater) {
        GoodsListAdapterV2 adapter = new GoodsListAdapterV2(context, inflater);
        // getListStyle is re-read here so a new adapter starts in the stored style, adjusted for
        // small screens.
        adapter.setListStyle(getListStyle());
        return adapter;
    }

    @Override
    protected void setCategoryListPosition(final int position, boolean closeMenu) {
        // Returns without action until category data has been bound, and also when the chosen
        // position maps to the category already shown, which avoids a reload.
        if (categoryBean == null) {
            return;
        }

        long categoryId = categoryBean.getCategoryIdByPosition(position);
        if (categoryId == mCategoryId) {
            return;
        }

        onCategorySelect(position, null, closeMenu);

        // The adapter count is set from the category data before any page arrives, then the old
        // items are cleared and the list is scrolled to the top.
        int count = categoryBean.getCommodityCount(position, true);
        goodsAdapter.setCount(count);

        goodsAdapter.clear();

        goodsList.setSelection(0);
        // mCategoryId must be updated before isRecommendCategory is called and before the load,
        // because onBindGoodsMore matches replies against it.
        mCategoryId = categoryId;

        if (mSubCategoryText != null) {
            mSubCategoryText.setVisibility(View.GONE);
        }

        // Price sorting is hidden for the recommend category, and the two branches set different
        // add-to-cart tracking strings.
        if (isRecommendCategory(mCategoryId)) {
            mFilterSecondary.setVisibility(View.GONE);
            recommendST();
        } else {
            if (mFilterSecondary.getVisibility() != View.VISIBLE) {
                mFilterSecondary.setVisibility(View.VISIBLE);
            }
            categoryListST();
        }


        // Selecting a category resets the sort bar labels, colours and arrow, and resets both
        // filters to their defaults.
        mFilterSecondaryTextView.setText("价格");
        mFilterSecondaryTextView.setTextColor(mUnSelectedColor);
        mFilterAllTextView.setText("销量");
        mFilterAllTextView.setTextColor(mUnSelectedColor);
        mImageArrow1.setImageDrawable(mArrowDrawable);


        mFilterCategoryId = DEFAULT_SECONDARY_ID;
        mFilterSortBy = DEFAULT_SORT;//默认综合排序

        mFiltersVisible = false;
        mCurrentFilter = null;

        String secondChildIds = getSecondChildIdsV2();

        // The first page is requested at offset 0 with the comprehensive sort and protocol version
        // 2.
        loadMoreCategory(this,
                mCategoryId,
                secondChildIds,
                0,
                mFilterSortBy, 2);

        displayFilterCardContainer(-1, View.GONE);

    }

    @Override
    public void setCategoryListSelection(long id, boolean closeMenu) {
        super.setCategoryListSelection(id, closeMenu);
    }

    @Override
    protected void updateCategorySelection(int firstVisibleItem, int i2) {
    }

    /**
     * Keeps mFiltersVisible in step with the panel, since displayFilterCard uses that flag to
     * decide whether a tap opens or closes the panel.
     */
    private void displayFilterCardContainer(int left, int visibility) {
        mFilterCardContainer.setVisibility(visibility);
        mFilterBackground.setVisibility(visibility);
        mFiltersVisible = (visibility == View.VISIBLE);
    }

    @Override
    protected void loadSpecifiedPosition(int position) {
        super.loadSpecifiedPosition(position);
    }

    @Override
    public void onBindCategoryInfo(CategoryBean bean) {
        // Read before super runs, so the check below uses the selection as it was before binding.
        long oSelectCatId = selectCatId;
        super.onBindCategoryInfo(bean);
        if (categoryBean == null) {
            return;
        }

        // If no category had been selected, the first category in the bound data becomes current.
        if (oSelectCatId == -1) {
            mCategoryId = categoryBean.getCategoryIdByPosition(0);
        }

        if (mSubCategoryText != null) {
            mSubCategoryText.setVisibility(View.GONE);
        }

        goodsList.setSelection(0);
        goodsAdapter.displayFooterView(true);

        if (isRecommendCategory(mCategoryId)) {
            mFilterSecondary.setVisibility(View.GONE);
        } else {
            if (mFilterSecondary.getVisibility() != View.VISIBLE) {
                mFilterSecondary.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示过滤条件卡片
     *
     * @param left    位置参数
     * @param filters 过滤条件列表
     */
    private void displayFilterCard(int left, List<GoodsFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            return;
        }

        // The lists count as the same only when they have equal size and every pair of filters
        // matches by type, text and id in the same order.
        boolean isDifferentFilter = true;
        if (mCurrentFilter != null && mCurrentFilter.size() == filters.size()) {
            isDifferentFilter = false;
            for (int i = 0; i < mCurrentFilter.size(); ++i) {
                if (!mCurrentFilter.get(i).match(filters.get(i))) {
                    isDifferentFilter = true;
                    break;
                }
            }
        }

        if (mFilterClickListener == null) {
            mFilterClickListener = new FilterClickListener();
        }

        // The panel opens if it was closed or if a different list was requested. It closes only
        // when the same list is requested again while the panel is open.
        mFiltersVisible = ((mFiltersVisible && isDifferentFilter) || !mFiltersVisible);
        mCurrentFilter = filters;
        displayFilterCardContainer(left, mFiltersVisible ? View.VISIBLE : View.GONE);

        // Cells are rebuilt only when the panel is being shown for a new list; reopening the same
        // list keeps the existing cells.
        if (!isDifferentFilter || !mFiltersVisible) {
            return;
        }

        mFilterCardContainer.removeAllViews();

        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout bufRow = null;

        int paddingTop = DisplayUtils.dip2px(context, 10);
        int paddingBottom = DisplayUtils.dip2px(context, 10);
        int colorUnselect = context.getResources().getColor(R.color.colorUserText);
        int colorSelect = context.getResources().getColor(R.color.golden);
        // Cells are placed three per row, with a new row started at each multiple of
        // CARD_COUNT_PER_ROW; for example, 7 filters give rows of 3, 3 and 1.
        for (int i = 0; i < filters.size(); ++i) {
            GoodsFilter filter = filters.get(i);
            if (i % CARD_COUNT_PER_ROW == 0) {
                bufRow = new LinearLayout(context);
                bufRow.setOrientation(LinearLayout.HORIZONTAL);
                bufRow.setLayoutParams(rowParams);
                mFilterCardContainer.addView(bufRow);
            }

            if (bufRow == null) continue;

            TextView itemView = new TextView(context);
            // A cell is highlighted when it is the selected sub-category or the active sort.
            if (filter.filterType == GoodsFilter.TYPE_FILTER_CATEGORY && filter.filterId == mFilterCategoryId) {
                itemView.setTextColor(colorSelect);
            } else if (filter.filterType == GoodsFilter.TYPE_FILTER_SORT && filter.filterId == mFilterSortBy) {
                itemView.setTextColor(colorSelect);
            } else {
                itemView.setTextColor(colorUnselect);
            }
            itemView.setPadding(0, paddingTop, 0, paddingBottom);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            itemView.setLayoutParams(cellParams);
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(filter.text);
            itemView.setTag(filter);
            itemView.setOnClickListener(mFilterClickListener);
            bufRow.addView(itemView);
        }

        //最后一行用空白卡片补齐
        int bufCount = CARD_COUNT_PER_ROW - bufRow.getChildCount();
        for (int i = 0; i < bufCount; i++) {
            TextView itemView = new TextView(context);
            itemView.setLayoutParams(cellParams);
            bufRow.addView(itemView);
            itemView.setOnClickListener(mFilterClickListener);
        }


    }

    @Override
    public void onBindGoodsMore(CategoryBean.CategoryMore categoryMore) {
        if (categoryMore == null || categoryMore.getEntry() == null) {
            return;
        }

        List<CategoryBean.ItemPage> pages = categoryMore.getEntry();
        if (pages == null || pages.isEmpty()) {
            return;
        }

        // Drops replies for a category or sort that is no longer current, so a slow reply cannot
        // mix into a newer list.
        if (categoryMore.getParentCatId() != mCategoryId
                ||
                categoryMore.getSortBy() != mFilterSortBy) {
            return;
        }

        // Each page is stamped with its absolute start offset. For example, from offset 20, pages
        // of 10 and 8 items start at 20 and 30, and bufOffset ends at 38.
        int bufOffset = categoryMore.getOffset();
        for (int i = 0; i < pages.size(); ++i) {
            CategoryBean.ItemPage page = pages.get(i);

            page.setNativeOffset(bufOffset);
            goodsAdapter.addGoodsList(page);

            bufOffset += page.getCatItemList().size();
        }

        // If any items arrived, the cart state for the shown goods is refreshed. If every page was
        // empty, the V2 adapter resets its count.
        if (bufOffset > categoryMore.getOffset()) {
            cartController.updateGoodsState();
        } else {
            if (goodsAdapter instanceof GoodsListAdapterV2) {
                ((GoodsListAdapterV2) goodsAdapter).resetCount();
            }
        }
    }

    @Override
    public void onCommodityNotFound(int nativeOffset) {
        // Reloads from the missing item's offset using the current category, sub-category and
        // sort.
        String secondChildIds = getSecondChildIdsV2();
        loadMoreCategory(this, mCategoryId, secondChildIds, nativeOffset, mFilterSortBy, 2);
    }

    /**
     * @param callbacks  回调
     * @param categoryId 父类目Id
     * @param below      二级类目Id，空串表示所有二级分类
     * @param offset     偏移量
     * @param type       0-综合排序，1-销量排序，2-价格最高，3-价格最低
     * @param version    版本
     */
    protected void loadMoreCategory(Director.CategoryCallbacks callbacks,
                                    long categoryId,
                                    String below,
                                    int offset,
                                    long type,
                                    int version) {
        // For the recommend category, the preloaded list held in categoryBean for that sort is
        // bound directly when one exists; otherwise the Director fetches the page.
        if (isRecommendCategory(categoryId)) {
            CategoryBean.CategoryMore more = categoryBean.getCategoryInitList(categoryId, type);
            if (more != null) {
                onBindGoodsMore(more);
                return;
            }
        }

        //通知Director加载分类数据
        director.loadMoreCategory(this, categoryBean, categoryId, below, offset, type, version);

    }

    @Override
    protected void onGoodsListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastFirstVisible is stored on every call; the style switch reads it to keep the scroll
        // position. countVisibleMin keeps the smallest non-zero visible count seen.
        if (lastFirstVisible != firstVisibleItem) {
            countVisibleMin = ((visibleItemCount > 0) && (visibleItemCount < countVisibleMin)) ? visibleItemCount : countVisibleMin;
            countTotal = totalItemCount;
            int lastVisibleIndex = visibleItemCount + firstVisibleItem;
            if (lastFirstVisible < firstVisibleItem) {
                updateCategorySelection(firstVisibleItem, lastVisibleIndex);
            } else if (lastFirstVisible > firstVisibleItem) {
                updateCategorySelection(firstVisibleItem, lastVisibleIndex);
            }
        }
        lastFirstVisible = firstVisibleItem;
    }

    @Override
    public void onGoodsFilterClick(GoodsFilter filter) {
        if (filter == null || categoryBean == null) {
            return;
        }

        // A category filter sets the sub-category and shows its name; mSubCategoryText is used
        // here without the null check made elsewhere.
        if (filter.filterType == GoodsFilter.TYPE_FILTER_CATEGORY) {
            mFilterCategoryId = filter.filterId;
            if (mFilterCategoryId == DEFAULT_SECONDARY_ID) {
                filterAllST();
            } else {
                filterOtherST();
            }
            mSubCategoryText.setVisibility(View.VISIBLE);
            mSubCategoryText.setText(filter.text);
        } else if (filter.filterType == GoodsFilter.TYPE_FILTER_SORT) {
            mFilterSortBy = filter.filterId;
            // Sales (1) highlights the sales label. Price highest (2) sets the button's next
            // filter to lowest with a drop arrow, and price lowest (3) sets it to highest with a
            // rise arrow. The comprehensive sort (0) changes no labels.
            if (mFilterSortBy == 1) {
                mFilterAllTextView.setTextColor(mSelectedColor);
                mFilterSecondaryTextView.setTextColor(mUnSelectedColor);
            } else if (mFilterSortBy == 2){
                mFilterSecondary.setTag(mPriceLowestFilter);
                mFilterSecondaryTextView.setTextColor(mSelectedColor);
                mFilterAllTextView.setTextColor(mUnSelectedColor);
                mImageArrow1.setImageDrawable(mDropArrowDrawable);
            } else if (mFilterSortBy == SORT_PRICE_RISE) {
                mFilterSecondary.setTag(mPriceHighestFilter);
                mFilterSecondaryTextView.setTextColor(mSelectedColor);
                mFilterAllTextView.setTextColor(mUnSelectedColor);
                mImageArrow1.setImageDrawable(mRiseArrowDrawable);
            }

            sortTypeST(mFilterSortBy);
        }

        // For the recommend category, any sort except sales is applied by the adapter to items it
        // already holds, with no reload.
        if (isRecommendCategory(mCategoryId) && mFilterSortBy != 1) {
            ((GoodsListAdapterV2) goodsAdapter).setSortBy(mFilterSortBy);
            displayFilterCardContainer(-1, View.GONE);
            mCurrentFilter = null;
            return;
        }

        String secondChildIds = getSecondChildIdsV2();

        mCurrentFilter = null;
        // The item count depends on the filter. A chosen sub-category uses its own count, while
        // for all sub-categories the second argument is true only under the comprehensive sort.
        if (mFilterCategoryId != DEFAULT_SECONDARY_ID) {
            int count = categoryBean.getCommodityCount(mCategoryId, mFilterCategoryId);
            goodsAdapter.setCount(count);
        } else {
            if (mFilterSortBy == DEFAULT_SORT) {
                int count = categoryBean.getCommodityCount(mCategoryId, true);
                goodsAdapter.setCount(count);
            } else {
                int count = categoryBean.getCommodityCount(mCategoryId, false);
                goodsAdapter.setCount(count);
            }
        }

        goodsList.setSelection(0);
        loadMoreCategory(this,
                mCategoryId,
                secondChildIds,
                0,
                mFilterSortBy, 2);

        displayFilterCardContainer(-1, View.GONE);
    }

    /**
     * 获取子类目ID字符串
     *
     * @return 子类目ID字符串
     */
    private String getSecondChildIdsV1() {
        // Returns the chosen sub-category id as text, for example 42 becomes "42". With all
        // sub-categories and the comprehensive sort, it returns the ids from categoryBean instead;
        // otherwise it returns an empty string.
        String secondChildIds = "";
        if (mFilterCategoryId != DEFAULT_SECONDARY_ID) {
            secondChildIds += mFilterCategoryId;
        } else if (mFilterSortBy == DEFAULT_SORT) {
            secondChildIds = categoryBean.getSecondaryCategoryIds(mCategoryId, 0);
        }
        return secondChildIds;
    }

    private String getSecondChildIdsV2() {
        // Empty means all sub-categories; otherwise the chosen id as text, for example "42".
        String secondChildIds = "";
        if (mFilterCategoryId != DEFAULT_SECONDARY_ID) {
            secondChildIds += mFilterCategoryId;
        }
        return secondChildIds;
    }

    /**
     * Maps sort ids 0 to 3 onto the tracking hooks below; other ids call none of them.
     */
    private void sortTypeST(long sortBy) {
        if (sortBy == 0) {
            filterSortComprehensiveST();
        } else if (sortBy == 1) {
            filterSortSalemostST();
        } else if (sortBy == 2) {
            filterSortPricehighestST();
        } else if (sortBy == 3) {
            filterSortPricelowestST();
        }
    }

    /**
     * The hooks up to filterOtherST do nothing here and are left for subclasses to override.
     */
    protected void filterSortEntryST() {

    }

    protected void filterSortComprehensiveST() {

    }

    protected void filterSortSalemostST() {

    }

    protected void filterSortPricehighestST() {

    }

    protected void filterSortPricelowestST() {

    }

    protected void filterSecondaryEntryST() {

    }

    protected void filterAllST() {

    }

    protected void filterOtherST() {

    }

    /**
     * Category lists and the recommend category set different add-to-cart tracking strings on the
     * adapter.
     */
    protected void categoryListST() {
        goodsAdapter.setAddCartSpm("a_lianhuajingxuan.b_category.c_addToCart.d_0");
    }

    protected void recommendST() {
        goodsAdapter.setAddCartSpm("a_lianhuajingxuan.b_category.c_addToCart.d_1");
    }

    /**
     * A single option shown in the filter card or on the sort bar. filterType tells a sub-category
     * (0) from a sort (1), and filterId is that sub-category's id or the sort id.
     */
    public static class GoodsFilter extends BaseModel {
        public static final int TYPE_FILTER_CATEGORY = 0;
        public static final int TYPE_FILTER_SORT = 1;

        public String text;
        public int filterType;
        public long filterId;

        public GoodsFilter(int filterType, long filterId, String text) {
            this.filterType = filterType;
            this.filterId = filterId;
            this.text = text;
        }

        /**
         * Also stores tracking content in spmContent, which comes from BaseModel.
         */
        public GoodsFilter(int filterType, long filterId, String text, JSONObject spm) {
            this.filterType = filterType;
            this.filterId = filterId;
            this.text = text;
            this.spmContent = spm;
        }

        /**
         * Two filters match only when type, id and text are all equal, and never when the other
         * filter is null.
         */
        boolean match(GoodsFilter filter) {
            if (filter == null) return false;
            return this.filterType == filter.filterType
                    && TextUtils.equals(this.text, filter.text)
                    && this.filterId == filter.filterId;
        }

    }

    /**
     * Handles taps on filter card cells. It ignores taps before category data is bound and on
     * blank padding cells, which have no tag.
     */
    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (categoryBean == null) {
                return;
            }
            Object tag = v.getTag();
            if (tag == null) return;

            if (!(tag instanceof GoodsFilter)) return;

            GoodsFilter filter = (GoodsFilter) tag;
            onGoodsFilterClick(filter);
        }
    }

    /**
     * 顶部排序按钮点击，只处理排序类型的过滤条件
     */
    private class FilterClickListenerV2 implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag == null) return;
            if (!(tag instanceof GoodsFilter)) return;
            GoodsFilter filter = (GoodsFilter) tag;
            if (filter.filterType != GoodsFilter.TYPE_FILTER_SORT) return;
            onGoodsFilterClick(filter);
        }
    }

    protected boolean isRecommendCategory(long categoryId) {
        // -1 is excluded because it is the "nothing selected" value of mCategoryId. For example,
        // -5 and 0 count as recommend, while -1 and 7 do not.
        return (categoryId < -1 || categoryId == ID_RECOMMEND_CATEGORY);
    }


    /**
     * Empty hooks called after a list/grid switch, for subclasses to override.
     */
    protected void showAsListST() {

    }

    protected void showAsGridST() {

    }

    protected void setAddCartSpm() {
        // Sets the same add-to-cart tracking string that recommendST uses.
        goodsAdapter.setAddCartSpm("a_lianhuajingxuan.b_category.c_addToCart.d_1");
    }

    protected void setGoodsSpm() {
        goodsAdapter.setGoodsSpm("a_lianhuajingxuan.b_category.c_goodsList.d_0");
    }
}
