/*
 * Builds the horizontally scrolling event card: a titled card whose nested adapter shows goods
 * cells with cart plus and minus controls, followed by one load-more tile. getView inflates the
 * card once, caches its views in a holder on the view tag, and on every bind resets the titles,
 * URLs, adapter data and scroll position. Plus and minus clicks find their cell through a position
 * tag set at bind time and look it up in the adapter's live list. They change the cart through
 * CartManager and redraw the count through updateGoodsCount. That method also decides whether the
 * old price or the count control is visible.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.ScrollEventShow;
import com.raldavik.sjlh.app.main.model.ScrollingRow;
import com.raldavik.sjlh.app.main.view.DividerDecoration;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.view.TradeButton;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.CornerImageView;
import com.raldavik.widget.view.MoneyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动卡片的生产车间
 */
public class ScrollEventWorkShop extends HScrollWorkShop {

    private int dividerColor;
    private int marginTop, marginBottom;

    public ScrollEventWorkShop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        dividerColor = resources.getColor(R.color.color_divider);
        marginTop = resources.getDimensionPixelSize(R.dimen.margin_top_scroll_cell);
        // The bottom divider margin is the item height minus the item image height, e.g. 220px
        // minus 160px gives 60px.
        marginBottom = resources.getDimensionPixelOffset(R.dimen.height_scrolling_item)
                - resources.getDimensionPixelOffset(R.dimen.height_scrolling_item_image);
    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        // Every row gets the same type, since this shop builds a single card layout.
        return MartShowFactory.VIEW_TYPE_SCROLL_EVENT;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow martShowRow) {}

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return null;
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        // Only ScrollingRow instances are accepted; other rows produce null.
        if (!ScrollingRow.class.isInstance(martShowRow)) {
            return null;
        }

        RecyclerViewHolder viewHolder;
            // A missing tag means no cached holder, so the card is inflated and wired from
            // scratch.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.scroll_event_layout, null);
                viewHolder = new RecyclerViewHolder();
                HScrollMoreRecyclerView recyclerView = (HScrollMoreRecyclerView) convertView.findViewById(R.id.recycler_group);

                final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                //daily More Adapter
                ScrollMoreAdapter scrollMoreAdapter = new ScrollMoreAdapter(context,inflater);
                ClickListener loadMoreListener = new ClickListener();
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(scrollMoreAdapter);
                // The scroll view also receives a fixed spm string on the next line for tracing.
                recyclerView.setLoadMoreListener(loadMoreListener);
                //加spm
                recyclerView.setSpm("a_lianhuajingxuan.b_index.c_jrfqzx.d_2");

                // Kept in the holder so each bind can reset the scroll position.
                viewHolder.layoutManager = layoutManager;

                viewHolder.loadMoreListener = loadMoreListener;
                viewHolder.divider = new DividerDecoration(layoutManager.getOrientation());
                viewHolder.divider.setDividerColor(dividerColor);
                viewHolder.divider.setMarginTop(marginTop);
                viewHolder.divider.setMarginBottom(marginBottom);
                //标题title
                viewHolder.H1Title = (TextView) convertView.findViewById(R.id.group_title);
                viewHolder.H2Title = (TextView) convertView.findViewById(R.id.event_more_name);
                viewHolder.recyclerView = recyclerView;

                // The decoration is added only when the holder is first built, so reuse does not
                // add duplicate dividers.
                viewHolder.recyclerView.addItemDecoration(viewHolder.divider);

                viewHolder.scrollMoreAdapter = scrollMoreAdapter;
                viewHolder.listener = new ClickListener();
                viewHolder.eventMore = convertView.findViewById(R.id.event_more);
                viewHolder.eventMore.setOnClickListener(viewHolder.listener);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (RecyclerViewHolder) convertView.getTag();
            }
            // The row is read as a ScrollEventRow for its H1 and H2 titles; both listeners and the
            // adapter get the row's content URL.
            ScrollEventShow.ScrollEventRow scrollEventRow = (ScrollEventShow.ScrollEventRow)martShowRow;
            viewHolder.loadMoreListener.setContentUrl(context, scrollEventRow.getContentUrl());
            viewHolder.listener.setContentUrl(context, scrollEventRow.getContentUrl());
            viewHolder.scrollMoreAdapter.setMartShowCells(scrollEventRow.getItemList(), scrollEventRow.getContentUrl());
            viewHolder.H1Title.setText(scrollEventRow.getH1());
            viewHolder.H2Title.setText(scrollEventRow.getH2());
            // A reused card would otherwise keep the previous row's horizontal offset; this
            // returns it to the first tile.
            viewHolder.layoutManager.scrollToPosition(0);

        return convertView;
    }

    /**
     * Scrolling可滑动的卡片加载更多
     */
    private class ScrollMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The adapter is a non-static inner class so it can call the shop's initCellHolder and
         * updateGoodsCount. This list object is the one the plus and minus listeners read.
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
            cornerWidth = DisplayUtils.dip2px(context, 36f);
            cornerHeight = DisplayUtils.dip2px(context, 16f);
        }

        /**
         * Copies the given cells, then appends one LoadMoreCell with contentUrl. The list instance
         * itself is cleared and refilled, never replaced, so listeners built earlier keep seeing
         * current data.
         */
        public void setMartShowCells(List<ScrollingRow.ScrollMoreCell> martShowCells, String contentUrl) {
            this.martShowCells.clear();
            this.martShowCells.addAll(martShowCells);
            ScrollingRow.ScrollMoreCell scrollMoreCell = new LoadMoreCell();
            scrollMoreCell.setContentUrl(contentUrl);
            this.martShowCells.add(scrollMoreCell);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            ScrollingRow.ScrollMoreCell scrollMoreCell = martShowCells.get(position);
            // The trailing LoadMoreCell is the only cell of the more type.
            if (scrollMoreCell instanceof LoadMoreCell) {
                    return ITEM_TYPE.ITEM_TYPE_MORE.ordinal();
            }
            return ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // The adapter's own list is passed in, giving the plus and minus listeners a live view
            // of the cells.
            if (viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
                View itemView = inflater.inflate(R.layout.scroll_cell, null, false);
                holder = initCellHolder(martShowCells, itemView);
            }  else {
                View itemView = inflater.inflate(R.layout.scroll_more, null, false);
                holder = new MoreHolder(itemView);
                ((MoreHolder)holder).textHeight = resources.getDimensionPixelSize(R.dimen.height_scrolling_item_image);
                ((MoreHolder)holder).setupView();
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Goods cells get trace data from their spm content, then image, prices, cart count,
            // texts and URL; load-more tiles only get their URL.
            ScrollingRow.ScrollMoreCell scrollMoreCell = martShowCells.get(position);
            if (holder instanceof MoreHolder) {
                ((MoreHolder)holder).listener.setContentUrl(context, scrollMoreCell.getContentUrl());
                return;
            } else {
                //商品位置埋点
            AppTraceTool.bindTraceData(holder.itemView, scrollMoreCell.getSpmContent());
            ScrollCellHolder contentHolder = (ScrollCellHolder) holder;
            String imgUrl = scrollMoreCell.getImgUrl();
            ImageLoader.displayImage(contentHolder.goodsImage, imgUrl);
                contentHolder.goodsImage.setLeftCornerImg(scrollMoreCell.getItemHotIcon(), cornerWidth, cornerHeight);
                // The promotion price shows as current only when the cell is flagged as a discount
                // and the two prices differ; values are in hundredths, e.g. 1990 displays as 19.9.
                if (scrollMoreCell.isDiscount() && scrollMoreCell.getItemPrice() != scrollMoreCell.getItemPromotionPrice()) {
                    contentHolder.goodsPrice.setTextValue(resources.getString(R.string.item_goods_price,
                            scrollMoreCell.getItemPromotionPrice() / 100.0));
                    contentHolder.goodsOldPrice.setOriginalValue(
                            resources.getString(R.string.item_goods_price,
                                    scrollMoreCell.getItemPrice() / 100.0));
                } else {
                    contentHolder.goodsPrice.setTextValue(resources.getString(R.string.item_goods_price,
                            scrollMoreCell.getItemPrice() / 100.0));
                    // The old price is blanked rather than hidden here, because updateGoodsCount,
                    // called next, decides its visibility from the cart count.
                    contentHolder.goodsOldPrice.setOriginalValue("");
                }

                //显示购物车数量
                updateGoodsCount(contentHolder, scrollMoreCell.converToGoods());
                // The bound position is stored on both buttons so the shared plus and minus
                // listeners can find this cell's data.
                if (contentHolder.goodsCountContainer.getPlusView() != null) {
                    contentHolder.goodsCountContainer.getPlusView().setTag(position);
                }
                if (contentHolder.goodsCountContainer.getMinusView() != null) {
                    contentHolder.goodsCountContainer.getMinusView().setTag(position);
                }

                //商品描述
                contentHolder.goodsDesc .setText(scrollMoreCell.getItemDesc());
                contentHolder.scrollGoodsBrand.setText(scrollMoreCell.getItemBrand());
                // The name shown is the item name followed directly by its property text.
                contentHolder.goodsName.setText(scrollMoreCell.getItemName()+scrollMoreCell.getProperty());

                // Only the image carries this click listener, so taps on other parts of the cell
                // do not use it.
                contentHolder.clickListener.setContentUrl(context, scrollMoreCell.getContentUrl());
                //隐藏类型按钮
                contentHolder.cellTypeBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return martShowCells.size();
        }

    }

    /**
     * Looks up every cell view, attaches a ClickListener to the image, and gives the plus and
     * minus buttons listeners bound to this holder and the adapter's list.
     */
    private ScrollCellHolder initCellHolder(final List<ScrollingRow.ScrollMoreCell> martShowCells, View itemView) {
        ScrollCellHolder holder = new ScrollCellHolder(itemView);
        holder.goodsImage = (CornerImageView) itemView.findViewById(R.id.scroll_goods_image);
        holder.goodsName = (TextView) itemView.findViewById(R.id.scroll_goods_name);
        holder.scrollGoodsBrand = (TextView) itemView.findViewById(R.id.scroll_goods_brand);
        holder.cellTypeBtn = (TextView) itemView.findViewById(R.id.cell_type_btn);
        holder.goodsDesc = (TextView) itemView.findViewById(R.id.scroll_goods_desc);
        holder.goodsPrice = (MoneyTextView) itemView.findViewById(R.id.scroll_goods_price);
        holder.goodsOldPrice = (MoneyTextView) itemView.findViewById(R.id.scroll_goods_old_price);
        holder.goodsCountContainer = (TradeButton) itemView.findViewById(R.id.goods_count_container);
        holder.clickListener = new ClickListener();
        holder.goodsImage.setOnClickListener(holder.clickListener);
        holder.plusListener = new PlusListener(holder, martShowCells);
        holder.goodsCountContainer.getPlusView().setOnClickListener(holder.plusListener);
        holder.minusListener = new MinusListener(holder, martShowCells);
        holder.goodsCountContainer.getMinusView().setOnClickListener(holder.minusListener);
        return holder;
    }

    /**
     * Kept on the card view's tag; layoutManager is stored so binds can scroll back to the start.
     */
    private static class RecyclerViewHolder{
        LinearLayoutManager layoutManager;
        RecyclerView recyclerView;
        TextView H1Title, H2Title;
        View eventMore;
        ClickListener loadMoreListener;
        DividerDecoration divider;
        ScrollMoreAdapter scrollMoreAdapter;//横向RecyclerView的适配器
        ClickListener listener;
    }

    /**
     * 商品 item holder
     */
    private static class ScrollCellHolder extends RecyclerView.ViewHolder {
        private CornerImageView goodsImage;//商品图片
        private TextView goodsName, cellTypeBtn, scrollGoodsBrand,goodsDesc;
        private MoneyTextView goodsPrice, goodsOldPrice;//商品价格、原价
        //购物车数量需要
        private TradeButton goodsCountContainer;
        private ClickListener clickListener;//跳转需要
        /**
         * Created once per holder in initCellHolder; they work out which cell was tapped from the
         * button tag, not from the holder.
         */
        private View.OnClickListener plusListener, minusListener;//+ -号需要

        public ScrollCellHolder(View itemView) {
            super(itemView);
        }

    }


    /**
     * Adds one unit of the tapped cell's goods to the cart and acts as the add-cart callback for
     * that request.
     */
    private class PlusListener implements View.OnClickListener, ICart.AddCartListener {

        ScrollCellHolder contentHolder;
        List<ScrollingRow.ScrollMoreCell> martShowCells;

        /**
         * Remembers the last cell clicked through this holder, so onFinish knows which cell's
         * count to update.
         */
        ScrollingRow.ScrollMoreCell clickedCell;

        PlusListener(ScrollCellHolder contentHolder, List<ScrollingRow.ScrollMoreCell> martShowCells) {
            this.contentHolder = contentHolder;
            this.martShowCells = martShowCells;
        }

        @Override
        public void onClick(View view) {
            ScrollingRow.ScrollMoreCell scrollMoreCell = null;
            // The tag is the position set at bind time; without an Integer tag the click does
            // nothing.
            if (view.getTag() instanceof Integer) {
                int position = (Integer)view.getTag();
                scrollMoreCell = martShowCells.get(position);
            }

            if (scrollMoreCell == null) {
                return;
            }
            clickedCell = scrollMoreCell;
            CartManager mgr = CartManager.getInstance(context);
            mgr.addCart(context, contentHolder.goodsCountContainer, scrollMoreCell.converToGoods(),
                    this, null);
        }


        /**
         * Copies the cart's resulting count into the clicked cell, redraws the count control, then
         * starts the add-to-cart animation from the plus button.
         */
        @Override
        public void onFinish(Goods goods) {
            if (clickedCell != null && goods != null) {
                clickedCell.setGoodsCount(goods.getCurGoodsCount());
            }
            updateGoodsCount(contentHolder, goods);
            CartManager mgr = CartManager.getInstance(context);
            mgr.startGoodsToCartAnim(goods, contentHolder.goodsCountContainer.getPlusView());
        }
    }


    /**
     * Removes one unit of the tapped cell's goods, updating the local count first and then the
     * cart.
     */
    private class MinusListener implements View.OnClickListener {

        ScrollCellHolder contentHolder;
        List<ScrollingRow.ScrollMoreCell> martShowCells;

        MinusListener(ScrollCellHolder contentHolder, List<ScrollingRow.ScrollMoreCell> martShowCells) {
            this.contentHolder = contentHolder;
            this.martShowCells = martShowCells;
        }

        @Override
        public void onClick(View v) {
            ScrollingRow.ScrollMoreCell scrollMoreCell = null;
            if (v.getTag() instanceof Integer) {
                int position = (Integer)v.getTag();
                scrollMoreCell = martShowCells.get(position);
            }
            if (scrollMoreCell == null) {
                return;
            }
            // A cell already at zero or below cannot be decremented, so the click is ignored.
            int count = scrollMoreCell.getGoodsCount();
            if (count <= 0) {
                return;
            }
            long itemId = scrollMoreCell.getItemId();
            long shopId = scrollMoreCell.getShopId();
            // The cart update needs positive item and shop ids; a cell lacking either is left
            // unchanged.
            if (itemId <= 0 || shopId <= 0) {
                return;
            }
            // For example a count of 3 becomes 2 in the cell and is sent as 2 to the cart, then
            // the control is redrawn from the cell's goods data.
            scrollMoreCell.setGoodsCount(count - 1);
            CartManager mgr = CartManager.getInstance(context);
            mgr.setCartData(String.valueOf(itemId), count - 1,
                    shopId, mgr.getHomeListGoodsStateListener());
            updateGoodsCount(contentHolder, scrollMoreCell.converToGoods());
        }
    }

    /**
     * A positive count shows the count control and hides the old price; zero or less hides the
     * control and shows the old price. Any exception, such as a null goods, is caught and printed,
     * leaving the views as they were at that point.
     */
    private void updateGoodsCount(ScrollCellHolder contentHolder, Goods goods) {
        try {
            int count = goods.getCurGoodsCount();
            contentHolder.goodsCountContainer.setAccount(count);
            if (count > 0) {
                contentHolder.goodsCountContainer.setVisibility(View.VISIBLE);
                contentHolder.goodsOldPrice.setVisibility(View.GONE);
            } else {
                contentHolder.goodsCountContainer.setVisibility(View.GONE);
                contentHolder.goodsOldPrice.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
