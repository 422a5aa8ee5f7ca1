/*
 * Shows daily items as a horizontal strip that may end with a "more" entry. getViewHolder wires
 * up, once per holder, a horizontal RecyclerView, a ScrollMoreAdapter, and a ClickListener that
 * acts as its load-more listener. bindViewHolder passes the row's cells to that adapter. The
 * adapter maps each LoadMoreCell to a MoreHolder and every other cell to an image holder. On each
 * bind it points the holder's listener at the cell's content URL.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.ScrollDailyShow;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.widget.view.CornerImageView;

import java.util.ArrayList;
import java.util.List;

public class LHScrollDailyWorkShop extends HScrollWorkShop {

    public LHScrollDailyWorkShop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        // Inflated without a parent; the list inside is found by the recycler_daily id.
        View view = inflater.inflate(R.layout.lh_scroll_daily_layout, null);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);

        HScrollMoreRecyclerView recycleView = (HScrollMoreRecyclerView) view.findViewById(R.id.recycler_daily);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // The orientation must be horizontal for the strip to scroll sideways; a plain
        // LinearLayoutManager would stack the items vertically.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ScrollMoreAdapter scrollMoreAdapter = new ScrollMoreAdapter(context, inflater);
        ClickListener listener = new ClickListener();
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.setAdapter(scrollMoreAdapter);
        // The load-more callback is a ClickListener with no content URL set here.
        recycleView.setLoadMoreListener(listener);
        holder.recyclerView = recycleView;
        // Holding the adapter lets each bind swap data on the existing adapter instead of
        // replacing it.
        holder.scrollMoreAdapter = scrollMoreAdapter;
        return holder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;

        // The row must be a ScrollingDailyRow or this cast throws.
        ScrollDailyShow.ScrollingDailyRow scrollingDailyRow = (ScrollDailyShow.ScrollingDailyRow) row;

        recyclerViewHolder.scrollMoreAdapter.setMartShowCells(scrollingDailyRow.getMartShowCells());

    }

    private static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;
        ScrollMoreAdapter scrollMoreAdapter;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ScrollMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * Owned by the adapter and filled by copying, so it is never the row's own list.
         */
        private List<MartShowCell> martShowCells = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;
        private Resources resources;

        public ScrollMoreAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = context;
            resources = context.getResources();
        }

        public void setMartShowCells(List<MartShowCell> martShowCells) {
            // The contents are replaced in place, then the whole list is redrawn; passing null
            // makes addAll throw.
            this.martShowCells.clear();
            this.martShowCells.addAll(martShowCells);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            MartShowCell cell = martShowCells.get(position);
            // Any LoadMoreCell, wherever it sits, gets the more type; every other cell gets the
            // image type.
            if (cell instanceof LoadMoreCell) {
                return ITEM_TYPE.ITEM_TYPE_MORE.ordinal();
            }
            return ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The image type uses the daily cell layout, and every other type uses the more
            // layout.
            if (viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
                View imageItemView = inflater.inflate(R.layout.lh_scroll_daily_cell, null, false);
                return new ScrollCellHolder(imageItemView);
            }
            View itemView = inflater.inflate(R.layout.scroll_popular_more, null, false);
            MoreHolder cellHolder = new MoreHolder(itemView);
            // textHeight is the daily image height in whole pixels and is set before setupView
            // runs.
            cellHolder.textHeight = resources.getDimensionPixelSize(R.dimen.height_scrolling_daily_image);
            cellHolder.setupView();
            return cellHolder;
        }

        @SuppressWarnings("ResourceType")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            MartShowCell martShowCell = martShowCells.get(position);
            // Branches on the holder's class, which matches the cell because both type decisions
            // test for LoadMoreCell.
            if (holder instanceof MoreHolder) {
                MoreHolder moreHolder = (MoreHolder) holder;
                moreHolder.listener.setContentUrl(context, martShowCell.getContentUrl());
            } else {
                ScrollCellHolder cellHolder = (ScrollCellHolder) holder;
                // Cells other than LoadMoreCell must be ScrollingDailyCell or this cast throws.
                ScrollDailyShow.ScrollingDailyCell dailyCell = (ScrollDailyShow.ScrollingDailyCell) martShowCell;
                final String imgUrl = dailyCell.getImgUrl();
                ImageLoader.displayImage(cellHolder.goodsImage, imgUrl);
                // Rebinding the reused listener's URL keeps a recycled image opening the item it
                // now shows.
                cellHolder.clickListener.setContentUrl(context, martShowCell.getContentUrl());
                // Trace data is bound only for image cells.
                AppTraceTool.bindTraceData(holder.itemView, martShowCell.getSpmContent());
            }
        }

        @Override
        public int getItemCount() {
            return martShowCells.size();
        }

    }

    /**
     * Holds one daily image. Its listener is attached once at construction, and onBindViewHolder
     * changes only the listener's URL.
     */
    private static class ScrollCellHolder extends RecyclerView.ViewHolder {

        private CornerImageView goodsImage;
        private ClickListener clickListener;

        public ScrollCellHolder(View itemView) {
            super(itemView);
            initHolder(itemView);
        }

        private void initHolder(View view) {
            goodsImage = (CornerImageView) view.findViewById(R.id.scroll_goods_image);
            clickListener = new ClickListener();
            view.setOnClickListener(clickListener);

        }
    }
}
