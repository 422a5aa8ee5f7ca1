/*
 * Renders a row that pairs a leading image with a horizontally scrolling list of goods cells,
 * ending in a load-more cell. getViewHolder builds the layout, layout manager, adapter and click
 * listeners once per holder. bindViewHolder then pushes each row's content URL, items and image
 * into them and scrolls back to the start. The inner ScrollMoreAdapter copies the row's items,
 * appends a LoadMoreCell, and binds each goods cell through a BasicDealer with vendors for price,
 * original price, name, description and add-to-cart animation.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.GoodsCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.ScrollCategoryShow;
import com.raldavik.sjlh.app.main.model.ScrollingRow;
import com.raldavik.sjlh.app.main.view.DividerDecoration;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.sjlh.common.trade.BasicDealer;
import com.raldavik.sjlh.common.trade.vendor.AnimToCarVendor;
import com.raldavik.sjlh.common.trade.vendor.OrdinaryPropertyVendor;
import com.raldavik.sjlh.common.view.TradeButton;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.CornerImageView;
import com.raldavik.widget.view.MoneyTextView;

import java.util.ArrayList;
import java.util.List;

public class ScrollCategoryWorkShop extends HScrollWorkShop {

    private int dividerColor;
    private int marginTop;
    private int marginBottom;
    private int maxWidth;


    public ScrollCategoryWorkShop(Context context, LayoutInflater inflater) {
        this.init(context, inflater);
        dividerColor = resources.getColor(R.color.color_divider);

        marginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_cell);
        // This is the gap below the image inside an item: the item height minus the image height.
        // For example, 120 px minus 90 px gives 30 px.
        marginBottom = resources.getDimensionPixelOffset(R.dimen.height_scrolling_item) - resources.getDimensionPixelOffset(R.dimen.height_scrolling_item_image);

        maxWidth = DisplayUtils.getScreenWidthPixels(context);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        // Everything here is created once per holder. bindViewHolder later only swaps data into
        // these objects.
        View rowContainer = this.inflater.inflate(R.layout.scroll_category_layout, null);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(rowContainer);
        HScrollMoreRecyclerView scrollRecycler = (HScrollMoreRecyclerView) rowContainer.findViewById(R.id.recycler_group);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ScrollCategoryWorkShop.ScrollMoreAdapter adapter = new ScrollCategoryWorkShop.ScrollMoreAdapter(context, inflater);
        // This listener serves as the list's load-more listener. A second, separate ClickListener
        // is created below for the leading image, and bind gives both the same URL.
        ClickListener clickListener = new ClickListener();
        scrollRecycler.setLayoutManager(layoutManager);
        scrollRecycler.setAdapter(adapter);
        scrollRecycler.setLoadMoreListener(clickListener);
        scrollRecycler.setSpm("a_lianhuajingxuan.b_index.c_jxll.d_1");
        recyclerViewHolder.layoutManager = layoutManager;
        recyclerViewHolder.loadMoreListener = clickListener;
        recyclerViewHolder.divider = new DividerDecoration(layoutManager.getOrientation());
        recyclerViewHolder.divider.setDividerColor(dividerColor);
        recyclerViewHolder.divider.setMarginTop(marginTop);
        recyclerViewHolder.divider.setMarginBottom(marginBottom);
        recyclerViewHolder.scrollImage = (ImageView) rowContainer.findViewById(R.id.scroll_group_image);
        recyclerViewHolder.scrollImageParent = rowContainer.findViewById(R.id.scroll_group_image_parent);
        recyclerViewHolder.recyclerView = scrollRecycler;
        recyclerViewHolder.scrollMoreAdapter = adapter;
        recyclerViewHolder.listener = new ClickListener();
        recyclerViewHolder.scrollImage.setOnClickListener(recyclerViewHolder.listener);
        return recyclerViewHolder;
    }


    /**
     * Both casts assume the row is a ScrollCategoryRow and the holder came from getViewHolder. The
     * URLs are set before the adapter is refilled. The list is scrolled back to position 0 last,
     * so a reused holder does not keep the previous row's scroll offset.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, MartShowRow row) {
        ScrollCategoryShow.ScrollCategoryRow martShowRow = (ScrollCategoryShow.ScrollCategoryRow) row;
        ScrollCategoryWorkShop.RecyclerViewHolder recyclerViewHolder = (ScrollCategoryWorkShop.RecyclerViewHolder) viewHolder;
        AppTraceTool.bindTraceData(recyclerViewHolder.scrollImageParent, martShowRow.getSpmContent());
        recyclerViewHolder.loadMoreListener.setContentUrl(context, martShowRow.getContentUrl());
        recyclerViewHolder.listener.setContentUrl(context, martShowRow.getContentUrl());
        recyclerViewHolder.scrollMoreAdapter.setMartShowCells(martShowRow.getItemList(), martShowRow.getContentUrl());
        ImageLoader.displayImage(martShowRow.getImgUrl(), recyclerViewHolder.scrollImage);
        recyclerViewHolder.layoutManager.scrollToPosition(0);
    }


    /**
     * Holds the per-row objects created in getViewHolder so that bindViewHolder can reach them
     * without looking up views.
     */
    private static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        ScrollMoreAdapter scrollMoreAdapter;
        RecyclerView recyclerView;
        LinearLayoutManager layoutManager;
        DividerDecoration divider;
        ImageView scrollImage;
        ScrollCategoryWorkShop.ClickListener listener;
        ScrollCategoryWorkShop.ClickListener loadMoreListener;
        View scrollImageParent;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of one goods cell; initCellHolder fills it.
     */
    private static class ScrollCellHolder extends RecyclerView.ViewHolder {
        private CornerImageView goodsImage;
        private TextView goodsName;
        private MoneyTextView goodsPrice;
        private MoneyTextView goodsOldPrice;
        private TradeButton goodsCountContainer;
        private TextView cellTypeBtn;
        private ScrollCategoryWorkShop.ClickListener clickListener;
        private TextView scrollGoodsBrand;
        private TextView scroll_goods_desc;

        public ScrollCellHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * This is a non-static inner class so onCreateViewHolder can call the workshop's
     * initCellHolder. It keeps its own copy of the cell list, so changes to the row's list after
     * binding are not seen.
     */
    private class ScrollMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private List<ScrollingRow.ScrollMoreCell> martShowCells = new ArrayList<ScrollingRow.ScrollMoreCell>();
        private Resources resources;
        private int cornerWidth;
        private int cornerHeight;

        public ScrollMoreAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = context;

            resources = context.getResources();
            cornerWidth = DisplayUtils.dip2px(context, 36);
            cornerHeight = DisplayUtils.dip2px(context, 16);
        }

        /**
         * The given list is copied, and one LoadMoreCell carrying the row's content URL is
         * appended. Five goods become six positions, with position 5 as the load-more cell. An
         * empty list yields only the load-more cell, and a null list makes addAll throw a
         * NullPointerException.
         */
        public void setMartShowCells(List<ScrollingRow.ScrollMoreCell> martShowCells, String contentUrl) {
            this.martShowCells.clear();
            this.martShowCells.addAll(martShowCells);
            ScrollingRow.ScrollMoreCell cell = new HScrollWorkShop.LoadMoreCell();
            cell.setContentUrl(contentUrl);
            this.martShowCells.add(cell);
            notifyDataSetChanged();
        }

        /**
         * The view type is chosen by cell class alone: the appended LoadMoreCell gets the
         * ITEM_TYPE_MORE ordinal, and every other cell gets ITEM_TYPE_IMAGE.
         */
        @Override
        public int getItemViewType(int position) {
            ScrollingRow.ScrollMoreCell cell = martShowCells.get(position);
            if (cell instanceof HScrollWorkShop.LoadMoreCell) {
                return HScrollWorkShop.ITEM_TYPE.ITEM_TYPE_MORE.ordinal();
            } else {
                return HScrollWorkShop.ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than the image ordinal falls through to the load-more layout. That
            // layout's text height is set to the cell image height.
            if (viewType == HScrollWorkShop.ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
                View view = inflater.inflate(R.layout.scroll_cell, null, false);
                return initCellHolder(martShowCells, view);
            } else {
                View moreLayout = inflater.inflate(R.layout.scroll_more, null, false);
                HScrollWorkShop.MoreHolder holder = new HScrollWorkShop.MoreHolder(moreLayout);
                holder.textHeight = resources.getDimensionPixelSize(R.dimen.height_scrolling_item_image);
                holder.setupView(context.getString(R.string.string_enter_more_2));
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            GoodsCell cell = martShowCells.get(position);
            // A load-more holder only needs its listener pointed at the cell's content URL.
            if (viewHolder instanceof HScrollWorkShop.MoreHolder) {
                ((HScrollWorkShop.MoreHolder) viewHolder).listener.setContentUrl(context, cell.getContentUrl());
            } else {
                AppTraceTool.bindTraceData(viewHolder.itemView, cell.getSpmContent());
                final ScrollCategoryWorkShop.ScrollCellHolder holder = (ScrollCategoryWorkShop.ScrollCellHolder) viewHolder;
                holder.clickListener.setContentUrl(context, cell.getContentUrl());
                // Each bind converts the cell to Goods and builds a new dealer and vendors around
                // this holder's views.
                Goods goods = cell.converToGoods();
                BasicDealer dealer = new BasicDealer(context, goods, holder.goodsCountContainer, holder.goodsImage);

                dealer.setKeepShowAddButton(true);
                OrdinaryPropertyVendor vendor = new OrdinaryPropertyVendor(context);
                vendor.setRealPrice(holder.goodsPrice);
                vendor.setOriginPriceTextView(holder.goodsOldPrice);
                vendor.setNameTextView(holder.goodsName);
                vendor.setDescriptionTextView(holder.scroll_goods_desc);
                dealer.addVendor(vendor);
                dealer.addVendor(new AnimToCarVendor(context, holder.goodsCountContainer.getPlusView()));
                // update is called after every vendor has been attached to the dealer.
                dealer.update(goods);
                // The type button is hidden on every bind, so cells never show it.
                holder.cellTypeBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the appended load-more cell, so it is one more than the number of
            // goods.
            return martShowCells.size();
        }
    }

    private static void updateGoodsCount(ScrollCategoryWorkShop.ScrollCellHolder holder, Goods good) {
        try {
            int count = good.getCurGoodsCount();
            holder.goodsCountContainer.setVisibility(View.VISIBLE);
            if (count > 0) {
                holder.goodsOldPrice.setVisibility(View.GONE);
            } else {
                holder.goodsOldPrice.setVisibility(View.VISIBLE);
            }
            holder.goodsCountContainer.setAccount(count);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Looks up the scroll_cell views and gives each cell its own ClickListener. bind later points
     * that listener at the cell's URL. The trade button is sized to 72 by 25 dp, with its function
     * views at 25 by 23 dp, all converted to pixels here.
     */
    private ScrollCategoryWorkShop.ScrollCellHolder initCellHolder(List<ScrollingRow.ScrollMoreCell> cells, View convertView) {

        ScrollCategoryWorkShop.ScrollCellHolder holder = new ScrollCategoryWorkShop.ScrollCellHolder(convertView);
        holder.goodsImage = (CornerImageView) convertView.findViewById(R.id.scroll_goods_image);
        holder.goodsName = (TextView) convertView.findViewById(R.id.scroll_goods_name);
        holder.scrollGoodsBrand = (TextView) convertView.findViewById(R.id.scroll_goods_brand);
        holder.scroll_goods_desc = (TextView) convertView.findViewById(R.id.scroll_goods_desc);
        holder.cellTypeBtn = (TextView) convertView.findViewById(R.id.cell_type_btn);
        holder.goodsPrice = (MoneyTextView) convertView.findViewById(R.id.scroll_goods_price);
        holder.goodsOldPrice = (MoneyTextView) convertView.findViewById(R.id.scroll_goods_old_price);
        holder.goodsCountContainer = (TradeButton) convertView.findViewById(R.id.goods_count_container);
        holder.clickListener = new ScrollCategoryWorkShop.ClickListener();
        // Only the goods image opens the cell's content URL.
        holder.goodsImage.setOnClickListener(holder.clickListener);
        holder.goodsCountContainer.setRootSize(DisplayUtils.dip2px(context, 72), DisplayUtils.dip2px(context, 25));
        holder.goodsCountContainer.setFunctionViewWidth(DisplayUtils.dip2px(context, 25), DisplayUtils.dip2px(context, 23));
        return holder;
    }

}
