/*
 * Builds the list-row view for a horizontally scrolling strip of goods topped by a header image,
 * shared by group-buy rows and the other scrolling rows. getView inflates the layout once per
 * recycled view and stores a ViewHolder in the view's tag, wiring together a horizontal
 * HScrollMoreRecyclerView, a ScrollMoreAdapter, a DividerDecoration and one ClickListener. Each
 * later call sizes the list by row kind, then pushes the row's items, header image and content URL
 * into those pieces. ScrollMoreAdapter adds one trailing load-more cell after the goods and
 * formats prices according to the flag set through setGroup.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.ScrollGroupShow;
import com.raldavik.sjlh.app.main.model.ScrollingRow;
import com.raldavik.sjlh.app.main.view.DividerDecoration;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.CornerImageView;
import com.raldavik.widget.view.MoneyTextView;

import java.util.ArrayList;
import java.util.List;

public class ScrollPopularWorkShop extends HScrollWorkShop {
    /**
     * Pixel sizes resolved once in the constructor and reused on every getView call.
     */
    private int heightGroupBuyList, heightPopularList, heightPopularImage;
    private int marginTop, dividerColor, dividerTop, maxWidth;

    public ScrollPopularWorkShop(Context cx, LayoutInflater inflater) {
        // init comes before every lookup below, because they read the inherited resources field
        // right after it.
        init(cx, inflater);
        heightGroupBuyList = resources.getDimensionPixelSize(R.dimen.height_scrolling_group_buy);
        heightPopularList = resources.getDimensionPixelSize(R.dimen.height_scrolling_popular);
        heightPopularImage = resources.getDimensionPixelSize(R.dimen.height_scrolling_popular_image);
        marginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_cell);
        dividerColor = resources.getColor(R.color.color_divider);
        dividerTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_cell);
        // The divider starts twice the cell top margin below the top of the list.
        dividerTop *= 2;
        maxWidth = DisplayUtils.getScreenWidthPixels(cx);
    }

    @Override
    public int getViewType(MartShowRow row) {
        // Every row maps to the same view type; the row's content plays no part in the choice.
        return MartShowFactory.VIEW_TYPE_SCROLL_POPULAR;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder vh, MartShowRow row) {

    }

    @Override
    public View getView(MartShowRow row, View convertView) {
        ViewHolder viewHolder;
        // A view is built when nothing is recycled, or when the recycled view has no tag and so no
        // cached holder.
        if (convertView == null || convertView.getTag() == null) {
            View view = inflater.inflate(R.layout.scroll_popular_layout, null);
            viewHolder = new ViewHolder();
            HScrollMoreRecyclerView recyclerView = (HScrollMoreRecyclerView) view.findViewById(R.id.recycler_group);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // 构造recyclerView其他控件
            ScrollMoreAdapter moreAdapter = new ScrollMoreAdapter(context, inflater);
            ClickListener clickListener = new ClickListener();
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(moreAdapter);
            // The same listener serves the load-more callback and the header image click (below),
            // so both lead to the row's content URL.
            recyclerView.setLoadMoreListener(clickListener);
            viewHolder.spmListener = clickListener;
            viewHolder.divider = new DividerDecoration(layoutManager.getOrientation());
            viewHolder.divider.setDividerColor(dividerColor);
            viewHolder.divider.setMarginTop(dividerTop);

            viewHolder.scrollImage = (ImageView) view.findViewById(R.id.scroll_group_image);
            viewHolder.recyclerView = recyclerView;
            viewHolder.recyclerView.addItemDecoration(viewHolder.divider);
            viewHolder.scrollMoreAdapter = moreAdapter;
            viewHolder.scrollImage.setOnClickListener(viewHolder.spmListener);
            view.setTag(viewHolder);
            convertView = view;
        }
        // The tag is read again here so that both the fresh path and the recycled path continue
        // with the same holder.
        viewHolder = (ViewHolder) convertView.getTag();
        int listHeight;
        // Group-buy rows get a taller list, and the divider's bottom margin follows the list
        // height. For example, with a list height of 200, an image height of 120 and a marginTop
        // of 10, the bottom margin is 200 - 120 - 10 = 70.
        if (row instanceof ScrollGroupShow.ScrollingGroupRow) {
            listHeight = heightGroupBuyList;
            viewHolder.divider.setMarginBottom(heightGroupBuyList - heightPopularImage - marginTop);
        } else {
            listHeight = heightPopularList;
            viewHolder.divider.setMarginBottom(heightPopularList - heightPopularImage - marginTop);
        }
        //设置container高度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.recyclerView.getLayoutParams();
        // A list that has no layout params yet gets a match-parent width, and its height is set on
        // the next line.
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
        }
        layoutParams.height = listHeight;
        viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.recyclerView.setLayoutParams(layoutParams);
        // This cast expects every row sent to this workshop to be a ScrollingRow; any other row
        // throws ClassCastException.
        ScrollingRow scrollingRow = (ScrollingRow) row;
        // The adapter's previous contents are replaced, and a trailing load-more cell carrying the
        // same content URL is appended.
        viewHolder.scrollMoreAdapter.setMartShowCells(scrollingRow.getItemList(), scrollingRow.getContentUrl());

        ImageLoader.displayImage(viewHolder.scrollImage, scrollingRow.getImgUrl());

        viewHolder.spmListener.setContentUrl(context, scrollingRow.getContentUrl());

        // The flag is set after the data has been replaced, but cells read it only when they bind,
        // during the layout pass that the earlier notifyDataSetChanged requested.
        viewHolder.scrollMoreAdapter.setGroup(row instanceof ScrollGroupShow.ScrollingGroupRow);

        return convertView;
    }

    /**
     * Holds the views and helpers built for a single recycled row view, so a reused view is
     * rebound without another findViewById.
     */
    private static class ViewHolder {
        RecyclerView recyclerView;
        DividerDecoration divider;
        ScrollMoreAdapter scrollMoreAdapter;
        ImageView scrollImage;
        ClickListener spmListener;
    }

    /**
     * Lays out the goods cells followed by one load-more cell; the last position always renders as
     * load-more.
     */
    public static class ScrollMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private Resources resources;
        private int cornerWidth, cornerHeight, imageWidth;
        /**
         * The adapter owns this list: it is cleared and refilled from the caller's list and never
         * replaced.
         */
        private List<ScrollingRow.ScrollMoreCell> martShowCells = new ArrayList<>();
        private Context context;
        private boolean isGroup = false;

        public ScrollMoreAdapter(Context cx, LayoutInflater inflater) {
            this.inflater = inflater;
            this.resources = cx.getResources();
            this.context = cx;
            // Size of the corner badge drawn on each goods image, converted from 36×16 dp to
            // pixels.
            cornerWidth = DisplayUtils.dip2px(cx, 36);
            cornerHeight = DisplayUtils.dip2px(cx, 16);
            imageWidth = resources.getDimensionPixelSize(R.dimen.height_scrolling_popular_image);
        }

        /**
         * 拼团行：价格不做换算，并显示参团人数
         *
         * @param isGroup 是否为拼团行
         */
        public void setGroup(boolean isGroup) {
            this.isGroup = isGroup;
        }

        /**
         * A null cells list throws on size(). An empty list leaves the adapter with zero items and
         * no load-more cell; for example, 5 cells become 6 items, with the load-more cell at
         * position 5.
         */
        public void setMartShowCells(List<ScrollingRow.ScrollMoreCell> cells, String contentUrl) {
            this.martShowCells.clear();
            if (cells.size() > 0) {
                this.martShowCells.addAll(cells);
                LoadMoreCell loadMore = new LoadMoreCell();
                loadMore.setContentUrl(contentUrl);
                this.martShowCells.add(loadMore);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types are the ordinals of ITEM_TYPE, as returned by getItemViewType.
            if (viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
                View view = inflater.inflate(R.layout.scroll_popular_cell, null, false);
                return new ScrollMoreHolder(resources, view);
            } else {
                View view = inflater.inflate(R.layout.scroll_popular_more, null, false);
                MoreHolder moreHolder = new MoreHolder(view);
                // Both sizes must be set before setupView runs, because setupView is the step that
                // applies them.
                moreHolder.marginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_popular_cell);
                moreHolder.textHeight = resources.getDimensionPixelSize(R.dimen.height_scrolling_popular_image);
                moreHolder.setupView();
                return moreHolder;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // This works only because setMartShowCells always puts the load-more cell last. On an
            // empty list the branch is never reached, since there are no positions.
            if (position == martShowCells.size() - 1) {
                return ITEM_TYPE.ITEM_TYPE_MORE.ordinal();
            } else {
                return ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ScrollingRow.ScrollMoreCell moreCell = martShowCells.get(position);
            if (holder instanceof ScrollMoreHolder) {
                AppTraceTool.bindTraceData(holder.itemView, moreCell.getSpmContent());
                ScrollMoreHolder scrollMoreHolder = (ScrollMoreHolder) holder;
                String imgUrl = moreCell.getImgUrl();
                ImageLoader.displayImage(scrollMoreHolder.goodsImage, imgUrl);
                float promotionPrice = moreCell.getItemPromotionPrice();
                float originPrice = moreCell.getItemPrice();
                String priceStr, originPriceStr;
                // Prices in non-group rows are divided by 100 before formatting; for example, 1990
                // is passed to the format string as 19.9. Group-buy prices are passed unchanged.
                float ratio = isGroup ? 1 : 100;
                // The struck-through original price is shown only when it is strictly higher than
                // the promotion price; when the two are equal, only the original price is shown.
                if (originPrice > promotionPrice) {
                    priceStr = resources.getString(R.string.item_goods_price, promotionPrice / ratio);
                    originPriceStr = resources.getString(R.string.item_goods_price, originPrice / ratio);
                    scrollMoreHolder.goodsPrice.setTextValue(priceStr);
                    scrollMoreHolder.goodsOldPrice.setOriginalValue(originPriceStr);
                    scrollMoreHolder.goodsOldPrice.setVisibility(View.VISIBLE);
                } else {
                    priceStr = resources.getString(R.string.item_goods_price, originPrice / ratio);
                    scrollMoreHolder.goodsPrice.setTextValue(priceStr);
                    scrollMoreHolder.goodsOldPrice.setVisibility(View.GONE);

                }

                // A non-empty ad text takes the place of both the brand and the name.
                if (TextUtils.isEmpty(moreCell.getItemAdText())) {
                    scrollMoreHolder.scrollGoodsBrand.setText(moreCell.getItemBrand());
                    scrollMoreHolder.goodsName.setText(moreCell.getItemName());
                    scrollMoreHolder.scrollGoodsBrand.setVisibility(View.VISIBLE);
                    scrollMoreHolder.goodsName.setVisibility(View.VISIBLE);
                    scrollMoreHolder.scrollGoodsAd.setVisibility(View.GONE);
                } else {
                    scrollMoreHolder.scrollGoodsAd.setText(moreCell.getItemAdText());
                    scrollMoreHolder.scrollGoodsBrand.setVisibility(View.GONE);
                    scrollMoreHolder.goodsName.setVisibility(View.GONE);
                    scrollMoreHolder.scrollGoodsAd.setVisibility(View.VISIBLE);
                }
                scrollMoreHolder.clickListener.setContentUrl(this.context, moreCell.getContentUrl());
                // The people count is filled in for every cell, but its container is visible only
                // in group-buy rows.
                String groupCount = resources.getString(R.string.string_group_count, moreCell.getItemPeopleCount());
                scrollMoreHolder.groupText.setText(groupCount);

                scrollMoreHolder.goodsImage.setLeftCornerImg(moreCell.getItemHotIcon(), cornerWidth, cornerHeight);
                int groupVisible = isGroup ? View.VISIBLE : View.GONE;
                scrollMoreHolder.groupView.setVisibility(groupVisible);
            } else {
                // Any holder other than ScrollMoreHolder belongs to the last position, so moreCell
                // here is the load-more cell and its URL is the row's content URL.
                MoreHolder moreHolder = (MoreHolder) holder;
                moreHolder.listener.setContentUrl(context, moreCell.getContentUrl());
            }
        }

        @Override
        public int getItemCount() {
            return martShowCells.size();
        }

    }

    /**
     * Caches the views of one goods cell together with its own click listener, which
     * onBindViewHolder points at the cell's content URL.
     */
    public static class ScrollMoreHolder extends RecyclerView.ViewHolder {
        private CornerImageView goodsImage;
        private TextView goodsName, scrollGoodsBrand, scrollGoodsAd, groupText;
        private MoneyTextView goodsPrice, goodsOldPrice;
        private int priceMarginTop;
        private ClickListener clickListener;
        private View groupView;

        public ScrollMoreHolder(Resources resources, View itemView) {
            super(itemView);
            // This must be set before initHolder runs, because initHolder applies it as the price
            // top margin.
            priceMarginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_goods_price);
            initHolder(itemView);
        }

        private void initHolder(View view) {
            goodsImage = view.findViewById(R.id.scroll_goods_image);
            scrollGoodsBrand = view.findViewById(R.id.scroll_goods_brand);
            goodsName = view.findViewById(R.id.scroll_goods_name);
            scrollGoodsAd = view.findViewById(R.id.scroll_goods_ad);
            goodsPrice = view.findViewById(R.id.scroll_goods_price);
            goodsOldPrice = view.findViewById(R.id.scroll_goods_old_price);
            groupText = view.findViewById(R.id.group_count);
            groupView = view.findViewById(R.id.group_text_container);
            clickListener = new ClickListener();
            view.setOnClickListener(clickListener);
            // The old-price view is given the very same LayoutParams object as the price view, so
            // both carry this top margin.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) goodsPrice.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = priceMarginTop;
                goodsPrice.setLayoutParams(layoutParams);
                goodsOldPrice.setLayoutParams(layoutParams);
            }

        }

    }
}
