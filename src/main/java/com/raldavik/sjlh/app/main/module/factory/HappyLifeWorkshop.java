/*
 * Shows a single-product row with cart controls for a list adapter: getView inflates and tags a
 * holder once per view, then binds the first goods cell of a HappyLifeRow, which covers its image
 * with a hot-icon corner, brand and name, selling point, price pair, optional footer text and cart
 * quantity. One HappyLifeClickListener per view is attached to six views and tells them apart by
 * identity; it adds to the cart through CartManager and receives the new count in onFinish,
 * decrements locally for the minus button, or opens the row's or the goods' content URL.
 * setGoodsNums switches between the add button and the quantity controls.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldavik.runtime.ICart;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.GoodsCell;
import com.raldavik.sjlh.app.main.model.HappyLifeShow;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.CornerImageView;
import com.raldavik.widget.view.MoneyTextView;

public class HappyLifeWorkshop extends AbstractViewWorkshop {
    /**
     * Pixel sizes for the hot-icon corner image, converted once from 5, 36 and 16 dp in the
     * constructor.
     */
    private int margins;
    private int width;
    private int cornerHeight;

    private static class ViewHolder {
        View happyLifeClickArea;
        View happyLifeClickArea2;

        CornerImageView happyLifeGoodsPic;
        TextView happyLifeGoodsName;
        TextView happyLifeGoodsSell;
        MoneyTextView happyLifeGoodsOlderPrice;
        MoneyTextView happyLifeGoodsPrice;

        TextView happyLifeGoodsAdd;

        View happyLifeGoodsContainer;
        View happyLifeGoodsPlus;
        TextView happyLifeGoodsNum;
        View happyLifeGoodsMinus;

        View happyLifeFootView;
        TextView happyLifeFootContent;


        HappyLifeClickListener happyLifeClickListener;

    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        // Always the same, whatever the row, unlike workshops that take the type from the row.
        return MartShowFactory.VIEW_TYPE_HAPPY_LIFE;
    }

    public HappyLifeWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        margins = DisplayUtils.dip2px(context, 5);
        width = DisplayUtils.dip2px(context, 36);
        cornerHeight = DisplayUtils.dip2px(context, 16);
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        ViewHolder viewHolder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.happy_life_layout, null);
            viewHolder = new ViewHolder();
            // Each inflated view gets its own listener; it is told the current row and holder on
            // every bind, not here.
            viewHolder.happyLifeClickListener = new HappyLifeClickListener();
            viewHolder.happyLifeClickArea = convertView.findViewById(R.id.happy_life_click_area);
            viewHolder.happyLifeClickArea2 = convertView.findViewById(R.id.happy_life_click_area2);

            viewHolder.happyLifeGoodsPic = (CornerImageView) convertView.findViewById(R.id.happy_life_goods_pic);
            viewHolder.happyLifeGoodsName = (TextView) convertView.findViewById(R.id.happy_life_goods_name);
            viewHolder.happyLifeGoodsSell = (TextView) convertView.findViewById(R.id.happy_life_goods_sell);
            viewHolder.happyLifeGoodsOlderPrice = (MoneyTextView) convertView.findViewById(R.id.happy_life_goods_older_price);
            viewHolder.happyLifeGoodsPrice = (MoneyTextView) convertView.findViewById(R.id.happy_life_goods_price);
            viewHolder.happyLifeGoodsAdd = (TextView) convertView.findViewById(R.id.happy_life_goods_add);
            viewHolder.happyLifeGoodsContainer = convertView.findViewById(R.id.happy_life_goods_container);
            viewHolder.happyLifeGoodsPlus = convertView.findViewById(R.id.happy_life_goods_plus);
            viewHolder.happyLifeGoodsNum = (TextView) convertView.findViewById(R.id.happy_life_goods_num);
            viewHolder.happyLifeGoodsMinus = convertView.findViewById(R.id.happy_life_goods_minus);
            viewHolder.happyLifeFootView = convertView.findViewById(R.id.happy_life_footView);
            viewHolder.happyLifeFootContent = (TextView) convertView.findViewById(R.id.happy_life_foot_content);

            viewHolder.happyLifeGoodsAdd.setOnClickListener(viewHolder.happyLifeClickListener);
            viewHolder.happyLifeGoodsPlus.setOnClickListener(viewHolder.happyLifeClickListener);
            viewHolder.happyLifeGoodsMinus.setOnClickListener(viewHolder.happyLifeClickListener);
            viewHolder.happyLifeFootContent.setOnClickListener(viewHolder.happyLifeClickListener);
            viewHolder.happyLifeClickArea.setOnClickListener(viewHolder.happyLifeClickListener);
            viewHolder.happyLifeClickArea2.setOnClickListener(viewHolder.happyLifeClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The cast requires a HappyLifeRow; the null check covers only a null row, which leaves
        // the view unbound.
        HappyLifeShow.HappyLifeRow happyLifeRow = (HappyLifeShow.HappyLifeRow) martShowRow;
        if (happyLifeRow != null) {
            // Returning here comes before setData, so the listener is only ever given rows with at
            // least one item, which onClick relies on when it reads item 0.
            if (happyLifeRow.getItemList() == null || happyLifeRow.getItemList().size() < 1) {
                return convertView;
            }

            // Only the first item is shown, however many the list holds.
            GoodsCell goodsCell = happyLifeRow.getItemList().get(0);

            //设置商品图片
            String imgUrl = goodsCell.getImgUrl();
            ImageLoader.displayImage(viewHolder.happyLifeGoodsPic, imgUrl);
            //设置热销标记
            String hotIcon = goodsCell.getItemHotIcon();
            viewHolder.happyLifeGoodsPic.setLeftCornerImg(hotIcon, width, cornerHeight, margins, margins);
            //商品名
            viewHolder.happyLifeGoodsName.setText(goodsCell.getItemBrand() + " " + goodsCell.getItemName());
            //卖点
            viewHolder.happyLifeGoodsSell.setText(goodsCell.getProperty());

            // The footer appears only for non-empty bottom text; otherwise a reused view is
            // switched back to GONE.
            if (TextUtils.isEmpty(happyLifeRow.getBottomText())) {
                viewHolder.happyLifeFootView.setVisibility(View.GONE);
            } else {
                viewHolder.happyLifeFootView.setVisibility(View.VISIBLE);
                viewHolder.happyLifeFootContent.setText(happyLifeRow.getBottomText());
            }

            //显示价格
            if (goodsCell.isDiscount() && goodsCell.getItemPromotionPrice() != goodsCell.getItemPrice()) {
                viewHolder.happyLifeGoodsPrice.setTextValue(resources.getString(R.string.happy_life_goods_price,
                        (double) goodsCell.getItemPromotionPrice() / 100.0));
                viewHolder.happyLifeGoodsOlderPrice.setOriginalValue(resources.getString(R.string.item_goods_price,
                        (double) goodsCell.getItemPrice() / 100.0));
            } else {
                viewHolder.happyLifeGoodsPrice.setTextValue(resources.getString(R.string.happy_life_goods_price,
                        (double) goodsCell.getItemPrice() / 100.0));
                viewHolder.happyLifeGoodsOlderPrice.setOriginalValue("");
            }
            // The holder is reused across rows, so the listener's row and holder are refreshed on
            // each bind before the count is shown.
            viewHolder.happyLifeClickListener.setData(viewHolder, martShowRow);
            setGoodsNums(viewHolder, goodsCell.getGoodsCount());
        }

        return convertView;
    }

    /**
     * Zero shows only the add button; any other count hides it and shows the quantity controls
     * with the count as text, for example 3 as 3.
     */
    private void setGoodsNums(ViewHolder viewHolder, int count) {
        if (viewHolder == null) {
            return;
        }
        if (count == 0) {
            viewHolder.happyLifeGoodsAdd.setVisibility(View.VISIBLE);
            viewHolder.happyLifeGoodsContainer.setVisibility(View.GONE);
        } else {
            viewHolder.happyLifeGoodsAdd.setVisibility(View.GONE);
            viewHolder.happyLifeGoodsContainer.setVisibility(View.VISIBLE);
            viewHolder.happyLifeGoodsNum.setText(count + "");
        }
    }

    /**
     * Non-static so clicks can use the workshop's context and setGoodsNums; passed to addCart as
     * the AddCartListener whose onFinish reports the result.
     */
    private class HappyLifeClickListener implements View.OnClickListener, ICart.AddCartListener {

        private MartShowRow martShowRow;
        private ViewHolder holder;

        public HappyLifeClickListener() {

        }

        public void setData(ViewHolder viewHolder, MartShowRow martShowRow) {
            this.holder = viewHolder;
            this.martShowRow = martShowRow;
        }

        @Override
        public void onClick(View v) {
            // holder stays null until getView first calls setData.
            if (holder == null) {
                return;
            }
            final HappyLifeShow.HappyLifeRow happyLifeRow =
                    (HappyLifeShow.HappyLifeRow) martShowRow;
            GoodsCell goodsCell = happyLifeRow.getItemList().get(0);
            final Goods goods = goodsCell.converToGoods();
            // Add and plus both call addCart with the same goods and listeners; they differ only
            // in the view passed, the add button or the quantity container.
            if (v == holder.happyLifeGoodsAdd) {
                CartManager.getInstance(v.getContext()).addCart(context, holder.happyLifeGoodsAdd, goods, this, CartManager.getInstance(context).getHomeListGoodsStateListener());
            } else if (v == holder.happyLifeGoodsPlus) {
                CartManager.getInstance(v.getContext()).addCart(context, holder.happyLifeGoodsContainer, goods, this, CartManager.getInstance(context).getHomeListGoodsStateListener());
            } else if (v == holder.happyLifeGoodsMinus) {
                // Minus does nothing at zero; otherwise the cell's count drops by one, the new
                // count is sent to CartManager with the item id as a string and the shop id, and
                // the controls refresh, so going from 1 to 0 brings back the add button.
                if (goodsCell.getGoodsCount() > 0) {
                    goodsCell.setGoodsCount(goodsCell.getGoodsCount() - 1);
                    CartManager.getInstance(context).setCartData(goodsCell.getItemId() + "", goodsCell.getGoodsCount(), goodsCell.getShopId(), CartManager.getInstance(context).getHomeListGoodsStateListener());
                    setGoodsNums(holder, goodsCell.getGoodsCount());
                }
            } else if (v == holder.happyLifeFootContent) {
                // The footer opens the row's content URL, while both click areas open the goods
                // cell's own URL.
                NewPageGenerator.startNewPage(context, happyLifeRow.getContentUrl());
            } else if (v == holder.happyLifeClickArea || v == holder.happyLifeClickArea2) {
                NewPageGenerator.startNewPage(context, goodsCell.getContentUrl());
            }
        }

        /**
         * After an add, the count shown comes from the returned Goods, not from the goods cell.
         */
        @Override
        public void onFinish(Goods goods) {
            setGoodsNums(holder, goods.getCurGoodsCount());
        }

    }
}
