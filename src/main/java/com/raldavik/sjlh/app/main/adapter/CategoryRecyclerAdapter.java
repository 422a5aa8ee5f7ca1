/*
 * Shows a vertical list of top-level categories; only the selected row is highlighted and expands
 * an embedded list of its secondary filters. bindCategoryList copies the bean's category entries
 * into contentList and selects row 0. onItemSelected stores the selected index and redraws every
 * row, and onBindViewHolder styles each row by comparing its position with that index. Each bound
 * row gets its own CategorySubListAdapter and SubItemClickListener, so a tap on a secondary filter
 * reports its position and filter to the SubCategorySelect registered through
 * setOnSubItemClickListener and then marks that filter selected. bindCategoryList must run before
 * rows are bound, because binding reads the stored bean.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.autotrace.AutoTraceItemClickListener;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.category.filter.GoodsFilter;
import com.raldavik.sjlh.category.filter.SubCategorySelect;
import com.raldavik.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class CategoryRecyclerAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Row holder that also keeps the row's current sub-list adapter and click listener, so
     * onBindViewHolder can wire the two together.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            categoryText = (TextView) itemView.findViewById(R.id.category_text);
            categoryTextBg = itemView.findViewById(R.id.category_text_bg);
            subCategoryList = (ListView) itemView.findViewById(R.id.sub_category_list);
        }
        View parent;
        TextView categoryText;
        View categoryTextBg;
        ListView subCategoryList;
        CategorySubListAdapter subCategoryAdapter;
        SubItemClickListener subItemClickListener;
    }

    /**
     * Forwards taps in a row's secondary list, but does nothing until setGoodsFilters has given it
     * that row's adapter; that happens only when the row's category is present.
     */
    private class SubItemClickListener extends AutoTraceItemClickListener
    {
        private CategorySubListAdapter subListAdapter;

        public void setGoodsFilters(CategorySubListAdapter subListAdapter) {
            this.subListAdapter = subListAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            super.onItemClick(parent, view, position, id);
            if (subListAdapter != null) {
                if (mSubCategorySelector != null) {
                    // The outer selector is told first, with the filter read from the sub adapter
                    // at the tapped position; setSelectPosition then redraws the highlight.
                    mSubCategorySelector.onCategorySelected(position,
                            (GoodsFilter) subListAdapter.getItem(position));
                }
                subListAdapter.setSelectPosition(position);
            }
        }

    }

    private SubCategorySelect mSubCategorySelector;

    private Drawable selectedBackground;
    private Drawable selectedHasSubBackground;
    private int selectedTextColor;
    private int unSelectedTextColor;

    protected LayoutInflater inflater;

    /**
     * Holds CategoryBean.CategoryCat entries and is filled only by bindCategoryList; every reader
     * casts its elements to that type.
     */
    protected List contentList;

    private Resources resources;
    /**
     * Index of the highlighted row; it starts at 0 and changes only through onItemSelected, which
     * rejects out-of-range values.
     */
    private int selectedPosition;
    private CategoryBean categoryBean;
    private int categoryPosition;

    public CategoryRecyclerAdapter(Context context,
                                   LayoutInflater inflater)
    {
        this.resources = context.getResources();
        this.inflater = inflater;
        selectedPosition = 0;
        selectedBackground = resources.getDrawable(R.drawable.skin_bg_selected);
        selectedHasSubBackground = resources.getDrawable(R.drawable.skin_bg_category_has_sub);
        selectedTextColor = resources.getColor(R.color.color_category_selected);
        unSelectedTextColor = resources.getColor(R.color.color_category_unSelected);

        contentList = new ArrayList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.category_selector_item, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder hd = (ViewHolder) holder;
        // A new sub adapter and listener are created on every bind, so a highlighted secondary
        // filter resets to none whenever the row is rebound, for example after onItemSelected
        // calls notifyDataSetChanged.
        hd.subCategoryAdapter = new CategorySubListAdapter(resources, inflater);
        hd.subCategoryList.setAdapter(hd.subCategoryAdapter);
        hd.subItemClickListener = new SubItemClickListener();
        hd.subCategoryList.setOnItemClickListener(hd.subItemClickListener);
        Drawable backgroundRes = null;
        List<GoodsFilter> secondaryCates = null;
        int textColor;
        CategoryBean.CategoryCat wrapper = ((CategoryBean.CategoryCat) contentList.get(position));
        // A row whose wrapper or category is null keeps an empty sub adapter and gets no trace
        // data or title; its listener then has no adapter and ignores taps.
        if (wrapper != null && wrapper.getCat() != null) {
            AppTraceTool.bindTraceData(hd.parent, wrapper.getCat().getSpmContent());
            // Secondary filters are looked up in the stored bean by category id, so categoryBean
            // must already have been set by bindCategoryList.
            secondaryCates = categoryBean.getSecondaryGoodsFilter(wrapper.getCat().getId());
            Commodity.Cate cate = wrapper.getCat();
            hd.categoryText.setText(cate.getName());

            hd.subCategoryAdapter.setContentList(secondaryCates);
            hd.subItemClickListener.setGoodsFilters(hd.subCategoryAdapter);
        }
        // The selected row's background depends on whether it has secondary filters: with at least
        // one it uses the has-sub drawable, otherwise the plain selected one, while unselected
        // rows pass null.
        boolean hasSecondaryCates = (hd.subCategoryAdapter.getCount() > 0);
        if (position == selectedPosition) {
            backgroundRes = hasSecondaryCates ? selectedHasSubBackground
                    : selectedBackground;
        }
        textColor = position == selectedPosition ? selectedTextColor : unSelectedTextColor;
        Utilities.setBackground(hd.categoryTextBg, backgroundRes);
        hd.categoryText.setTextColor(textColor);
        TextPaint tp = hd.categoryText.getPaint();
        // Only the selected row shows its sub-list and bold text; other rows hide the sub-list and
        // set its selection to -1, which fires no callback.
        if (position == selectedPosition) {
            hd.subCategoryList.setVisibility(View.VISIBLE);
            if (tp != null) {
                tp.setFakeBoldText(true);
            }
        } else {
            hd.subCategoryList.setVisibility(View.GONE);
            hd.subCategoryAdapter.setSelectPosition(-1);
            if (tp != null) {
                tp.setFakeBoldText(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return contentList == null ? 0 : contentList.size();
    }

    public void setOnSubItemClickListener(SubCategorySelect subCategorySelest) {
        mSubCategorySelector = subCategorySelest;
    }

    /**
     * A null bean, or one with a missing or empty category list, is ignored, leaving the previous
     * list, bean and selection in place.
     */
    public void bindCategoryList(CategoryBean categoryBean) {
        if(categoryBean == null || categoryBean.getEntry() == null
                || categoryBean.getEntry().getCats() == null||categoryBean.getEntry().getCats().isEmpty()){
            return;
        }
        CategoryBean.CategoryEntry entry = categoryBean.getEntry();
        this.categoryBean = categoryBean;
        contentList.clear();
        contentList.addAll(entry.getCats());
        // Selecting row 0 also calls notifyDataSetChanged, which is what redraws the list with the
        // new entries.
        onItemSelected(0);
    }

    /**
     * Positions outside 0..size-1 are ignored without a redraw; with 5 categories,
     * onItemSelected(5) keeps the old selection.
     */
    public void onItemSelected(int position) {
        if (position >= 0 && position < contentList.size()) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public CategoryBean.CategoryCat getCatWrapper(int position) {
        if (position < 0 || position >= contentList.size()) {
            return null;
        }
        return (CategoryBean.CategoryCat) contentList.get(position);
    }

    /**
     * Returns -1 when the position is out of range, so callers can tell a missing row from a real
     * id.
     */
    public long getCatId(int position) {
        CategoryBean.CategoryCat catWrapper = getCatWrapper(position);
        if (catWrapper == null) {
            return -1;
        }
        return catWrapper.getCat().getId();
    }

    /**
     * Linear search for the first row whose category id equals catId; a negative id short-circuits
     * to -1, and so does no match.
     */
    public int getCatPosition(long catId) {
        if (catId < 0) {
            return -1;
        }
        for (int i = 0; i < contentList.size(); i++) {
            CategoryBean.CategoryCat wrapper = getCatWrapper(i);
            if (wrapper != null && wrapper.getCat().getId() ==  catId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The count comes from the bean itself rather than from contentList, and is 0 before any bean
     * is bound.
     */
    public int getCategoryCount() {
        return categoryBean != null ? categoryBean.getCategoryCount() : 0;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
