/*
 * Renders a brand-shop row of a mart-show list as a nested three-column grid. getViewHolder
 * inflates the row and wires an inner RecyclerView with a GridLayoutManager, an ItemAdapter and a
 * left-offset decoration once per holder. bindViewHolder then only hands the row's cells to that
 * adapter. ItemAdapter casts each cell to BrandShopV2.BrandShopV2Item, fills the image and texts,
 * opens the cell's content URL on tap and attaches its trace data. The rowAcount constant sets
 * both the grid's span count and the adapter's top-margin rule, so changing it changes both
 * together.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.BrandShopV2;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;
import com.raldavik.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌制造厂
 */
public class LHBrandShopV2 extends RecycleViewWorkshop {


    public LHBrandShopV2(Context context, LayoutInflater inflater) {

        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        // The view is inflated with no parent, so the root's XML layout params are dropped;
        // setViewHolder sets an explicit width and height on the container afterwards.
        View convertView = inflater.inflate(R.layout.lh_brand_shop_v2, null);
        ViewHolder holder = new ViewHolder(convertView);
        setViewHolder(convertView, holder);
        return holder;
    }

    /**
     * Builds the nested grid once per outer holder, so recycled rows reuse the same adapter and
     * decoration and a bind only swaps data. Adding the decoration here rather than in
     * bindViewHolder keeps it from being stacked again on every bind.
     */
    private void setViewHolder(View convertView, ViewHolder holder) {
        holder.container = (LinearLayout) convertView.findViewById(R.id.lh_branShop_container);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.lh_brand_recyclerView);
        holder.itemAdapter = new ItemAdapter(context, inflater);
        holder.recyclerView.setAdapter(holder.itemAdapter);
        // The span count is ItemAdapter.rowAcount, the same value onBindViewHolder uses to find
        // first-row items; with 3, positions 0 to 2 share the first row.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(context, ItemAdapter.rowAcount));
        holder.container.setLayoutParams(p);
        holder.recyclerView.addItemDecoration(new ItemtDecoration(context));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow data) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Precondition: every cell in the row is a BrandShopV2.BrandShopV2Item, because the inner
        // adapter casts each one when binding.
        viewHolder.itemAdapter.setCells(data.getMartShowCells());
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        RecyclerView recyclerView;
        ItemAdapter itemAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;
        TextView subTitle;
        LinearLayout mainLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        /**
         * The adapter's own list, filled by copy in setCells, so later changes to the list passed
         * in are not seen until setCells is called again.
         */
        List<MartShowCell> cells = new ArrayList<>();
        Context context;
        LayoutInflater inflater;

        private static final int rowAcount = 3;

        public ItemAdapter(Context context, LayoutInflater inflater) {
            this.context = context;
            this.inflater = inflater;
        }

        /**
         * Clears the list, copies the given cells and redraws every item. A null list makes addAll
         * throw, and an empty one leaves the grid blank.
         */
        public void setCells(List<MartShowCell> cells) {
            this.cells.clear();
            this.cells.addAll(cells);
            notifyDataSetChanged();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = inflater.inflate(R.layout.lh_brand_shop_v2_item, null);
            ItemViewHolder holder = new ItemViewHolder(convertView);
            holder.img = (ImageView) convertView.findViewById(R.id.brandShop_img);
            holder.title = (TextView) convertView.findViewById(R.id.brandShop_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.brandShop_subtext);
            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.brandShop_layout);
            return holder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // The recycled view's params are reused when present, so margins are set in both
            // branches to overwrite whatever the previous position left.
            RecyclerView.LayoutParams layoutParams=(RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (layoutParams==null)
                layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the first grid row has no top gap. With rowAcount 3, positions 0, 1 and 2 get
            // 0, and position 4, in the second row, gets 10dp converted to pixels.
            if (position < rowAcount) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, DisplayUtils.dip2px(context, 10), 0, 0);
            }
            holder.itemView.setPadding(0, 0, 0, 0);
            holder.itemView.setLayoutParams(layoutParams);
            // Any other MartShowCell subtype makes this cast throw ClassCastException.
            final BrandShopV2.BrandShopV2Item item=(BrandShopV2.BrandShopV2Item)cells.get(position);
            ImageLoader.displayImage(holder.img, item.getImgUrl());
            holder.subTitle.setText(item.getSubTitle());
            holder.title.setText(item.getTitle());
            // A new listener is set on each bind, so a recycled view opens the URL of the item it
            // now shows, captured in the final local.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewPageGenerator.startNewPage(context,item.getContentUrl());
                }
            });
            AppTraceTool.bindTraceData(holder.itemView,item.getSpmContent());
        }

        @Override
        public int getItemCount() {
            return cells.size();
        }
    }

    private static class ItemtDecoration extends RecyclerView.ItemDecoration {

        private Context mContext;

        public ItemtDecoration(Context context) {
            mContext = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the left offset is set, from the qb_px_10 dimension. Every item, first column
            // included, is shifted by that amount, and no top, right or bottom space is added.
            outRect.left = (int) mContext.getResources().getDimension(R.dimen.qb_px_10);
        }
    }
}
