/*
 * Drives the horizontal third-level category list and its expandable flat panel together.
 * onThirdlyCategoryChange passes a new filter list to both the adapter and
 * ThirdlyCategoryFlatHelper. It then hides the list when there are no filters, and shows the
 * expand indicator only when the estimated total chip width passes 70% of the screen. Taps on the
 * indicator or on the flat container toggle the panel and turn the arrow image. mCurSelect holds
 * the selection that is highlighted when the panel is rebuilt on opening.
 */
package com.raldavik.sjlh.category.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.category.adapter.ThirdlyCategoryAdapter;
import com.raldavik.sjlh.category.filter.GoodsFilter;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ThirdlyCategoryHelper{

    private Context mContext;
    private RecyclerView mRecyclerView;
    private int mSpanSize;
    private int mParentWidth;
    private boolean isShowFlatThirdlyCategory = false;
    private ViewGroup mIndicateVp;
    private ImageView mThirdlyCategoryIndicateIm;
    protected ViewGroup mFlatContainerLl;
    private ThirdlyCategoryAdapter mAdapter;
    private int mCurSelect = -1;
    private ThirdlyCategoryFlatHelper mFlatHelper;
    private LinearLayoutManager mLayoutManager;

    public ThirdlyCategoryHelper(Context context, ThirdlyCategoryFlatHelper helper, RecyclerView rv, ThirdlyCategoryAdapter adapter, LinearLayoutManager layoutManager, ViewGroup flatView, ViewGroup indicateVp,ImageView thirdlyCategoryIndicateIm){
        mContext = context;
        mFlatHelper = helper;
        mRecyclerView = rv;
        mAdapter = adapter;
        mFlatContainerLl = flatView;
        mThirdlyCategoryIndicateIm = thirdlyCategoryIndicateIm;
        mLayoutManager = layoutManager;
        mIndicateVp = indicateVp;

        mSpanSize = (int) (mContext.getResources().getDimension(R.dimen.qb_px_55));
        // Divides before multiplying, so the remainder is dropped first: 1085/10*7 = 108*7 = 756
        // px.
        mParentWidth = DisplayUtils.getScreenWidthPixels(context)/10*7;

        init();
    }

    private void init() {
        // Both the indicator and the opened panel's container toggle the panel, so a tap on the
        // panel background closes it.
        mIndicateVp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFlatThirdlyCategory();
            }
        });
        mFlatContainerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFlatThirdlyCategory();
            }
        });
    }

    /**
     * Last list given to onThirdlyCategoryChange; the panel is rebuilt from it each time it opens.
     */
    List<GoodsFilter> mGoodsFilter;
    public void onThirdlyCategoryChange(List<GoodsFilter> filters, int pos) {
        mGoodsFilter = filters;
        mFlatHelper.setData(filters, pos);
        mAdapter.setDate(filters);
        // Only a position inside the list is sent to the adapter; mCurSelect is not changed here.
        if (pos < filters.size()) {
            mAdapter.setSelect(pos);
        }
        if (filters.size()==0){
            mIndicateVp.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        } else if (!thirdlyCategoryOutOfParent(filters)){
            mIndicateVp.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mIndicateVp.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        // A new list leaves the toggle in its closed state, so the next indicator tap opens the
        // panel.
        mThirdlyCategoryIndicateIm.setRotation(0);
        isShowFlatThirdlyCategory=false;
    }

    /**
     * 判断三级分类是否越出父视图宽度
     */
    private boolean thirdlyCategoryOutOfParent(List<GoodsFilter> list){
        // widthCount is an int, so each compound addition truncates the float sum back to a whole
        // number.
        int widthCount=0;
        TextView textView = new TextView(mContext);
        TextViewUtils.setTextSize(textView,12);
        TextPaint textPaint = textView.getPaint();
        // Padding for each item is 3.3 times qb_px_21. At 21 px that is 69.3, cast to 69. Six
        // items with 60 px text sum to 774 > 756, which returns true; five sum to 645, which
        // returns false.
        int padding = (int) (mContext.getResources().getDimension(R.dimen.qb_px_21)*3.3);
        for (GoodsFilter filter : list){
            widthCount+=(textPaint.measureText(filter.text)+padding);
        }
        if (widthCount > mParentWidth){
            return true;
        }
        return false;
    }

    /**
     * Hides the indicator, list and panel, empties the adapter and clears the selection to -1.
     */
    public void reset(){
        mIndicateVp.setVisibility(View.GONE);
        mThirdlyCategoryIndicateIm.setRotation(0);
        isShowFlatThirdlyCategory=false;
        mAdapter.setDate(new ArrayList<GoodsFilter>());
        mRecyclerView.setVisibility(View.GONE);
        mFlatContainerLl.setVisibility(View.GONE);
        mCurSelect = -1;
        mAdapter.setSelect(-1);
    }

    public ThirdlyCategoryFlatHelper getThirdlyCategoryFlatHelper(){
        return mFlatHelper;
    }

    /**
     * Opening always rebuilds the panel from mGoodsFilter with mCurSelect highlighted. Closing
     * only hides it.
     */
    public void switchFlatThirdlyCategory(){
        if (isShowFlatThirdlyCategory){
            isShowFlatThirdlyCategory = false;
            mFlatContainerLl.setVisibility(View.GONE);
            mThirdlyCategoryIndicateIm.setRotation(0);
        } else {
            isShowFlatThirdlyCategory = true;
            mFlatContainerLl.setVisibility(View.VISIBLE);
            mThirdlyCategoryIndicateIm.setRotation(180);
            mFlatHelper.setData(mGoodsFilter, mCurSelect);
        }
    }

    public void setSelect(int select){
        mCurSelect = select;
    }

    public void selectedThirdlyCategoryPosition(int select) {
        // Places the selected item at the leading edge of the list, offset 0, then marks it
        // selected in the adapter.
        mLayoutManager.scrollToPositionWithOffset(select,0);
        mAdapter.setSelect(select);
        mCurSelect = select;
    }
}
