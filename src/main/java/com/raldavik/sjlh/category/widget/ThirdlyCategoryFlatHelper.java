/*
 * Lays out the given category filters as tappable chips in rows that wrap, for an expanded panel
 * of all third-level categories. setData copies the list and calls createView, which clears both
 * containers and rebuilds them on every call. The first row goes into the header layout and every
 * later row into the root container. A row wraps after three chips, or when the estimated widths
 * of its chips pass 70% of the screen width. The chip at the chosen position is drawn in the
 * selected style, and a tap reports the chip's index and filter to the registered listener.
 */
package com.raldavik.sjlh.category.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.category.filter.GoodsFilter;
import com.raldavik.sjlh.category.filter.SubCategorySelect;
import com.raldavik.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ThirdlyCategoryFlatHelper {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<GoodsFilter> mDatas = new ArrayList<>();
    private int mMaxWidth;
    private LinearLayout mRoot;
    private LinearLayout mHeader;
    private LinearLayout.LayoutParams mLParams;
    private LinearLayout.LayoutParams mItemParams;
    private SubCategorySelect mClickListener;
    private TranslateAnimation mOpenAnim;

    public ThirdlyCategoryFlatHelper(Context context, LayoutInflater inflater, LinearLayout rootContainer, LinearLayout header){

        mContext = context;
        mInflater = inflater;
        mRoot = rootContainer;
        mHeader = header;
        // Width limit for one row, with multiplication before division: a 1080 px wide screen
        // gives 1080*7/10 = 756 px.
        mMaxWidth = DisplayUtils.getScreenWidthPixels(context)*7/10;

        initProperty(mContext);
    }

    private void initProperty(Context context) {
        mLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.qb_px_6), 0, (int)context.getResources().getDimension(R.dimen.qb_px_6));

        mItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)context.getResources().getDimension(R.dimen.qb_px_55));
        mItemParams.setMargins((int)context.getResources().getDimension(R.dimen.qb_px_5), 0 , (int)context.getResources().getDimension(R.dimen.qb_px_5), 0);

        // Slides the root container down from one full height of itself above its place to its
        // resting place, over 500 ms and slowing toward the end.
        mOpenAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        mOpenAnim.setDuration(500);
        mOpenAnim.setInterpolator(new DecelerateInterpolator());

    }

    /**
     * The click handlers read filters from this copy, so they use the list as it was when the view
     * was built. pos is the chip to highlight; a value matching no index, such as -1, highlights
     * none.
     */
    public void setData(List<GoodsFilter> datas, int pos) {
        mDatas.clear();
        mDatas.addAll(datas);
        createView(pos);
    }

    private void createView(int pos) {
        // An empty list clears the rows from the previous call and builds none.
        mRoot.removeAllViews();
        mHeader.removeAllViews();
        if (mDatas.size()==0){
            return;
        }
        // Chips are added to the header first; once a row is full this points at each new row
        // placed in the root.
        LinearLayout linearLayout = mHeader;
        //记录当前行的总长度
        float widthCount = 0;
        int MAX_COUNT = 3;
        //当前行的子项数
        int firstRowCount = 0;
        // Set once any row beyond the header is made, so the open animation runs only when the
        // panel has grown.
        boolean createNewLine = false;
        for (int i=0; i<mDatas.size(); i++){
            // Final copy of the index, so each click listener keeps its own position.
            final int position = i;

            // Count rule: after three chips in a row, the next chip starts a new row, whatever the
            // width.
            if (firstRowCount>=MAX_COUNT){
                firstRowCount = 0;
                widthCount = 0;
                linearLayout = createItemContainer();
                createNewLine = true;
                mRoot.addView(linearLayout);
            }

            LinearLayout inflate = (LinearLayout) mInflater.inflate(R.layout.item_thirdly_category, null);
            inflate.setGravity(Gravity.CENTER);
            inflate.setLayoutParams(mItemParams);
            inflate.setPadding((int)mContext.getResources().getDimension(R.dimen.qb_px_20), (int)mContext.getResources().getDimension(R.dimen.qb_px_10), (int)mContext.getResources().getDimension(R.dimen.qb_px_20),(int)mContext.getResources().getDimension(R.dimen.qb_px_10));
            TextView textView = (TextView) inflate.findViewById(R.id.tv_thirdly_category);
            textView.setText(mDatas.get(i).text);

            //计算文案长度
            float textWidth = textView.getPaint().measureText(mDatas.get(i).text);

            // Selection is decided by index alone, so a pos past the end leaves every chip
            // unselected.
            if(pos != i){
                textView.setTextColor(Color.parseColor("#999999"));
                inflate.setBackgroundResource(R.drawable.skin_bg_thirdly_category_unselect);
            } else {
                textView.setTextColor(Color.parseColor("#3388FF"));
                inflate.setBackgroundResource(R.drawable.skin_bg_thirdly_category_select);
            }

            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mClickListener != null) {
                        mClickListener.onCategorySelected(position, mDatas.get(position));
                    }
                }
            });

            // Estimated chip width is three times the qb_px_20 size plus the measured text. If
            // that size is 20 px and the text is 60 px, this gives 120 px. Against a 756 px limit,
            // six such chips (720 px) would fit, but the count rule wraps after three first.
            float itemRealWidth = (int)mContext.getResources().getDimension(R.dimen.qb_px_20) * 3 + textWidth;

            widthCount += itemRealWidth;
            // Width rule: a chip that pushes the running total past the limit opens a new row, and
            // the total restarts at that chip's own width. A chip that is wider than the limit by
            // itself still opens a new row.
            if (widthCount>mMaxWidth){
                firstRowCount = 0;
                linearLayout = createItemContainer();
                mRoot.addView(linearLayout);
                widthCount = itemRealWidth;
                createNewLine = true;
            }

            linearLayout.addView(inflate);
            firstRowCount++;
        }

        if (createNewLine) {
            mRoot.startAnimation(mOpenAnim);
        }
    }

    /**
     * Every row gets the same shared params: full width, wrapped height, and a qb_px_6 margin
     * above and below.
     */
    private LinearLayout createItemContainer() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(mLParams);
        return linearLayout;
    }

    public void setSubCategorySelect(SubCategorySelect subCategorySelect) {
        mClickListener = subCategorySelect;
    }

}
