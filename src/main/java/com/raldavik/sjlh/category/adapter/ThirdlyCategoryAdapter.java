/*
 * A RecyclerView adapter for a row of third-level category filters. It copies the filters into its
 * own list and shows one extra blank cell after them. The cell at mCurSelect is drawn with the
 * selected background and colour. Every clickable cell shares one click listener, which reads the
 * position from the view tag. The listener moves the selection, rebinds the old and new cells, and
 * reports the chosen filter to the SubCategorySelect callback.
 */
package com.raldavik.sjlh.category.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.category.filter.GoodsFilter;
import com.raldavik.sjlh.category.filter.SubCategorySelect;

import java.util.ArrayList;
import java.util.List;

public class ThirdlyCategoryAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ItemOnClickListener mItemOnclick;
    private List<GoodsFilter> datas =new ArrayList<>();
    /**
     * -1 means nothing is selected, so no bound position matches it.
     */
    private int mCurSelect = -1;

    private int textSelectColor = Color.parseColor("#3388FF");
    private int textUnSelectColor = Color.parseColor("#999999");
    private SubCategorySelect mItemListener;


    public ThirdlyCategoryAdapter(Context mContext, LayoutInflater mInflater) {
        this.mContext = mContext;
        this.mInflater = mInflater;
        // One listener instance serves every row; the tag set in onBindViewHolder tells it which
        // row was tapped.
        mItemOnclick = new ItemOnClickListener();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params, margins and padding below are set in
        // code.
        View inflate = mInflater.inflate(R.layout.item_thirdly_category,null);

        ThirdlyCategoryViewHolder holder = new ThirdlyCategoryViewHolder(inflate);
        holder.title = (TextView) inflate.findViewById(R.id.tv_thirdly_category);
        holder.root = (LinearLayout) inflate.findViewById(R.id.ll_thirdly_category_root);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gives each cell a left margin from qb_px_10; the padding below uses qb_px_20
        // horizontally and qb_px_10 vertically.
        lp.setMargins((int) mContext.getResources().getDimension(R.dimen.qb_px_10),0,0,0);
        holder.root.setLayoutParams(lp);

        holder.root.setLayoutParams(lp);
        holder.root.setPadding((int) mContext.getResources().getDimension(R.dimen.qb_px_20)
                ,(int) mContext.getResources().getDimension(R.dimen.qb_px_10),
                (int) mContext.getResources().getDimension(R.dimen.qb_px_20),
                (int) mContext.getResources().getDimension(R.dimen.qb_px_10));
        holder.root.setGravity(Gravity.CENTER);


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThirdlyCategoryViewHolder viewHolder = (ThirdlyCategoryViewHolder) holder;

        // the last item is an empty, non-clickable trailing cell
        if(position == getItemCount() - 1) {
            viewHolder.title.setText("");
            viewHolder.root.setBackgroundColor(Color.parseColor("#FFFFFF"));
            viewHolder.root.setOnClickListener(null);
        }else {
            // Here position is always below datas.size(), because only the last position is the
            // blank cell.
            viewHolder.title.setText(datas.get(position).text);
            if(position == mCurSelect) {
                viewHolder.root.setBackgroundResource(R.drawable.skin_bg_thirdly_category_select);
                viewHolder.title.setTextColor(textSelectColor);
            } else {
                viewHolder.root.setBackgroundResource(R.drawable.skin_bg_thirdly_category_unselect);
                viewHolder.title.setTextColor(textUnSelectColor);
            }

            // The tag carries the adapter position that ItemOnClickListener casts back to an int.
            viewHolder.root.setTag(position);
            viewHolder.root.setOnClickListener(mItemOnclick);

        }
    }

    @Override
    public int getItemCount() {
        // One more than the filter count for the blank trailing cell; with 3 filters there are 4
        // items, and position 3 is blank.
        return datas.size() + 1;
    }


    public void setDate(List<GoodsFilter> pList) {
        // A null list leaves the current items untouched; mCurSelect is not reset when the data is
        // replaced.
        if(pList == null) return;

        datas.clear();
        datas.addAll(pList);
        notifyDataSetChanged();
    }


    /**
     * Rebinds the old and new rows so both redraw, without calling the item listener. For example,
     * moving from 2 to 5 refreshes rows 2 and 5.
     */
    public void setSelect(int pItem) {
        notifyItemChanged(mCurSelect);
        notifyItemChanged(pItem);
        mCurSelect = pItem;
    }



    public void setItemListener(SubCategorySelect pItemListener) {
        mItemListener = pItemListener;
    }

    public class ThirdlyCategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout root;

        public ThirdlyCategoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int pos = (int) view.getTag();
            // Tapping the cell that is already selected does nothing and fires no callback.
            if(pos == mCurSelect)
                return;

            // The old row is notified before mCurSelect is overwritten, so it is redrawn as
            // unselected.
            notifyItemChanged(mCurSelect);
            notifyItemChanged(pos);
            mCurSelect = pos;

            if (mItemListener != null) {
                // The listener receives the tapped position together with the filter at that
                // position.
                mItemListener.onCategorySelected(pos, datas.get(pos));
            }


        }
    }
}
