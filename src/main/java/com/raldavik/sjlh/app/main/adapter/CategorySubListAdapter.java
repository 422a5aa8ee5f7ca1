/*
 * Renders the secondary filters of one category as a list of GoodsFilter rows and highlights at
 * most one of them. setSelectPosition stores the highlighted index and reports it to the
 * SubCategorySelect set through setSubCategorySelect when the index is a real row. It then
 * redraws, and getView colours, bolds and marks each row by comparing its position with that
 * index.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.category.filter.GoodsFilter;
import com.raldavik.sjlh.category.filter.SubCategorySelect;

public class CategorySubListAdapter extends BaseListAdapter {

    private SubCategorySelect mSubCategorySelect;
    private Resources mResources;
    /**
     * -1 means no row is highlighted; it is the start value and also the value the category
     * adapter sets on collapsed rows.
     */
    private int selectedPosition = -1;
    private int unselectedColor;
    private int selectedColor;

    public CategorySubListAdapter(Resources resources,LayoutInflater inflater) {
        this.mResources = resources;
        this.inflater = inflater;
        unselectedColor = Color.parseColor("#666666");
        selectedColor = mResources.getColor(R.color.skin_color_home_title_text);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled through the view tag, and a freshly inflated row gets its holder
        // attached so later calls skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_sub_item, null);
            holder = new ViewHolder();
            holder.parent = convertView;
            holder.subTextTitle = (TextView) convertView.findViewById(R.id.category_sub_text);
            holder.vHit = convertView.findViewById(R.id.v_category_sub_hit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        GoodsFilter goodsFilter = (GoodsFilter) getItem(position);
        AppTraceTool.bindTraceData(holder.parent, goodsFilter.getSpmContent());
        // Texts longer than four characters wrap after the fourth one
        String textShow = goodsFilter.text;
        // A six-character text becomes its first four characters, a newline, then the last two;
        // texts of four or fewer characters stay on one line.
        if(goodsFilter.text.length()>4){
            textShow = textShow.substring(0,4) + "\n" + textShow.substring(4);
        }
        holder.subTextTitle.setText(textShow);
        // Colour, marker visibility and bold are set on both branches because a recycled row may
        // still carry the styling of a previously selected one.
        holder.subTextTitle.setTextColor(selectedPosition == position ? selectedColor : unselectedColor);

        if (selectedPosition == position) {
            holder.vHit.setVisibility(View.VISIBLE);
        } else {
            holder.vHit.setVisibility(View.GONE);
        }
        TextPaint tp = holder.subTextTitle.getPaint();
        if (tp != null) {
            tp.setFakeBoldText(selectedPosition == position);
        }
        return convertView;
    }

    public void setSubCategorySelect(SubCategorySelect subSelect) {
        mSubCategorySelect = subSelect;
    }

    //外部设置
    public void setSelectPosition(int selectPosition){
        selectedPosition = selectPosition;

        //点击item选中item，也调用选中listenser
        if(mSubCategorySelect != null && getCount() > selectedPosition && selectPosition >= 0){
            mSubCategorySelect.onCategorySelected(selectPosition,
                    (GoodsFilter) getItem(selectPosition));
        }

        notifyDataSetChanged();
    }

    public int getCurSelect(){
        return selectedPosition;
    }

    private static class ViewHolder
    {

        View parent;
        TextView subTextTitle;
        View vHit;
    }
}
