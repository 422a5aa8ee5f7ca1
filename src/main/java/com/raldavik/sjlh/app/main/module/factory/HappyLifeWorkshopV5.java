/*
 * Renders one happy-life goods row in a RecyclerView and lets the shopper change its cart quantity
 * in place. getViewHolder inflates the row once, caches its views and wires every clickable view
 * to one HappyLifeClickListener per holder. bindViewHolder fills the views from the row's first
 * GoodsCell and hands that row to the listener through setData. Clicks either go to CartManager,
 * which reports added goods back through onFinish, or open a page through NewPageGenerator. The
 * cell's goods count is the shared state: the minus button and onFinish both write it, and
 * setGoodsNums redraws either the add button or the counter from it.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.GoodsCell;
import com.raldavik.sjlh.app.main.model.HappyLifeShow;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.CornerImageView;
import com.raldavik.widget.view.MoneyTextView;

public class HappyLifeWorkshopV5 extends RecycleViewWorkshop {
    /**
     * Pixel sizes are converted once here and passed with the hot icon to setLeftCornerImg on
     * every bind: 5dp for both margin arguments, and 36dp by 16dp for the icon.
     */
    private int margins;
    private int width ;
    private int height ;

    public HappyLifeWorkshopV5(Context context, LayoutInflater inflater) {
        init(context, inflater);
        margins = DisplayUtils.dip2px(context, 5);
        width = DisplayUtils.dip2px(context, 36);
        height = DisplayUtils.dip2px(context, 16);
    }


    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        View layout = inflater.inflate(R.layout.happy_life_layout_v5, null);
        ViewHolder viewHolder = new ViewHolder(layout);
        // There is one listener per holder. It is created here but only learns its row in
        // bindViewHolder through setData, so a click before the first bind returns early.
        viewHolder.happyLifeClickListener = new HappyLifeClickListener();

        viewHolder.happyLifeClickArea = layout.findViewById(R.id.happy_life_click_area);
        viewHolder.happyLifeClickArea2 = layout.findViewById(R.id.happy_life_click_area2);
        viewHolder.happyLifeGoodsPic = (CornerImageView) layout.findViewById(R.id.happy_life_goods_pic);
        viewHolder.happyLifeGoodsName = (TextView) layout.findViewById(R.id.happy_life_goods_name);
        viewHolder.itemTagsLayout = (LinearLayout) layout.findViewById(R.id.item_tags_layout);
        viewHolder.itemTag1 = (TextView) layout.findViewById(R.id.item_tag1);
        viewHolder.itemTag2 = (TextView) layout.findViewById(R.id.item_tag2);
        viewHolder.itemDesc = (TextView) layout.findViewById(R.id.item_desc);
        viewHolder.happyLifeGoodsOlderPrice = (MoneyTextView) layout.findViewById(R.id.happy_life_goods_older_price);
        viewHolder.happyLifeGoodsPrice = (MoneyTextView) layout.findViewById(R.id.happy_life_goods_price);

        viewHolder.happyLifeGoodsAdd = (TextView) layout.findViewById(R.id.happy_life_goods_add);
        viewHolder.happyLifeGoodsContainer = layout.findViewById(R.id.happy_life_goods_container);
        viewHolder.happyLifeGoodsPlus = layout.findViewById(R.id.happy_life_goods_plus);
        viewHolder.happyLifeGoodsNum = (TextView) layout.findViewById(R.id.happy_life_goods_num);
        viewHolder.happyLifeGoodsMinus = layout.findViewById(R.id.happy_life_goods_minus);

        viewHolder.happyLifeFootView = layout.findViewById(R.id.happy_life_footView);
        viewHolder.happyLifeFootContent = (TextView) layout.findViewById(R.id.happy_life_foot_content);
        viewHolder.itemBottomLine = layout.findViewById(R.id.happy_life_botttom_divider);

        // All six clickable views share the one listener, which tells them apart by identity in
        // onClick.
        viewHolder.happyLifeGoodsAdd.setOnClickListener(viewHolder.happyLifeClickListener);
        viewHolder.happyLifeGoodsPlus.setOnClickListener(viewHolder.happyLifeClickListener);
        viewHolder.happyLifeGoodsMinus.setOnClickListener(viewHolder.happyLifeClickListener);
        viewHolder.happyLifeFootContent.setOnClickListener(viewHolder.happyLifeClickListener);
        viewHolder.happyLifeClickArea.setOnClickListener(viewHolder.happyLifeClickListener);
        viewHolder.happyLifeClickArea2.setOnClickListener(viewHolder.happyLifeClickListener);
        return viewHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow shows) {
        HappyLifeShow.HappyLifeRow row = (HappyLifeShow.HappyLifeRow) shows;
        // Only the first item of the row is shown, so the row must hold at least one item or
        // get(0) throws.
        GoodsCell happyLifeCell = row.getItemList().get(0);

        final ViewHolder viewHolder = (ViewHolder) holder;
        AppTraceTool.bindTraceData(viewHolder.itemView, happyLifeCell.getSpmContent());

        ImageLoader.displayImage(happyLifeCell.getImgUrl(), viewHolder.happyLifeGoodsPic);
        viewHolder.happyLifeGoodsPic.setLeftCornerImg(happyLifeCell.getItemHotIcon(),  width, height, margins, margins);
        viewHolder.happyLifeGoodsName.setText(happyLifeCell.getItemName() + happyLifeCell.getProperty());

        // The description is cleared explicitly so a recycled holder never shows the previous
        // row's text.
        if (!TextUtils.isEmpty(happyLifeCell.getItemDesc())) {
            viewHolder.itemDesc.setText(happyLifeCell.getItemDesc());
        } else {
            viewHolder.itemDesc.setText("");
        }

        // Exactly one of the footer and the plain divider is visible. No bottom text gives the
        // divider; otherwise the footer shows the text, and tapping it opens the row's URL.
        if (TextUtils.isEmpty(row.getBottomText())) {
            viewHolder.happyLifeFootView.setVisibility(View.GONE);
            viewHolder.itemBottomLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemBottomLine.setVisibility(View.GONE);
            viewHolder.happyLifeFootView.setVisibility(View.VISIBLE);
            viewHolder.happyLifeFootContent.setText(row.getBottomText());
        }
        // The struck-through price shows only for a discounted item whose promotion price really
        // differs from its price. Prices are integer hundredths, so 1990 and 2590 reach the format
        // strings as 19.9 and 25.9. In every other case the current price shows the item price and
        // the original price is emptied.
        if(happyLifeCell.isDiscount() && happyLifeCell.getItemPromotionPrice() != happyLifeCell.getItemPrice()){
            viewHolder.happyLifeGoodsPrice.setTextValue(resources.getString(R.string.happy_life_goods_price,
                    Double.valueOf(happyLifeCell.getItemPromotionPrice()/100.0)));
            viewHolder.happyLifeGoodsOlderPrice.setOriginalValue(resources.getString(R.string.item_goods_price,
                    Double.valueOf(happyLifeCell.getItemPrice()/100.0)));
        }else {
            viewHolder.happyLifeGoodsPrice.setTextValue(resources.getString(R.string.happy_life_goods_price,
                    Double.valueOf(happyLifeCell.getItemPrice()/100.0)));
            viewHolder.happyLifeGoodsOlderPrice.setOriginalValue("");
        }
        // Rebinding the listener here makes clicks on a recycled holder act on the row it now
        // shows, not the one it held before.
        viewHolder.happyLifeClickListener.setData(viewHolder, shows);
        // The quantity controls are drawn from the count stored in the cell, which the listener
        // keeps up to date.
        setGoodsNums(viewHolder, happyLifeCell.getGoodsCount());

        // 标签
        if(happyLifeCell.getItemTags() == null || happyLifeCell.getItemTags().size() <= 0) {
            viewHolder.itemTagsLayout.setVisibility(View.GONE);
        } else {
            viewHolder.itemTagsLayout.setVisibility(View.VISIBLE);
            if(happyLifeCell.getItemTags().size() == 1) {
                viewHolder.itemTag1.setVisibility(View.VISIBLE);
                viewHolder.itemTag1.setText(happyLifeCell.getItemTags().get(0));
                viewHolder.itemTag2.setVisibility(View.GONE);
            } else if(happyLifeCell.getItemTags().size() >= 2) {
                viewHolder.itemTag1.setVisibility(View.VISIBLE);
                viewHolder.itemTag1.setText(happyLifeCell.getItemTags().get(0));
                viewHolder.itemTag2.setVisibility(View.VISIBLE);
                viewHolder.itemTag2.setText(happyLifeCell.getItemTags().get(1));
            } else {
                viewHolder.itemTag1.setVisibility(View.GONE);
                viewHolder.itemTag2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A count of zero shows only the add button. Any other count hides the add button and shows
     * the plus/minus container with the number, so 3 gives "3". A null holder is ignored.
     */
    private void setGoodsNums(ViewHolder holder,int goodNum){
        if(null==holder)
            return;
        if(goodNum==0){
            holder.happyLifeGoodsAdd.setVisibility(View.VISIBLE);
            holder.happyLifeGoodsContainer.setVisibility(View.GONE);
        }else{
            holder.happyLifeGoodsAdd.setVisibility(View.GONE);
            holder.happyLifeGoodsContainer.setVisibility(View.VISIBLE);
            holder.happyLifeGoodsNum.setText(""+ goodNum);
        }
    }

    /**
     * Handles every click of one row and also receives that row's cart result, because it passes
     * itself to addCart as the AddCartListener.
     */
    private class HappyLifeClickListener implements View.OnClickListener, ICart.AddCartListener {

        private ViewHolder holder;
        private MartShowRow martShowRow;

        public HappyLifeClickListener() {
        }

        public void setData(ViewHolder holder, MartShowRow row) {
            this.holder = holder;
            this.martShowRow = row;
        }


        @Override
        public void onClick(View v) {
            if (holder == null) {
                return;
            }
            // The cell is read again at click time, so the click acts on the row last given to
            // setData.
            HappyLifeShow.HappyLifeRow row = (HappyLifeShow.HappyLifeRow) martShowRow;
            GoodsCell happyLifeCell = row.getItemList().get(0);

            // Add and plus both go through CartManager.addCart and differ only in the view passed
            // as the second argument: the add button or the counter container. The count is not
            // changed here; onFinish updates it.
            if (v == holder.happyLifeGoodsAdd) {
                CartManager.getInstance(v.getContext()).addCart(context, holder.happyLifeGoodsAdd, happyLifeCell.converToGoods(), this, CartManager.getInstance(context)
                        .getHomeListGoodsStateListener());
            } else if (v == holder.happyLifeGoodsPlus) {
                CartManager.getInstance(v.getContext()).addCart(context, holder.happyLifeGoodsContainer, happyLifeCell.converToGoods(), this, CartManager.getInstance(context)
                        .getHomeListGoodsStateListener());
            } else if (v == holder.happyLifeGoodsMinus) {
                // Minus is applied locally first. The count drops by one and never below zero, the
                // new total goes to setCartData with the item id as a string and the shop id, and
                // then the counter is redrawn. Going from 1 to 0 brings back the add button.
                if (happyLifeCell.getGoodsCount() > 0) {
                    happyLifeCell.setGoodsCount(happyLifeCell.getGoodsCount() - 1);
                    CartManager.getInstance(context).setCartData(happyLifeCell.getItemId() + "", happyLifeCell.getGoodsCount(),
                            happyLifeCell.getShopId(), CartManager.getInstance(context)
                                    .getHomeListGoodsStateListener());
                    setGoodsNums(holder, happyLifeCell.getGoodsCount());
                }
            } else if (v == holder.happyLifeFootContent) {
                // The footer opens the row's URL, while the two click areas open the item's own
                // URL.
                NewPageGenerator.startNewPage(context, row.getContentUrl());
            } else if (v == holder.happyLifeClickArea || v == holder.happyLifeClickArea2) {
                NewPageGenerator.startNewPage(context, happyLifeCell.getContentUrl());
            }
        }

        @Override
        public void onFinish(Goods value) {
            // Stores the count carried by the returned goods in the cell, then redraws from it.
            HappyLifeShow.HappyLifeRow row = (HappyLifeShow.HappyLifeRow) martShowRow;
            row.getItemList().get(0).setGoodsCount(value.getCurGoodsCount());
            setGoodsNums(holder, value.getCurGoodsCount());
        }

    }

    /**
     * Caches the row's views; it is filled only in getViewHolder.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        View happyLifeClickArea;
        View happyLifeClickArea2;
        // 左侧图片
        CornerImageView happyLifeGoodsPic;
        // 商品名称
        TextView happyLifeGoodsName;
        // 商品的tags标记
        LinearLayout itemTagsLayout;
        TextView itemTag1;
        TextView itemTag2;
        // 商品描述
        TextView itemDesc;
        // 商品价格，原价
        MoneyTextView happyLifeGoodsOlderPrice;
        // 商品价格，现价
        MoneyTextView happyLifeGoodsPrice;

        // 添加按钮
        TextView happyLifeGoodsAdd;
        // 加减容器
        View happyLifeGoodsContainer;
        // 加号按钮
        View happyLifeGoodsPlus;

        // 商品数量
        TextView happyLifeGoodsNum;
        // 减号按钮
        View happyLifeGoodsMinus;
        // 底部描述条目
        View happyLifeFootView;

        // 底部描述
        TextView happyLifeFootContent;

        // 直线
        View itemBottomLine;


        /**
         * Created together with the holder and pointed at a new row on each bind.
         */
        HappyLifeClickListener happyLifeClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
