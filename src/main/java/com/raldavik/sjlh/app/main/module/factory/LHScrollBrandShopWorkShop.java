/*
 * Shows brand shops as a horizontal strip that can end in a "more" entry. getViewHolder builds the
 * strip once per holder: a RecyclerView with a horizontal LinearLayoutManager, a
 * ScrollMoreAdapter, and a ClickListener registered as its load-more listener. bindViewHolder only
 * hands the row's cells to that adapter. The adapter renders each LoadMoreCell with a MoreHolder
 * and every other cell as an image with its own click listener. On each bind, both kinds are
 * pointed at the cell's content URL.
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
import com.raldavik.sjlh.app.main.model.ScrollBrandShopShow;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.widget.view.CornerImageView;

import java.util.ArrayList;
import java.util.List;

public class LHScrollBrandShopWorkShop extends HScrollWorkShop {

    public LHScrollBrandShopWorkShop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        // Uses the same layout and list id as the daily strip.
        View view = inflater.inflate(R.layout.lh_scroll_daily_layout, null);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        HScrollMoreRecyclerView recycleView = (HScrollMoreRecyclerView) view.findViewById(R.id.recycler_daily);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ScrollMoreAdapter scrollMoreAdapter = new ScrollMoreAdapter(context, inflater);
        ClickListener listener = new ClickListener();
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.setAdapter(scrollMoreAdapter);
        // The ClickListener type that handles cell taps serves here as the strip's load-more
        // callback, and no content URL is given to it here.
        recycleView.setLoadMoreListener(listener);
        holder.recyclerView = recycleView;
        // The adapter is kept on the holder so bindViewHolder can replace its data without
        // building a new one.
        holder.scrollMoreAdapter = scrollMoreAdapter;
        return holder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;

        // The row must be a ScrollingBrandShopRow or this cast throws.
        ScrollBrandShopShow.ScrollingBrandShopRow scrollingBrandShopRow = (ScrollBrandShopShow.ScrollingBrandShopRow) row;

        recyclerViewHolder.scrollMoreAdapter.setMartShowCells(scrollingBrandShopRow.getMartShowCells());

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
         * The adapter's own list: setMartShowCells copies entries into it, so later changes to the
         * row's list are not seen until the next bind.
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
            // Clear followed by addAll replaces the contents in place, and a null argument makes
            // addAll throw. notifyDataSetChanged then redraws every item, since no finer change is
            // reported.
            this.martShowCells.clear();
            this.martShowCells.addAll(martShowCells);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            MartShowCell cell = martShowCells.get(position);
            // The type is decided per position by the LoadMoreCell check; cells [shop, shop, more]
            // give image, image, more.
            if (cell instanceof LoadMoreCell) {
                return ITEM_TYPE.ITEM_TYPE_MORE.ordinal();
            }
            return ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Any view type other than the image ordinal falls through to the more item.
            if (viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
                RecyclerView.ViewHolder imageHolder;
                View imageItemView = inflater.inflate(R.layout.lh_scroll_brand_shop_cell, null, false);
                imageHolder = new ScrollCellHolder(imageItemView);
                return imageHolder;
            }

            View itemView = inflater.inflate(R.layout.scroll_popular_more, null, false);
            MoreHolder holder = new MoreHolder(itemView);
            // The more item's textHeight comes from the daily image height dimension, rounded to
            // whole pixels, and is assigned before setupView is called.
            holder.textHeight = resources.getDimensionPixelSize(R.dimen.height_scrolling_daily_image);
            holder.setupView();
            return holder;
        }

        @SuppressWarnings("ResourceType")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            MartShowCell martShowCell = martShowCells.get(position);
            // The holder's class picks the branch. It matches the cell because getItemViewType and
            // onCreateViewHolder make the same type decision.
            if (holder instanceof MoreHolder) {
                MoreHolder moreHolder = (MoreHolder) holder;
                moreHolder.listener.setContentUrl(context, martShowCell.getContentUrl());
            } else {
                ScrollCellHolder cellHolder = (ScrollCellHolder) holder;
                // Cells other than LoadMoreCell must be ScrollingBrandShopCell or this cast
                // throws.
                ScrollBrandShopShow.ScrollingBrandShopCell brandShopCell = (ScrollBrandShopShow.ScrollingBrandShopCell) martShowCell;
                final String imgUrl = brandShopCell.getImgUrl();
                ImageLoader.displayImage(cellHolder.goodsImage, imgUrl);
                // The listener made in initHolder is reused, so updating its URL on every bind
                // keeps a recycled view opening the shop it shows.
                cellHolder.clickListener.setContentUrl(context, martShowCell.getContentUrl());
                // Only image cells receive trace data; the more item gets none.
                AppTraceTool.bindTraceData(holder.itemView, martShowCell.getSpmContent());
            }
        }

        @Override
        public int getItemCount() {
            return martShowCells.size();
        }

    }

    /**
     * Wraps one brand shop image. Its click listener is created and attached once, when the holder
     * is built, and later binds only change the listener's URL.
     */
    public static class ScrollCellHolder extends RecyclerView.ViewHolder {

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
