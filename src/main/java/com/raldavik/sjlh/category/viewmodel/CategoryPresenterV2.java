/*
 * Drives the second version of the category goods page: it extends CategoryPresenter with a sales
 * button, a price button that toggles between two price orders, second- and third-level category
 * selection, a list/grid switch kept in preferences, and up to two banners above the list. Every
 * selection ends in onGoodsFilterClick, which updates the shared filter state (mFilterCategoryId,
 * mFilterThirdlyCategoryId, isSelectThildyCategory, mFilterSortBy). It then either sorts recommend
 * categories inside the adapter or asks the view model for goods from position 0.
 * getCategoryContainer must run before any category or filter handling, because those paths use
 * the views and listeners it sets up. Loaded pages come back through onBindGoodsMore, which drops
 * pages whose category or sort no longer match the current state.
 */
package com.raldavik.sjlh.category.viewmodel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.Router;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.GoodsListAdapter;
import com.raldavik.sjlh.app.main.adapter.GoodsListAdapterV2;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.util.Utils;
import com.raldavik.sjlh.category.bean.CategoryBannerBean;
import com.raldavik.sjlh.category.filter.GoodsFilter;
import com.raldavik.sjlh.category.filter.SubCategorySelect;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryPresenterV2 extends CategoryPresenter {

    /**
     * Sort ids sent as sortBy: 0 is the default order, 1 highest sales, 2 highest price and
     * SORT_PRICE_RISE lowest price, as the filter texts and sortTypeST label them.
     */
    public static final int SORT_PRICE_RISE = 3;
    public static final int SORT_PRICE_DROP = 4;
    public static final int SORT_SALES_DROP = 5;
    /**
     * isRecommendCategory treats this id, and any id below -1, as a recommend category whose goods
     * can be sorted locally by the adapter.
     */
    public static final int ID_RECOMMEND_CATEGORY = 0;  //新的自定义推荐其类ID为0


    public static final long DEFAULT_SECONDARY_ID = 0; // 用 0 代表 R5 分类的全部
    private static final int CARD_COUNT_PER_ROW = 3;
    public static final int DEFAULT_SORT = 0; // 用 0 代表 R5 分类的全部
    /**
     * Current sort id; it is sent with every load and compared in onBindGoodsMore to drop pages
     * loaded for an older sort.
     */
    private long mFilterSortBy = 0;
    /**
     * 0 means no second-level category is chosen, in which case getSecondChildIdsV2 adds no id.
     */
    protected long mFilterCategoryId = 0;  // 二级分类ID
    /**
     * Used as the filter id only while isSelectThildyCategory is true; reset to 0 whenever a
     * second-level or a new top-level category is chosen.
     */
    protected long mFilterThirdlyCategoryId = 0;  // 三级分类ID
    private View mGoodsStyleContainer; // 商品列表风格容器（列表/网格图标切换）
    private View mFilterBackground;
    private LinearLayout mFilterCardContainer;
    private FilterClickListener mFilterClickListener;
    /**
     * Both lists hold the default, price-rise and price-high sort filters; goodsFilter1, the sales
     * filter, is in neither.
     */
    private List<GoodsFilter> mAllFilters = new ArrayList<GoodsFilter>();
    private List<GoodsFilter> mAllFiltersExceptSales = new ArrayList<GoodsFilter>();

    /**
     * True while the filter card and its background are shown; displayFilterCardContainer keeps it
     * in sync and displayFilterCard toggles it.
     */
    private boolean mFiltersVisible = false;
    /**
     * Set in getListStyle; false on small screens, where the style switch is hidden and list style
     * is forced.
     */
    private boolean canShowGridList = true; //是否能显示成grid
    private boolean isSelectThildyCategory = false; //是否选择的是三级分类


    /**
     * Holds GoodsListAdapterV2.STYLE_GOODS_LIST or STYLE_GOODS_GRID after getListStyle; afterwards
     * only the style switch changes it, and it stores the new value in preferences.
     */
    private int mListStyle;
    private PreferenceProvider mPreferenceProvider;

    /**
     * goodsFilter2 and goodsFilter3 are swapped onto the price button's tag after each price sort,
     * so the next tap picks the other price order; goodsFilter1 is the sales button's tag.
     */
    private GoodsFilter goodsFilter0;
    private GoodsFilter goodsFilter1;
    private GoodsFilter goodsFilter2;
    private GoodsFilter goodsFilter3;

    private TextView mFilterSecondaryTextView;
    private View mFilterSecondary;
    private TextView mFilterAllTextView;
    private View mFilterAll;

    /**
     * Filter list the card was last built from; displayFilterCard compares against it to choose
     * between closing and rebuilding, and null forces a rebuild.
     */
    private List<GoodsFilter> mCurrentFilter;

    private ImageView mGoodsStyleImage;
    /**
     * mGridIcon is shown while list style is active and mListIcon while grid is active, so the
     * image offers the other style.
     */
    private Drawable mGridIcon;
    private Drawable mListIcon;
    private Drawable mArrowDrawable, mDropArrowDrawable, mRiseArrowDrawable;
    private int mSelectedColor, mUnSelectedColor;
    private ImageView mImageArrow1, mImageArrow2;

    /**
     * Kept in a field and handed to the third-level adapter in initClick.
     */
    private SubCategorySelect mThirdlySelectorListener;

    public CategoryPresenterV2(final Context context) {
        super(context);
        // getListStyle also creates the provider itself if this field is still null.
        mPreferenceProvider = PreferenceProvider.instance(context);
        getListStyle();
        // The ids passed here are the values mFilterSortBy takes when each filter is clicked.
        goodsFilter0 = new GoodsFilter(GoodsFilter.TYPE_FILTER_SORT, DEFAULT_SORT, "综合排序");
        goodsFilter1 = new GoodsFilter(GoodsFilter.TYPE_FILTER_SORT, 1, "销量最高");
        goodsFilter2 = new GoodsFilter(GoodsFilter.TYPE_FILTER_SORT, SORT_PRICE_RISE, "价格最低");
        goodsFilter3 = new GoodsFilter(GoodsFilter.TYPE_FILTER_SORT, 2, "价格最高");



        mAllFilters.add(goodsFilter0);
        mAllFilters.add(goodsFilter2);
        mAllFilters.add(goodsFilter3);
        mAllFiltersExceptSales.add(goodsFilter0);
        mAllFiltersExceptSales.add(goodsFilter2);
        mAllFiltersExceptSales.add(goodsFilter3);


        Resources res = context.getResources();
        mGridIcon = res.getDrawable(R.drawable.ic_goods_list_list);
        mListIcon = res.getDrawable(R.drawable.ic_goods_list_grid);

        mArrowDrawable = res.getDrawable(R.drawable.ic_filter_arrow);
        mDropArrowDrawable = res.getDrawable(R.drawable.ic_filter_arrow_drop);
        mRiseArrowDrawable = res.getDrawable(R.drawable.ic_filter_arrow_rise);

        // Text colours of the sales and price buttons when their sort is active or not.
        mSelectedColor = Color.parseColor("#0096FF");
        mUnSelectedColor = Color.parseColor("#333333");

        // Both calls set tracking strings on goodsAdapter, so the adapter must already exist by
        // this point.
        setAddCartSpm();
        setGoodsSpm();
    }

    /**
     * Writes the result to mListStyle and canShowGridList as well as returning it, so each call,
     * such as the one in instanceGoodsAdapter, re-syncs both fields with preferences and screen
     * size.
     */
    private int getListStyle() {
        if (null == mPreferenceProvider) {
            mPreferenceProvider = PreferenceProvider.instance(context);
        }
        mListStyle = mPreferenceProvider.getGoodsListStyle();
        // Only the list and grid styles are accepted. Any other stored value falls back to list,
        // and small screens are always forced to list.
        mListStyle = mListStyle == GoodsListAdapterV2.STYLE_GOODS_LIST || mListStyle == GoodsListAdapterV2.STYLE_GOODS_GRID ?
                mListStyle : GoodsListAdapterV2.STYLE_GOODS_LIST;
        canShowGridList = !Utils.isSmallScreen(context);
        if (!canShowGridList) {
            mListStyle = GoodsListAdapterV2.STYLE_GOODS_LIST;
        }
        return mListStyle;
    }

    /**
     * Besides the base setup, observes banner data for the owner's lifecycle and passes each
     * update to bindBanners, which ignores a null list.
     */
    @Override
    public void onCreate(LifecycleOwner lifecycleOwner, CategoryViewModel categoryViewModel, boolean isInClientCountry) {
        super.onCreate(lifecycleOwner, categoryViewModel, isInClientCountry);
        mCategoryViewModel.getBannersLiveData().observe(lifecycleOwner, new Observer<List<CategoryBannerBean>>() {
            @Override
            public void onChanged(@android.support.annotation.Nullable List<CategoryBannerBean> categoryBannerBeans) {
                bindBanners(categoryBannerBeans);
            }
        });
    }


    /**
     * Looks up the filter, style and background views in the layout built by super and wires their
     * listeners; every later filter and category path relies on these fields.
     */
    @Override
    public ViewGroup getCategoryContainer(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = super.getCategoryContainer(inflater, container, savedInstanceState);

        // Arrow next to the price text; onGoodsFilterClick swaps it between the drop and rise
        // icons.
        mImageArrow1 = view.findViewById(R.id.image_filter_arrow1);
        mImageArrow2 = view.findViewById(R.id.image_filter_arrow2);


        mFilterSecondaryTextView = view.findViewById(R.id.tv_filter_secondary);
        mFilterSecondary = view.findViewById(R.id.filter_secondary);
        // The price button starts tagged with goodsFilter2 (SORT_PRICE_RISE), so its first tap
        // sorts by lowest price.
        mFilterSecondary.setOnClickListener(new FilterClickListenerV2());
        mFilterSecondary.setTag(goodsFilter2);



        mFilterAllTextView = view.findViewById(R.id.tv_filter_all);
        mFilterAll = view.findViewById(R.id.filter_all);
        // The sales button always carries goodsFilter1, sort id 1.
        mFilterAll.setTag(goodsFilter1);
        mFilterAll.setOnClickListener(new FilterClickListenerV2());


        mFilterCardContainer = view.findViewById(R.id.filter_card_container);
        // Registering a listener, even an empty one, makes the container clickable, so it consumes
        // taps on itself.
        mFilterCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mGoodsStyleContainer = view.findViewById(R.id.goods_list_style);
        // Icon offering the other style, chosen from the style resolved in the constructor.
        Drawable tempDrawable = mListStyle == GoodsListAdapterV2.STYLE_GOODS_LIST ? mGridIcon : mListIcon;

        mGoodsStyleImage = view.findViewById(R.id.img_goods_list_style);
        mGoodsStyleImage.setImageDrawable(tempDrawable);
        if (!canShowGridList) {//不能显示成grid的，不显示切换button
            mGoodsStyleContainer.setVisibility(View.GONE);
        } else {
            mGoodsStyleContainer.setVisibility(View.VISIBLE);
        }

        mGoodsStyleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first visible index is mapped between layouts so the same goods stay near
                // the top. Example: lastFirstVisible 10 in list becomes 5 in grid, and 5 in grid
                // becomes 10 in list.
                int position = 0;
                if (mListStyle == GoodsListAdapterV2.STYLE_GOODS_LIST) {
                    // 切换到网格，一行显示两项，位置减半
                    mListStyle = GoodsListAdapterV2.STYLE_GOODS_GRID;
                    // Saved at once, so a later getListStyle call starts from the new style.
                    mPreferenceProvider.setGoodsListStyle(mListStyle);
                    mGoodsStyleImage.setImageDrawable(mListIcon);
                    ((GoodsListAdapterV2) goodsAdapter).setListStyle(mListStyle);
                    position = lastFirstVisible / 2;
                    showAsGridST();
                } else {
                    mListStyle = GoodsListAdapterV2.STYLE_GOODS_LIST;  // 切换到列表，位置加倍
                    mPreferenceProvider.setGoodsListStyle(mListStyle);
                    mGoodsStyleImage.setImageDrawable(mGridIcon);
                    ((GoodsListAdapterV2) goodsAdapter).setListStyle(mListStyle);
                    // A first visible index of 0 or below maps to 0.
                    position = lastFirstVisible > 0 ? lastFirstVisible * 2 : 0;
                    showAsListST();
                }
                // Any exception from repositioning is printed and ignored; the style change has
                // already been applied.
                try {
                    goodsList.setSelectionFromTop(position, -2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mFilterBackground = view.findViewById(R.id.filter_card_background);
        // Tapping the background closes the card without changing any filter.
        mFilterBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFilterCardContainer(-1, View.GONE);
            }
        });

        // initClick uses mThirdlyCategoryAdapter and mThirdlyCategoryFlatHelper, so they must
        // already be set up when this runs.
        initClick();
        return view;
    }

    private void initClick() {
        // A tap in the third-level adapter marks that position as selected in the helper, then
        // runs the normal filter path.
        mThirdlySelectorListener = new SubCategorySelect() {
            @Override
            public void onCategorySelected(int pos, GoodsFilter filter) {
                mThirdlyCategoryHelper.setSelect(pos);
                onGoodsFilterClick(filter);
            }
        };


        mThirdlyCategoryAdapter.setItemListener(mThirdlySelectorListener);


        // A tap in the flat third-level list calls switchFlatThirdlyCategory and selects the same
        // position in the helper before filtering, so the helper reflects the choice made in the
        // flat list.
        mThirdlyCategoryFlatHelper.setSubCategorySelect(new SubCategorySelect() {
            @Override
            public void onCategorySelected(int pos, GoodsFilter filter) {
                mThirdlyCategoryHelper.switchFlatThirdlyCategory();
                mThirdlyCategoryHelper.selectedThirdlyCategoryPosition(pos);
                onGoodsFilterClick(filter);
            }
        });
    }


    private void resetPriceFilter() {
        mFilterAllTextView.setTextColor(mUnSelectedColor);
        mFilterSecondaryTextView.setTextColor(mUnSelectedColor);
        mFilterSecondary.setTag(goodsFilter0);
        mImageArrow1.setImageDrawable(mArrowDrawable);
    }

    /**
     * Shows at most two banners and ignores extra entries. The fold height grows by mBannerHeight
     * plus mCalibrationSize per shown banner, for example 2 * (mBannerHeight + mCalibrationSize)
     * for two banners and 0 for none.
     */
    private void bindBanners(final List<CategoryBannerBean> banners) {
        if (null == banners) {
            return;
        }
        int size = banners.size();
        size = size > 2 ? 2 : size;
        mFoldLayout.setFoldHeight(mBannerHeight * size + mCalibrationSize * size);

        if (size == 0) {
            mAdvV1.setVisibility(View.GONE);
            mAdvV2.setVisibility(View.GONE);
        } else if (size == 1) {
            mAdvV1.setVisibility(View.VISIBLE);
            mAdvV2.setVisibility(View.GONE);
            ImageLoader.displayImage(mAdvIm1, banners.get(0).getBannerUrl());
            // With one banner the link opens through Router.openUri, while the two-banner case
            // opens its links with NewPageGenerator.startNewPage.
            mAdvV1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.openUri(banners.get(0).getTmsUrl(), context);
                }
            });
        } else if (size == 2) {
            mAdvV1.setVisibility(View.VISIBLE);
            mAdvV2.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(mAdvIm1, banners.get(0).getBannerUrl());
            ImageLoader.displayImage(mAdvIm2, banners.get(1).getBannerUrl());
            mAdvV1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewPageGenerator.startNewPage(context, banners.get(0).getTmsUrl());
                }
            });
            mAdvV2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewPageGenerator.startNewPage(context, banners.get(1).getTmsUrl());
                }
            });
        }
    }


    /**
     * The list style uses the list divider colour and the grid style a white divider. The adapter
     * is notified in every case so the rows are redrawn.
     */
    private void updateGoodsListDivider(int style) {
        Resources res = context.getResources();
        if (style == GoodsListAdapterV2.STYLE_GOODS_LIST) {
            ColorDrawable divider = new ColorDrawable();
            divider.setColor(res.getColor(R.color.color_goods_list_divider));
            goodsList.setDivider(divider);
        } else if (style == GoodsListAdapterV2.STYLE_GOODS_GRID) {
            ColorDrawable divider = new ColorDrawable();
            divider.setColor(res.getColor(R.color.white));
            goodsList.setDivider(divider);
        }
        goodsAdapter.notifyDataSetChanged();
    }


    @Override
    protected int getCategoryResourceId() {
        return R.layout.fragment_category_v2;
    }

    @Override
    protected GoodsListAdapter instanceGoodsAdapter(Context context, LayoutInflater inflater) {
        // The adapter starts with the style from getListStyle, which also refreshes mListStyle and
        // canShowGridList.
        GoodsListAdapterV2 adapter = new GoodsListAdapterV2(context, inflater);
        adapter.setListStyle(getListStyle());
        return adapter;
    }

    /**
     * Runs when a top-level category is chosen. Choosing the id that is already current returns
     * early, so repeated taps keep the current filters, scroll position and goods.
     */
    @Override
    protected void setCategoryListPosition(int position, boolean clicked) {
        if (null == categoryBean) {
            return;
        }
        long categoryId = categoryBean.getCategoryIdByPosition(position);
        if (categoryId == mCategoryId) { // the same category
            return;
        }
        mCategoryId = categoryId;
        onCategorySelect(position, null, clicked);
        // The count for the new category is set from categoryBean before the old goods are cleared
        // and the list scrolls to the top.
        int count = categoryBean.getCommodityCount(position, true);
        goodsAdapter.setCount(count);
        goodsAdapter.clear();
        goodsList.setSelection(0);

        // Recommend categories hide the price button and use the recommend add-to-cart tracking
        // string; other categories show it and use the category-list string.
        if (isRecommendCategory(mCategoryId)) {//自定义分类，屏蔽二级分类
            mFilterSecondary.setVisibility(View.GONE);
            recommendST();
        } else {
            if (mFilterSecondary.getVisibility() != View.VISIBLE) {
                mFilterSecondary.setVisibility(View.VISIBLE);
            }
            categoryListST();
        }
        // Switching categories clears sort, visible card state and the second- and third-level
        // selections before the new banners are requested.
        resetSortFilter();
        mFilterCategoryId = 0;//初始化二级分类ID
        mFilterThirdlyCategoryId = 0;//初始化三级分类ID
        isSelectThildyCategory = false;//初始化三级分类状态

        getSecondChildIdsV2(); // 取所有二级分类ID

        // Closes any open filter card and marks it hidden.
        displayFilterCardContainer(-1, View.GONE);
        //切换分类时，重置三级分类选中状态
        mThirdlyCategoryHelper.reset();

        // Collapses the fold layout and hides both banner slots until bindBanners receives the new
        // category's banners.
        mFoldLayout.reset();

        mAdvV1.setVisibility(View.GONE);
        mAdvV2.setVisibility(View.GONE);
        // No second-level id is passed here, unlike the call in onGoodsFilterClick, which passes
        // the chosen one.
        mCategoryViewModel.getCategoryBanner(BridgeProvider.instance(context).getOneHourShopIds(),
                String.valueOf(mCategoryId), "");
    }

    /**
     * Restores both button texts and colours, the price arrow, sort 0 and the closed card state;
     * clearing mCurrentFilter makes the next card a rebuild.
     */
    private void resetSortFilter() {
        mFilterSecondaryTextView.setText("价格");
        mFilterSecondaryTextView.setTextColor(mUnSelectedColor);

        mFilterAllTextView.setText("销量");
        mFilterAllTextView.setTextColor(mUnSelectedColor);
        mImageArrow1.setImageDrawable(mArrowDrawable);

        mFilterSortBy = 0;
        mFiltersVisible = false;
        mCurrentFilter = null;
    }

    @Override
    public boolean setCategoryListSelection(long categoryId, boolean fromUser) {
        return super.setCategoryListSelection(categoryId, fromUser);
    }

    /**
     * Shows or hides the card and its background together and records the result in
     * mFiltersVisible.
     */
    private void displayFilterCardContainer(int position, int visibility) {
        mFilterCardContainer.setVisibility(visibility);
        mFilterBackground.setVisibility(visibility);
        mFiltersVisible = visibility == View.VISIBLE;
    }

    @Override
    protected void loadSpecifiedPosition(int position) {
        super.loadSpecifiedPosition(position);
    }

    /**
     * Returns without touching the list when super left categoryBean null.
     */
    @Override
    public void onBindCategoryInfo(CategoryBean categoryBean) {
        long categoryId = selectCatId; // 在 super 调用前保存
        super.onBindCategoryInfo(categoryBean);
        if (null == this.categoryBean) {
            return;
        }

        if (categoryId == -1) { // 未指定分类时默认选中第一个
            mCategoryId = this.categoryBean.getCategoryIdByPosition(0);
        }
        // Scrolls to the top and shows the footer, then sets the price button's visibility for the
        // current category, as setCategoryListPosition does.
        goodsList.setSelection(0);
        goodsAdapter.displayFooterView(true);
        if (isRecommendCategory(mCategoryId)) {//自定义分类，屏蔽二级分类
            mFilterSecondary.setVisibility(View.GONE);
        } else {
            if (mFilterSecondary.getVisibility() != View.VISIBLE) {
                mFilterSecondary.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Builds a card of filter cells, CARD_COUNT_PER_ROW per row, each tagged with its GoodsFilter
     * and wired to mFilterClickListener. A null or empty list does nothing.
     */
    private void displayFilterCard(int position, List<GoodsFilter> currentFilter) {
        if (currentFilter == null || currentFilter.isEmpty()) {
            return;
        }

        // 处理开关
        // 避免点击同一选择卡关闭时，也要对其重新绑定监听器
        boolean newFilter = false;
        // The list counts as new if its size differs or if any entry fails match against the entry
        // at the same index.
        if (mCurrentFilter == null || mCurrentFilter.size() != currentFilter.size()) {
            newFilter = true;
        } else {
            for (int i = 0; i < mCurrentFilter.size(); i++) {
                if (!mCurrentFilter.get(i).match(currentFilter.get(i))) {
                    newFilter = true;
                    break;
                }
            }
        }

        if (mFilterClickListener == null) {
            mFilterClickListener = new FilterClickListener();
        }
        // Toggle rule: a hidden card always opens, and a shown card stays open only for a
        // different list. Example: tapping the same entry twice opens and then closes the card,
        // while switching to another list keeps it open and rebuilds it.
        mFiltersVisible = mFiltersVisible && newFilter || !mFiltersVisible;
        mCurrentFilter = currentFilter;
        displayFilterCardContainer(position, mFiltersVisible ? View.VISIBLE : View.GONE);
        // Nothing is rebuilt when closing or when reopening the same list, so the cells and
        // listeners already built stay in place.
        if (!newFilter || !mFiltersVisible) {
            return;
        }

        // 添加卡片视图
        mFilterCardContainer.removeAllViews();
        // Each cell has zero width and weight 1, so the cells in a row share its width evenly.
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingTop = DisplayUtils.dip2px(context, 10);
        int paddingBottom = DisplayUtils.dip2px(context, 10);
        int colorUnSelect = context.getResources().getColor(R.color.colorUserText);
        int colorSelect = context.getResources().getColor(R.color.golden);
        LinearLayout row = null;
        for (int i = 0; i < currentFilter.size(); i++) { // 卡片内容
            GoodsFilter filter = currentFilter.get(i);
            if (i % CARD_COUNT_PER_ROW == 0) { // 添加行视图
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setLayoutParams(rowParams);
                mFilterCardContainer.addView(row);
            }

            if (row != null) { // 添加卡片视图
                TextView textView = new TextView(context);
                // A cell is highlighted when it is the chosen second-level category or the active
                // sort.
                if (filter.filterType == GoodsFilter.TYPE_FILTER_CATEGORY
                        && filter.filterId == mFilterCategoryId || // text is selected
                        filter.filterType == GoodsFilter.TYPE_FILTER_SORT
                                && filter.filterId == mFilterSortBy) {
                    textView.setTextColor(colorSelect);
                } else {
                    textView.setTextColor(colorUnSelect);
                }
                textView.setPadding(0, paddingTop, 0, paddingBottom);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setLayoutParams(cellParams);
                textView.setGravity(Gravity.CENTER);
                textView.setText(filter.text);
                textView.setTag(filter);
                textView.setOnClickListener(mFilterClickListener);
                row.addView(textView);
            }
        }

        // Pads the last row with blank cells so its cells keep the same width as in full rows.
        // Example: 4 filters make rows of 3 and 1, so 2 blanks are added; 6 filters give rem 0.
        // Blank cells have no tag, so the listener ignores taps on them.
        int rem = CARD_COUNT_PER_ROW - row.getChildCount();
        for (int i = 0; i < rem; i++) { // 添加空视图以填充当前行内容
            TextView textView = new TextView(context);
            textView.setLayoutParams(cellParams);
            row.addView(textView);
            textView.setOnClickListener(mFilterClickListener);
        }
    }

    /**
     * Appends loaded pages to the adapter. Each ItemPage gets the running offset as its native
     * offset, and the offset then advances by that page's item count.
     */
    @Override
    public void onBindGoodsMore(CategoryBean.CategoryMore categoryMore) {
        if (categoryMore == null || categoryMore.getEntry() == null) {
            return;
        }

        List<CategoryBean.ItemPage> entry = categoryMore.getEntry();
        if (entry == null || entry.isEmpty()) {
            return;
        }

        // Example: a page loaded for sort 1 that arrives after the user switched to sort 2 is
        // dropped.
        if (categoryMore.getParentCatId() != mCategoryId || categoryMore.getSortBy() != mFilterSortBy) {
            // 防止错误数据绑定到当前列表
            return;
        }

        int count = categoryMore.getOffset();
        for (int i = 0; i < entry.size(); i++) {
            CategoryBean.ItemPage items = entry.get(i);
            items.setNativeOffset(count);
            goodsAdapter.addGoodsList(items);
            if (items.getCatItemList() != null) {
                count += items.getCatItemList().size();
            }
        }

        // Example: offset 20 with pages of 10 and 5 items gives native offsets 20 and 30 and a
        // final count of 35, so cart states are refreshed. If no page has items, the count stays
        // 20 and a V2 adapter resets its count instead.
        if (count > categoryMore.getOffset()) { // there are data
            cartController.updateGoodsState();
        } else if (goodsAdapter instanceof GoodsListAdapterV2) {
            ((GoodsListAdapterV2) goodsAdapter).resetCount();
        }
    }

    /**
     * Loads the missing position with the current filter id and sort, using the same load type 2
     * as onGoodsFilterClick.
     */
    @Override
    public void onCommodityNotFound(int pos) {
        String filterId = getFilterId();
        mCategoryViewModel.loadMoreCategory(mCategoryId, filterId, pos, mFilterSortBy, 2);
    }

    /**
     * For a recommend category, serves the page from categoryBean's initial list for this sort
     * when it has one, with no request; otherwise it asks the view model.
     */
    protected void loadMoreCategory(Director.CategoryCallbacks callback, long categoryId,
                                    String secondChildCatIds, int pos, long sortBy, int loadType) {
        if (isRecommendCategory(categoryId)) {
            CategoryBean.CategoryMore categoryMore = categoryBean.getCategoryInitList(categoryId, sortBy);
            if (categoryMore != null) {
                onBindGoodsMore(categoryMore);
                return;
            }
        }
        mCategoryViewModel.loadMoreCategory(categoryId, secondChildCatIds, pos, sortBy, loadType);
    }

    /**
     * Examples: -5 and 0 are recommend categories, -1 and 7 are not; -1 is the no-category marker
     * checked in onBindCategoryInfo.
     */
    protected boolean isRecommendCategory(long categoryId) {
        return categoryId < -1 || categoryId == ID_RECOMMEND_CATEGORY;
    }

    /**
     * Only a change of the first visible item updates countVisibleMin and countTotal and calls
     * updateCategorySelection, in either scroll direction. lastFirstVisible is always updated, and
     * the style switch uses it to keep the position.
     */
    @Override
    protected void onGoodsListScroll(int firstVisibleItem, int countVisible, int totalItemCount) {
        if (lastFirstVisible != firstVisibleItem) {
            // countVisibleMin can only shrink, and a count of 0 never replaces it.
            countVisibleMin = countVisible > 0 && countVisible < countVisibleMin ? countVisible : countVisibleMin;
            countTotal = totalItemCount;
            int lastItem = firstVisibleItem + countVisible;
            if (lastFirstVisible < firstVisibleItem) { // down
                updateCategorySelection(firstVisibleItem, lastItem);
            } else if (lastFirstVisible > firstVisibleItem) { // up
                updateCategorySelection(firstVisibleItem, lastItem);
            }
        }
        lastFirstVisible = firstVisibleItem;
    }


    /**
     * Empty here, so scrolling does not move the category selection.
     */
    @Override
    protected void updateCategorySelection(int firstVisibleItem, int lastItem) {
    }


    /**
     * Tracking hook, empty here; subclasses may override it, like the other ST hooks.
     */
    protected void showAsListST() {//商品列表视图切换至列表上报
    }

    protected void showAsGridST() {//商品列表视图切换至网格上报
    }

    /**
     * Listener for the cells built by displayFilterCard; it ignores taps before categoryBean is
     * bound and taps on views whose tag is not a GoodsFilter.
     */
    private class FilterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (null == categoryBean) {
                return;
            }
            Object tag = v.getTag();
            if (tag != null && tag instanceof GoodsFilter) {
                GoodsFilter filter = (GoodsFilter) tag;
                onGoodsFilterClick(filter);
            }
        }
    }

    /**
     * Central filter handler. Category and third-level choices update the shared ids and reset the
     * sort, and sort choices update the header buttons. Recommend categories are then sorted in
     * the adapter, and every other case reloads from position 0 with getFilterId and
     * mFilterSortBy.
     */
    @Override
    public void onGoodsFilterClick(GoodsFilter filter) {
        if (filter == null || null == categoryBean) {
            return;
        }

        // Choosing a second-level category clears the third-level state, reports the choice and
        // requests banners for that category.
        if (filter.filterType == GoodsFilter.TYPE_FILTER_CATEGORY) { // 二级分类(一级分类不会走到这)
            isSelectThildyCategory = false; // 如果是二级分类,就不是三级分类
            mFilterThirdlyCategoryId = 0; // 如果是二级分类 把三级分类ID置 0
            mThirdlyCategoryHelper.reset();
            mFilterCategoryId = filter.filterId;
            if (mFilterCategoryId == 0) {//选中全部
                filterAllST();
            } else {
                filterOtherST();
            }
            mCategoryViewModel.getCategoryBanner(BridgeProvider.instance(context).getOneHourShopIds()
                    , String.valueOf(mCategoryId), String.valueOf(filter.filterId));

            // 选中二级分类后加载三级分类，有三级分类时默认选中第一项
            List<GoodsFilter> thirdlyFilterData = categoryBean.getTernaryGoodsFilter(mCategoryId, mFilterCategoryId);
            // The helper gets the new third-level list with position 0 selected, matching the
            // recursive call below.
            mThirdlyCategoryHelper.onThirdlyCategoryChange(thirdlyFilterData, 0);
            mFoldLayout.reset();

            if (thirdlyFilterData != null
                    && thirdlyFilterData.size() > 0) {
                // When there are third-level children, the recursive call on the first child goes
                // through the third-level branch, which resets the sort and does the load;
                // returning here avoids loading twice.
                isSelectThildyCategory = true;
                mFilterThirdlyCategoryId = thirdlyFilterData.get(0).filterId;
                onGoodsFilterClick(thirdlyFilterData.get(0));
                return;
            } else {//没有三级分类，重置排序信息
                resetSortFilter();
            }

        } else if (filter.filterType == GoodsFilter.TYPE_FILTER_THIRDLY_CATEGORY) {// 三级分类
            // From here on, getFilterId returns this third-level id.
            mFilterThirdlyCategoryId = filter.filterId;
            isSelectThildyCategory = true;
            resetSortFilter();

        } else if (filter.filterType == GoodsFilter.TYPE_FILTER_SORT) { // 排序分类
            mFilterSortBy = filter.filterId;
            // Price taps alternate. Sorting by 2 retags the button with goodsFilter2
            // (SORT_PRICE_RISE) and shows the drop arrow, and sorting by SORT_PRICE_RISE retags it
            // with goodsFilter3 (2) and shows the rise arrow. Sort 0 leaves both buttons
            // unchanged.
            if (mFilterSortBy == 1) {
                mFilterAllTextView.setTextColor(mSelectedColor);
                mFilterSecondaryTextView.setTextColor(mUnSelectedColor);
            } else if (mFilterSortBy == 2) {
                mFilterSecondary.setTag(goodsFilter2);
                mFilterSecondaryTextView.setTextColor(mSelectedColor);
                mFilterAllTextView.setTextColor(mUnSelectedColor);
                mImageArrow1.setImageDrawable(mDropArrowDrawable);
            } else if (mFilterSortBy == SORT_PRICE_RISE) {
                mFilterSecondary.setTag(goodsFilter3);
                mFilterSecondaryTextView.setTextColor(mSelectedColor);
                mFilterAllTextView.setTextColor(mUnSelectedColor);
                mImageArrow1.setImageDrawable(mRiseArrowDrawable);
            }

            sortTypeST(mFilterSortBy);
        }

        // 自定义分类且不按销量排序时，交由适配器本地排序
        if (isRecommendCategory(mCategoryId) && mFilterSortBy != 1) { // 自定义分类
            ((GoodsListAdapterV2) goodsAdapter).setSortBy(mFilterSortBy);
            // The card is also closed and forgotten here, because this path returns before the
            // common close at the end.
            displayFilterCardContainer(-1, View.GONE);
            mCurrentFilter = null;
            return;
        }

        // produce filter id string
        String secondChildCatIds = getFilterId();
        mCurrentFilter = null;
        // Counts are reset only for category choices, so a sort keeps the current count; a
        // third-level count takes precedence over a second-level one.
        if (mFilterThirdlyCategoryId != 0 && filter.filterType != GoodsFilter.TYPE_FILTER_SORT) {
            int count = categoryBean.getCommodityCount(mCategoryId, mFilterCategoryId, mFilterThirdlyCategoryId);
            goodsAdapter.setCount(count);
        } else if (mFilterCategoryId != 0 && filter.filterType != GoodsFilter.TYPE_FILTER_SORT) { // reset count
            long secondId = mFilterCategoryId;
            int count = categoryBean.getCommodityCount(mCategoryId, secondId);
            goodsAdapter.setCount(count);
        }

        goodsList.setSelection(0);
        // Requests position 0 with load type 2; results come back through onBindGoodsMore, which
        // checks that they still match the category and sort.
        mCategoryViewModel.loadMoreCategory(mCategoryId, secondChildCatIds, 0, mFilterSortBy, 2);

        displayFilterCardContainer(-1, View.GONE);
    }

    /**
     * 获取筛选用的分类ID：选中二级分类时为其ID，
     * 否则在综合排序下取当前分类的所有二级分类ID
     */
    private String getSecondChildIdsV1() {

        String secondChildCatIds = "";
        if (mFilterCategoryId != 0) {
            secondChildCatIds += mFilterCategoryId; // 用户点击的二级分类id
        }
        if (mFilterCategoryId == 0) {
            if (mFilterSortBy == DEFAULT_SORT) {
                secondChildCatIds = categoryBean.getSecondaryCategoryIds(mCategoryId, 0);
            }
        }
        return secondChildCatIds;
    }

    /**
     * 获取选中的二级分类ID，未选中时为空串
     */
    private String getSecondChildIdsV2() {

        String secondChildCatIds = "";
        if (mFilterCategoryId != 0) {
            secondChildCatIds += mFilterCategoryId; // 用户点击的二级分类id
        }
        return secondChildCatIds;
    }

    /**
     * Chooses the id string that loads send: the third-level id while isSelectThildyCategory is
     * set, otherwise getSecondChildIdsV2.
     */
    private String getFilterId() {

        if(isSelectThildyCategory) {
            return String.valueOf(mFilterThirdlyCategoryId);
        } else {
            return getSecondChildIdsV2();
        }
    }

    /**
     * Maps the sort id to its tracking hook; ids outside 0 to SORT_PRICE_RISE report nothing.
     */
    private void sortTypeST(long sortType) {
        if (sortType == DEFAULT_SORT) { // 综合排序
            filterSortComprehensiveST();
        } else if (sortType == 1) { // 销量最高
            filterSortSalemostST();
        } else if (sortType == 2) { // 价格最高
            filterSortPricehighestST();
        } else if (sortType == SORT_PRICE_RISE) { // 价格最低
            filterSortPricelowestST();
        }
    }

    protected void filterSecondaryEntryST() {//二级分类上报
    }

    protected void filterSortEntryST() {//排序筛选弹层入口点击上报
    }

    protected void filterAllST() {//筛选分类列表点击“全部”
    }

    protected void filterOtherST() {//筛选分类列表点击“其他”
    }

    protected void filterSortComprehensiveST() {//标签排列切换至综合排行
    }

    protected void filterSortSalemostST() {//标签排列切换至销量最高
    }

    protected void filterSortPricehighestST() {//标签排列切换至价格最高
    }

    protected void filterSortPricelowestST() {//标签排列切换至价格最低
    }

    /**
     * Uses the same add-to-cart string as setAddCartSpm, while categoryListST sets the other one.
     */
    protected void recommendST() {//自定义分类切换上报
        goodsAdapter.setAddCartSpm("a_lianhuajingxuan.b_category.c_addToCart.d_1");
    }

    protected void categoryListST() {//商品列表非自定义分类上报
        goodsAdapter.setAddCartSpm("a_lianhuajingxuan.b_category.c_addToCart.d_0");
    }

    protected void setAddCartSpm() {
        goodsAdapter.setAddCartSpm("a_lianhuajingxuan.b_category.c_addToCart.d_1");
    }

    protected void setGoodsSpm() {
        goodsAdapter.setGoodsSpm("a_lianhuajingxuan.b_category.c_goodsList.d_0");
    }

    /**
     * Listener for the sales and price header buttons. It reads the filter from the tag at tap
     * time, so retagging the price button changes what the next tap does.
     */
    private class FilterClickListenerV2 implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof GoodsFilter) {
                GoodsFilter filter = (GoodsFilter) tag;
                // The two header buttons react only to sort filters. A tag of any other
                // type is ignored.
                if (filter.filterType != GoodsFilter.TYPE_FILTER_SORT) {
                    return;
                }
                onGoodsFilterClick(filter);
            }
        }
    }
}
