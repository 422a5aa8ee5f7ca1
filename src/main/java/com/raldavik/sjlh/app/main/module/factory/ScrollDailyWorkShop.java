/*
 * Builds the horizontally scrolling daily card for a row list by inflating the card once, caching
 * its views in a holder stored as the view's tag, and rebinding that holder on each reuse. getView
 * requires a ScrollingRow and hands its item list and content URL to a nested adapter. The adapter
 * always appends one extra load-more tile after the goods cells, so a row with n items shows n + 1
 * tiles. The card's two ClickListeners and each cell's listener all receive their content URL
 * during binding, not at creation.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.ScrollingRow;
import com.raldavik.sjlh.app.main.view.CountdownView;
import com.raldavik.sjlh.app.main.view.DividerDecoration;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.CornerImageView;
import com.raldavik.widget.view.MoneyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动卡片的生产车间
 */
public class ScrollDailyWorkShop extends HScrollWorkShop {

    /**
     * Read once from resources in the constructor and applied to every DividerDecoration this shop
     * creates.
     */
    private int dividerColor;
    private int marginTop, marginBottom;

    public ScrollDailyWorkShop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        dividerColor = resources.getColor(R.color.color_divider);
        marginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_cell);
        // Bottom divider margin is the card height minus its image height; for example 200px and
        // 150px give 50px.
        marginBottom = resources.getDimensionPixelOffset(R.dimen.height_scrolling_daily)
                - resources.getDimensionPixelOffset(R.dimen.height_scrolling_daily_image);
    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        // Every row gets the same type, since this shop builds a single card layout.
        return MartShowFactory.VIEW_TYPE_SCROLL_DAILY;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow martShowRow) {

    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return null;
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        // Rows of any other type are refused with null rather than cast.
        if (!ScrollingRow.class.isInstance(martShowRow)) {
            return null;
        }
        RecyclerViewHolder viewHolder;
            // A view with no tag has no cached holder, so it is treated like a fresh view and
            // rebuilt.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.scroll_daily_layout, null);
                viewHolder = new RecyclerViewHolder();
                HScrollMoreRecyclerView recyclerView = (HScrollMoreRecyclerView) convertView.findViewById(R.id.recycler_daily);

                final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                //daily More Adapter
                ScrollMoreAdapter scrollMoreAdapter = new ScrollMoreAdapter(context,inflater);
                // Handed to the scroll view as its load-more listener and kept in the holder so
                // each bind can update its URL.
                ClickListener loadMoreListener = new ScrollDailyWorkShop.ClickListener();
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(scrollMoreAdapter);
                recyclerView.setLoadMoreListener(loadMoreListener);
                viewHolder.loadMoreListener = loadMoreListener;
                // The decoration is added only in this creation branch, so reusing the view never
                // stacks a second divider.
                viewHolder.divider = new DividerDecoration(layoutManager.getOrientation());
                viewHolder.divider.setDividerColor(dividerColor);
                viewHolder.divider.setMarginTop(marginTop);
                viewHolder.divider.setMarginBottom(marginBottom);
                //标题title
                viewHolder.titleName = (TextView) convertView.findViewById(R.id.scroll_daily_title);
                viewHolder.recyclerView = recyclerView;
                viewHolder.recyclerView.addItemDecoration(viewHolder.divider);
                viewHolder.scrollMoreAdapter = scrollMoreAdapter;
                 //点击之后的跳转
                viewHolder.goodsMore = convertView.findViewById(R.id.scroll_more_container);
                // A second listener, separate from the load-more one, serves the "more" container;
                // both get the same URL at bind time.
                viewHolder.listener = new ScrollDailyWorkShop.ClickListener();
                viewHolder.goodsMore.setOnClickListener(viewHolder.listener);
                viewHolder.countdownView = (CountdownView) convertView.findViewById(R.id.scroll_daily_countdown);
                viewHolder.scrollDailyState = (TextView) convertView.findViewById(R.id.scroll_daily_state);
                // Storing the holder in the tag is what lets the else branch skip inflation on
                // reuse.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RecyclerViewHolder) convertView.getTag();
            }
        ScrollingRow scrollingRow = (ScrollingRow) martShowRow;
        // Runs for new and reused views alike, replacing the adapter data and both listener URLs
        // with this row's values.
        viewHolder.scrollMoreAdapter.setMartShowCells(scrollingRow.getItemList(), scrollingRow.getContentUrl());
        viewHolder.listener.setContentUrl(context, scrollingRow.getContentUrl());
        viewHolder.loadMoreListener.setContentUrl(context, scrollingRow.getContentUrl());
        return convertView;
    }

    /**
     * Scrolling可滑动的卡片加载更多
     */
    private static class ScrollMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Owned by the adapter; setMartShowCells copies into it, so the caller's list is never
         * held.
         */
        private List<ScrollingRow.ScrollMoreCell> martShowCells;
        private LayoutInflater inflater;
        private Context context;
        private Resources resources;
        //角标
        private int cornerWidth;
        private int cornerHeight;

        public ScrollMoreAdapter(Context context,LayoutInflater inflater) {
            martShowCells = new ArrayList<>();
            this.inflater = inflater;
            this.context = context;
            resources = context.getResources();
            // The corner badge size is converted from 36 by 16 dp to pixels for the current
            // screen.
            cornerWidth = DisplayUtils.dip2px(context, 36f);
            cornerHeight = DisplayUtils.dip2px(context, 16f);
        }

        /**
         * Replaces all cells with a copy of the given list and appends a LoadMoreCell carrying
         * contentUrl. An empty list yields a single load-more tile; notifyDataSetChanged then
         * redraws every position.
         */
        public void setMartShowCells(List<ScrollingRow.ScrollMoreCell> martShowCells, String contentUrl) {
            this.martShowCells.clear();
            this.martShowCells.addAll(martShowCells);
            ScrollingRow.ScrollMoreCell scrollMoreCell = new LoadMoreCell();
            scrollMoreCell.setContentUrl(contentUrl);
            this.martShowCells.add(scrollMoreCell);
            notifyDataSetChanged();
        }

        /**
         * Only the appended LoadMoreCell maps to the more type; every goods cell maps to the image
         * type.
         */
        @Override
        public int getItemViewType(int position) {
            ScrollingRow.ScrollMoreCell scrollMoreCell = martShowCells.get(position);
            if (scrollMoreCell instanceof LoadMoreCell) {
                return ITEM_TYPE.ITEM_TYPE_MORE.ordinal();
            }
            return ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
        }

        /**
         * Any view type other than the image type gets the load-more tile layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
                    View itemView = inflater.inflate(R.layout.scroll_daily_cell, null, false);
                    holder = new ScrollDailyWorkShop.ScrollCellHolder(itemView);
            }  else {
                // textHeight is assigned before setupView runs, so the tile is set up with the
                // daily image height.
                View itemView = inflater.inflate(R.layout.scroll_popular_more, null, false);
                holder = new MoreHolder(itemView);
                ((MoreHolder)holder).textHeight = resources.getDimensionPixelSize(R.dimen.height_scrolling_daily_image);
                ((MoreHolder)holder).setupView();
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Load-more tiles only receive their URL; goods cells get image, badge, prices, text
            // and URL.
            ScrollingRow.ScrollMoreCell scrollMoreCell = martShowCells.get(position);
            if (holder instanceof MoreHolder) {
                ((MoreHolder)holder).listener.setContentUrl(context, scrollMoreCell.getContentUrl());
                return;
            }
            ScrollDailyWorkShop.ScrollCellHolder contentHolder = (ScrollDailyWorkShop.ScrollCellHolder) holder;
            String imgUrl = scrollMoreCell.getImgUrl();
            ImageLoader.displayImage(contentHolder.goodsImage, imgUrl);
            //角标
            contentHolder.goodsImage.setLeftCornerImg(scrollMoreCell.getItemHotIcon(), cornerWidth, cornerHeight);
            // Prices are stored in hundredths and divided by 100 for display; for example 1990 is
            // formatted as 19.9.
            float promotionPrice = scrollMoreCell.getItemPromotionPrice();
            float goodsPrice = scrollMoreCell.getItemPrice();
            // A strike-through original price is shown only when the list price exceeds the
            // promotion price, e.g. 2990 over 1990; otherwise the list price alone is shown and
            // the old-price view is hidden.
            if(goodsPrice > promotionPrice){
                String new_price = resources.getString(R.string.item_goods_price,
                        promotionPrice / 100f);
                String original_price = resources.getString(R.string.item_goods_price,
                        goodsPrice / 100f);
                contentHolder.goodsPrice.setTextValue(new_price);
                contentHolder.goodsOldPrice.setOriginalValue(original_price);
                contentHolder.goodsOldPrice.setVisibility(View.VISIBLE);
            }else{
                String new_price = resources.getString(R.string.item_goods_price,
                        goodsPrice / 100f);
                contentHolder.goodsPrice.setTextValue(new_price);
                contentHolder.goodsOldPrice.setVisibility(View.GONE);
            }

                // An empty or null ad text shows brand and name; otherwise the ad text replaces
                // both.
                if(TextUtils.isEmpty(scrollMoreCell.getItemAdText())){
                    contentHolder.scrollGoodsBrand.setText(scrollMoreCell.getItemBrand());
                    contentHolder.goodsName.setText(scrollMoreCell.getItemName());
                    contentHolder.scrollGoodsBrand.setVisibility(View.VISIBLE);
                    contentHolder.goodsName.setVisibility(View.VISIBLE);
                    contentHolder.scrollGoodsAd.setVisibility(View.GONE);
                }else {
                    contentHolder.scrollGoodsAd.setText(scrollMoreCell.getItemAdText());
                    contentHolder.scrollGoodsBrand.setVisibility(View.GONE);
                    contentHolder.goodsName.setVisibility(View.GONE);
                    contentHolder.scrollGoodsAd.setVisibility(View.VISIBLE);

                }

                // Each bind overwrites the URL, since the holder's listener is reused across
                // positions.
                contentHolder.clickListener.setContentUrl(context, scrollMoreCell.getContentUrl());
            }

        @Override
        public int getItemCount() {
            return martShowCells.size();
        }

    }

    /**
     * Cached on the card view's tag so reuse skips inflation and lookups.
     */
    private static class RecyclerViewHolder{
        RecyclerView recyclerView;
        TextView titleName;
        View goodsMore;
        ClickListener loadMoreListener;
        DividerDecoration divider;
        ScrollMoreAdapter scrollMoreAdapter;//横向RecyclerView的适配器
        ClickListener listener;
        //countdown need
        CountdownView countdownView;
        TextView scrollDailyState;//活动状态
    }

    /**
     * 商品 item holder
     */
    public static class ScrollCellHolder extends RecyclerView.ViewHolder {

        /**
         * Bound field by field in onBindViewHolder; the click listener is attached to the whole
         * item view.
         */
        private CornerImageView goodsImage;//商品图片
        private TextView goodsName;
        private TextView scrollGoodsBrand;//品牌
        private TextView scrollGoodsAd;//活动广告语
        private MoneyTextView goodsPrice;//商品价格
        private MoneyTextView goodsOldPrice;//商品原价（划线价）
        //跳转需要
        private ClickListener clickListener;

        public ScrollCellHolder(View itemView) {
            super(itemView);
            initHolder(itemView);
        }

        private void initHolder(View itemView) {

            goodsImage = (CornerImageView) itemView.findViewById(R.id.scroll_goods_image);
            goodsName = (TextView) itemView.findViewById(R.id.scroll_goods_name);
            // A plain float passed to setTextSize is read as scaled pixels, so the name is set to
            // 12sp.
            goodsName.setTextSize(12);
            scrollGoodsBrand = (TextView) itemView.findViewById(R.id.scroll_goods_brand);
            scrollGoodsAd = (TextView) itemView.findViewById(R.id.scroll_goods_ad);
            goodsPrice = (MoneyTextView) itemView.findViewById(R.id.scroll_goods_price);
            goodsOldPrice = (MoneyTextView) itemView.findViewById(R.id.scroll_goods_old_price);
            clickListener = new ClickListener();
            itemView.setOnClickListener(clickListener);

        }
    }
}
