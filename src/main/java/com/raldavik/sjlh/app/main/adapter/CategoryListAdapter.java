/*
 * Lists top-level categories, each row carrying its own nested list of sub-filters.
 * bindCategoryList loads a CategoryBean's categories and selects the first. getView styles the
 * selected row with bold, larger text, a white background, a visible sub-list and dividers, and
 * hides the sub-lists of all other rows. Sub-filter taps go through SubItemClickListener to the
 * SubCategorySelect set by setOnSubItemClickListener, and getCatId and getCatPosition map between
 * positions and category ids.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.autotrace.AutoTraceItemClickListener;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.category.filter.GoodsFilter;
import com.raldavik.sjlh.category.filter.SubCategorySelect;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseListAdapter {

    /**
     * Set by bindCategoryList and read in getView for sub-filters and by getCategoryCount.
     */
    private CategoryBean categoryBean;
    private SubCategorySelect mSubCategorySelector;

    /**
     * Text and background colors for selected and unselected rows; the text sizes come from
     * dimension resources in the constructor.
     */
    private int selectedTextColor = Color.parseColor("#333333");
    private int unSelectedTextColor = Color.parseColor("#666666");
    private int selectedPositionBgColor = Color.WHITE;
    private int unSelectedPositionBgColor = Color.parseColor("#F3F4F6");

    private int categoryPosition;
    private int selectedPosition;         //当前选中的类别位置

    private Resources resources;
    private Drawable selectedBackground, selectedHasSubBackground;   //如果类别有子条目，选中时需要显示的背景图
    private int selectedTextSize, unselectedTexSize;

    public CategoryListAdapter(Context context, LayoutInflater inflater) {
        this.resources = context.getResources();
        this.inflater = inflater;
        selectedPosition = 0;                //默认第一个类别为选中的类别
        selectedBackground = resources.getDrawable(R.drawable.skin_bg_selected);
        selectedHasSubBackground = resources.getDrawable(R.drawable.skin_bg_category_has_sub);
        selectedTextSize = resources.getDimensionPixelSize(R.dimen.item_category_selecte_text);
        unselectedTexSize = resources.getDimensionPixelSize(R.dimen.item_category_unselected_text);
        contentList = new ArrayList<CategoryBean.CategoryCat>();
    }


    /**
     * Caches one row's views together with its own sub-list adapter and click listener, so a
     * recycled row keeps its sub-list wiring and only rebinds data.
     */
    private static class ViewHolder {
        public View parent;
        public TextView categoryText;
        private ImageView categoryIm;
        public View categoryTextBg;
        View headerDivider, bottomDivider; // 顶部和底部的分隔线
        ListView subCategoryList;
        CategorySubListAdapter subCategoryAdapter;
        SubItemClickListener subItemClickListener;
        View vTopMargin;
        View vBottomMargin;
    }

    @Override
    public View getView(int position, View v, ViewGroup arg2) {
        ViewHolder holder;
        // A view without a tag was not built here, so it is inflated fresh rather than reused.
        if (v == null || v.getTag() == null) {
            v = inflater.inflate(R.layout.category_selector_item, null);
            holder = new ViewHolder();
            holder.parent = v;
            holder.categoryText = (TextView) v.findViewById(R.id.category_text);
            holder.categoryIm = (ImageView) v.findViewById(R.id.category_im);
            holder.categoryTextBg = v.findViewById(R.id.category_text_bg);
            holder.subCategoryList = (ListView) v.findViewById(R.id.sub_category_list);
            holder.subCategoryAdapter = new CategorySubListAdapter(resources, inflater);
            holder.subCategoryList.setAdapter(holder.subCategoryAdapter);
            holder.subItemClickListener = new SubItemClickListener();
            holder.subCategoryList.setOnItemClickListener(holder.subItemClickListener);
            holder.headerDivider = v.findViewById(R.id.category_headerDivider);
            holder.bottomDivider = v.findViewById(R.id.category_bottomDivider);
            holder.vTopMargin = v.findViewById(R.id.v_category_list_top_margin);
            holder.vBottomMargin = v.findViewById(R.id.v_category_list_bottom_margin);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Items are cast to CategoryCat, as bindCategoryList stores them; when one or its cat is
        // null, the recycled row keeps its previous text and sub-filters.
        CategoryBean.CategoryCat catWrapper = (CategoryBean.CategoryCat) contentList.get(position);
        if (catWrapper != null && catWrapper.getCat() != null) {
            AppTraceTool.bindTraceData(holder.parent, catWrapper.getCat().getSpmContent());
            // Sub-filters for this category are looked up by category id in the bound
            // CategoryBean, so bindCategoryList must have run before rows are drawn.
            List<GoodsFilter> goodsFilterList = categoryBean.getSecondaryGoodsFilter(catWrapper.getCat().getId());
            Commodity.Cate cat = catWrapper.getCat();
            String name = cat.getName();
            name = getCatName(name);
            holder.subCategoryAdapter.setContentList(goodsFilterList);
            holder.subCategoryAdapter.setSubCategorySelect(mSubCategorySelector);
            holder.subItemClickListener.setGoodsFilters(holder.subCategoryAdapter);

            // With an icon, the label is cut to its first two characters after getCatName, e.g. a
            // formatted name starting 'ABCD' shows as 'AB'.
            if (!TextUtils.isEmpty(cat.getIconUrl())) {
                holder.categoryIm.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(holder.categoryIm, cat.getIconUrl());
                if (!TextUtils.isEmpty(name) && name.length() > 2) {
                    name = name.substring(0, 2);
                }
            } else {
                holder.categoryIm.setVisibility(View.GONE);
            }
            holder.categoryText.setText(name);
        }

        boolean hasSubCatories = holder.subCategoryAdapter.getCount() > 0 ? true : false;
        Drawable background = null;
        if (position == selectedPosition) {
            background = hasSubCatories ? selectedHasSubBackground : selectedBackground;
        }

        // Every style choice keys on selectedPosition, so onItemSelected followed by
        // notifyDataSetChanged restyles all visible rows.
        int textColor = (position == selectedPosition) ? selectedTextColor : unSelectedTextColor;
        int textSize = (position == selectedPosition) ? selectedTextSize : unselectedTexSize;

        holder.categoryText.setTextColor(textColor);
        holder.categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        TextPaint tp = holder.categoryText.getPaint();
        if (position == selectedPosition) {
            holder.subCategoryList.setVisibility(View.VISIBLE);
            if (tp != null) {
                tp.setFakeBoldText(true);
            }
            holder.categoryTextBg.setBackgroundColor(this.selectedPositionBgColor);

            // The first row gets no top spacer; any other selected row shows one, and the selected
            // row always shows a bottom spacer.
            if (position == 0) {
                holder.vTopMargin.setVisibility(View.GONE);
            } else {
                holder.vTopMargin.setVisibility(View.VISIBLE);
            }
            holder.vBottomMargin.setVisibility(View.VISIBLE);

            // Each rebind of the selected row highlights its first sub-filter again; unselected
            // rows clear theirs with -1.
            if (hasSubCatories) {
                holder.subCategoryAdapter.setSelectPosition(0);
            }
        } else {
            holder.subCategoryList.setVisibility(View.GONE);
            holder.subCategoryAdapter.setSelectPosition(-1);
            if (tp != null) {
                tp.setFakeBoldText(false);
            }
            holder.categoryTextBg.setBackgroundColor(this.unSelectedPositionBgColor);
            holder.vBottomMargin.setVisibility(View.GONE);
            holder.vTopMargin.setVisibility(View.GONE);
        }
        // Dividers only frame a selected row that has sub-filters.
        if (hasSubCatories && position == selectedPosition) {
            holder.headerDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.headerDivider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.GONE);
        }
        return v;
    }

    public void setOnSubItemClickListener(SubCategorySelect selector) {
        mSubCategorySelector = selector;
    }

    // 绑定顶通分类类别
    public void bindCategoryList(CategoryBean categoryBean) {
        // A null bean or entry, or an empty category list, leaves the current data and selection
        // untouched.
        if (categoryBean == null || categoryBean.getEntry() == null) {
            return;
        }
        CategoryBean.CategoryEntry entry = categoryBean.getEntry();
        if (entry.getCats() == null || entry.getCats().isEmpty()) {
            return;
        }
        this.categoryBean = categoryBean;
        this.contentList.clear();
        this.contentList.addAll(entry.getCats());
        // Selecting position 0 also triggers the redraw for the new list.
        onItemSelected(0);
    }

    public void onItemSelected(int position) {
        // Out-of-range positions are ignored, and the old selection stays.
        if (position < 0 || position >= contentList.size()) {
            return;
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public CategoryBean.CategoryCat getCatWrapper(int position) {
        if (position < 0 || position >= contentList.size()) {
            return null;
        }
        return (CategoryBean.CategoryCat) contentList.get(position);
    }


    /**
     * Returns -1 for an out-of-range position.
     */
    public long getCatId(int position) {
        CategoryBean.CategoryCat catWrapper = getCatWrapper(position);
        if (catWrapper == null) {
            return -1;
        }
        return catWrapper.getCat().getId();
    }

    /**
     * Searches the rows in order for a matching category id; negative ids and misses return -1.
     */
    public int getCatPosition(long catId) {
        if (catId < 0) {
            return -1;
        }

        for (int i = 0; i < contentList.size(); i++) {
            CategoryBean.CategoryCat cw = getCatWrapper(i);
            if (cw != null && cw.getCat().getId() == catId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Names of up to four characters pass through unchanged; longer ones are split after the
     * fourth character onto a second line, so 'ABCDEFGHIJ' becomes 'ABCD' and 'EFGHIJ' on the next
     * line, whatever the length above eight.
     */
    private String getCatName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }

        if (name.length() <= 4) {
            return name;
        }

        String result = "";
        if (name.length() > 8) {
            result = name.substring(0, 8) + "...";
        }

        if (name.length() > 4) {
            result = name.substring(0, 4) + "\n" + name.substring(4, name.length());
        }

        return result;
    }

    /**
     * Count reported by the bound bean, or 0 before any bind.
     */
    public int getCategoryCount() {
        return categoryBean != null ? categoryBean.getCategoryCount() : 0;
    }

    /**
     * One listener per row holder, pointed at that row's sub-adapter on each bind. A tap on the
     * sub-filter that is already selected does nothing; otherwise the selector is told the
     * position and filter first, and then the highlight moves.
     */
    private class SubItemClickListener extends AutoTraceItemClickListener {
        private CategorySubListAdapter subListAdapter;

        public void setGoodsFilters(CategorySubListAdapter subListAdapter) {
            this.subListAdapter = subListAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);

            if (subListAdapter != null) {
                if (subListAdapter.getCurSelect() == position) return;
                if (mSubCategorySelector != null) {
                    mSubCategorySelector.onCategorySelected(position, (GoodsFilter) subListAdapter.getItem(position));
                }
                subListAdapter.setSelectPosition(position);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
