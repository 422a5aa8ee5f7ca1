/*
 * Binds RecyclerView rows that each show two goods side by side, with image, name, description,
 * price and an add/remove cart counter. The constructor computes one square image size and shared
 * layout params. getViewHolder inflates the layout, and getHolder looks up both slots' views and
 * attaches a dedicated click listener to each slot. bindViewHolder fills both slots from the row
 * and hands the current row to both listeners. Those listeners drive CartManager and receive its
 * add-to-cart callback to refresh the counter.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.FavoriteShow;
import com.raldavik.sjlh.app.main.model.GoodsCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.view.TradeButton;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.SLog;
import com.raldavik.widget.view.CornerImageView;
import com.raldavik.widget.view.MoneyTextView;

public class FavoriteWorkShop extends RecycleViewWorkshop {

    /**
     * Corner-icon sizing in pixels, passed to setLeftCornerImg for each goods image; width is the
     * pixel value of 36 dip and cornerHeight of 16 dip.
     */
    private int width, cornerHeight;

    /**
     * Inset in pixels for the corner icon, used for both of its margin arguments.
     */
    private int margins;

    /**
     * Created once and shared: the same LayoutParams object is set on both images of every holder
     * this workshop creates.
     */
    private RelativeLayout.LayoutParams itemGoodsViewLp;

    public FavoriteWorkShop(Context context, LayoutInflater inflater) {
        super.init(context, inflater);
        int screenWidthPixels = DisplayUtils.getScreenWidthPixels(context);
        //m,padding,image宽高相等
        int dip2px = DisplayUtils.dip2px(context, 23 * 2);
        // Half of the screen width left after the dip2px offset; for example, if dip2px returns
        // 138 on a 1080 px screen, each image is (1080 - 138) / 2 = 471 px.
        int width1 = (screenWidthPixels - dip2px) / 2;
        // Width and height are equal, so every goods image is square.
        itemGoodsViewLp = new RelativeLayout.LayoutParams(width1, width1);
        int pading = DisplayUtils.dip2px(context, 5f);
        // A 5 dip inset on left, top and right, with no bottom margin under the image.
        itemGoodsViewLp.setMargins(pading, pading, pading, 0);
        margins = DisplayUtils.dip2px(context, 5f);
        width = DisplayUtils.dip2px(context, 16 + 10 + 10);
        cornerHeight = DisplayUtils.dip2px(context, 16);
    }
    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        View inflate = inflater.inflate(R.layout.favorite_layout_lh, null);
        // Each call builds a new holder with the shared square layout params.
        return getHolder(inflate, itemGoodsViewLp);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row) {
        ViewHolder viewHolder = (ViewHolder) holder;
        FavoriteShow.FavoriteRow itemData = (FavoriteShow.FavoriteRow) row;
        // Read once for the row; when true, both slots' dividers are hidden below.
        final boolean lastInIndex = itemData.isLastIndex();
        for (int i = 0; i < 2; i++) {
            GoodsCell goodscell = itemData.getItemList().get(i);
            // Attaches the cell's tracking content to the slot's parent view through AppTraceTool.
            AppTraceTool.bindTraceData(viewHolder.favoriteGoodsParents[i], goodscell.getSpmContent());
            String imgUrl = goodscell.getImgUrl();
            ImageLoader.displayImage(viewHolder.favoriteGoodsImage[i], imgUrl);
            if (!TextUtils.isEmpty(goodscell.getItemBrand())) {
                viewHolder.favoriteGoodsBrand[i].setText(goodscell.getItemBrand());
                viewHolder.favoriteGoodsBrand[i].setVisibility(View.VISIBLE);
            } else {
                viewHolder.favoriteGoodsBrand[i].setVisibility(View.GONE);
            }
            viewHolder.favoriteGoodsBrand[i].setVisibility(View.GONE);
            viewHolder.favoriteGoodsName[i].setText(goodscell.getItemName() + goodscell.getProperty());
            viewHolder.favoriteGoodsDesc[i].setText(goodscell.getItemDesc());
            // Draws the cell's hot icon in the image's left corner, using the sizes precomputed in
            // the constructor.
            viewHolder.favoriteGoodsImage[i].setLeftCornerImg(goodscell.getItemHotIcon(), width, cornerHeight, margins,
                    margins);
            //优惠价格和原价不一致时显示优惠价格
            if (goodscell.isDiscount() && goodscell.getItemPromotionPrice() != goodscell.getItemPrice()) {
                // Discounted case: the promotion price goes in the main price view and the regular
                // price in the old-price view.
                viewHolder.favoriteGoodsPrice[i].setTextValue(resources.getString(R.string.item_goods_price,
                        goodscell.getItemPromotionPrice() / 100.0));
                viewHolder.favoriteGoodsOldPrice[i].setOriginalValue(resources.getString(R.string.item_goods_price, goodscell
                        .getItemPrice() / 100.0));
            } else {
                viewHolder.favoriteGoodsPrice[i].setTextValue(resources.getString(R.string.item_goods_price,
                        goodscell
                        .getItemPrice() / 100.0));
                // Without a differing promotion price, the old-price text is cleared, so the view
                // shows nothing even when it is visible.
                viewHolder.favoriteGoodsOldPrice[i].setOriginalValue("");
            }
            viewHolder.favoriteGoodsType[i].setVisibility(View.GONE);
            // Runs after the price text is set, because setGoodsNums decides whether the old-price
            // view is visible.
            setGoodsNums(viewHolder, i, goodscell.getGoodsCount());
            if (!lastInIndex) {
                viewHolder.dividers[i].setVisibility(View.VISIBLE);
            } else {
                viewHolder.dividers[i].setVisibility(View.GONE);
            }
        }
        // Both listeners get the current holder and row on every bind, so a recycled holder's
        // clicks act on the row it now shows.
        viewHolder.favoriteClickListener.setData(viewHolder, itemData);
        viewHolder.favoriteClickListener2.setData(viewHolder, itemData);
    }

    /**
     * Per-row holder; every array has two entries, index 0 for the left goods and index 1 for the
     * right.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        View[] favoriteGoodsParents;

        ViewGroup.LayoutParams itemGoodsViewLp;

        CornerImageView[] favoriteGoodsImage;

        TextView[] favoriteGoodsBrand;

        TextView[] favoriteGoodsName;

        TextView[] favoriteGoodsType;

        TextView[] favoriteGoodsDesc;

        MoneyTextView[] favoriteGoodsPrice;

        MoneyTextView[] favoriteGoodsOldPrice;

        TradeButton[] favoriteGoodsCountContainer;

        FavoriteClickListener favoriteClickListener;

        FavoriteClickListener2 favoriteClickListener2;

        View[] dividers;

        /**
         * Fields are filled by getHolder, not here.
         */
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the old-price view only when the slot's cart count is 0 and hides it for any positive
     * count, then hands the count to the slot's TradeButton through setAccount.
     */
    private void setGoodsNums(ViewHolder viewHolder, int i, int num) {
        if (viewHolder == null) {
            return;
        }
        if (num == 0) {
            viewHolder.favoriteGoodsOldPrice[i].setVisibility(View.VISIBLE);
        } else {
            viewHolder.favoriteGoodsOldPrice[i].setVisibility(View.GONE);
        }
        viewHolder.favoriteGoodsCountContainer[i].setAccount(num);
    }

    /**
     * Allocates two-entry arrays and fills slot 0 from the unsuffixed view ids and slot 1 from the
     * ids ending in 2. FavoriteClickListener is attached to slot 0's image, plus and minus views,
     * and FavoriteClickListener2 to slot 1's.
     */
    private ViewHolder getHolder(View convertView, ViewGroup.LayoutParams itemGoodsViewLp) {
        ViewHolder viewHolder = new ViewHolder(convertView);
        viewHolder.itemGoodsViewLp = itemGoodsViewLp;
        viewHolder.favoriteGoodsParents = new View[2];
        viewHolder.favoriteGoodsImage = new CornerImageView[2];
        viewHolder.favoriteGoodsBrand = new TextView[2];
        viewHolder.favoriteGoodsName = new TextView[2];
        viewHolder.favoriteGoodsType = new TextView[2];
        viewHolder.favoriteGoodsDesc = new TextView[2];
        viewHolder.favoriteGoodsPrice = new MoneyTextView[2];
        viewHolder.favoriteGoodsOldPrice = new MoneyTextView[2];
        viewHolder.favoriteGoodsCountContainer = new TradeButton[2];
        viewHolder.favoriteClickListener = new FavoriteClickListener();
        viewHolder.favoriteClickListener2 = new FavoriteClickListener2();
        viewHolder.dividers = new View[2];

        //findviewbyid
        viewHolder.favoriteGoodsParents[0] = convertView.findViewById(R.id.favorite_goods_name_parent1);
        viewHolder.favoriteGoodsImage[0] = (CornerImageView) convertView.findViewById(R.id.favorite_goods_image);
        // Applies the shared square params built in the constructor.
        viewHolder.favoriteGoodsImage[0].setLayoutParams(itemGoodsViewLp);
        viewHolder.favoriteGoodsBrand[0] = (TextView) convertView.findViewById(R.id.favorite_goods_brand);
        viewHolder.favoriteGoodsName[0] = (TextView) convertView.findViewById(R.id.favorite_goods_name);
        viewHolder.favoriteGoodsType[0] = (TextView) convertView.findViewById(R.id.favorite_goods_type);
        viewHolder.favoriteGoodsDesc[0] = (TextView) convertView.findViewById(R.id.favorite_goods_desc);
        viewHolder.favoriteGoodsPrice[0] = (MoneyTextView) convertView.findViewById(R.id.favorite_goods_price);
        viewHolder.favoriteGoodsOldPrice[0] = (MoneyTextView) convertView.findViewById(R.id.favorite_goods_old_price);
        viewHolder.favoriteGoodsCountContainer[0] = (TradeButton) convertView.findViewById(R.id.favorite_goods_count_container);
        viewHolder.favoriteGoodsCountContainer[0].getMinusView().setOnClickListener(viewHolder.favoriteClickListener);
        viewHolder.favoriteGoodsCountContainer[0].getPlusView().setOnClickListener(viewHolder
                .favoriteClickListener);
        viewHolder.favoriteGoodsImage[0].setOnClickListener(viewHolder.favoriteClickListener);
        viewHolder.dividers[0] = convertView.findViewById(R.id.divider_left);

        // Slot 1 mirrors slot 0, with its own ids and its own listener.
        viewHolder.favoriteGoodsParents[1] = convertView.findViewById(R.id.favorite_goods_name_parent2);
        viewHolder.favoriteGoodsImage[1] = (CornerImageView) convertView.findViewById(R.id.favorite_goods_image2);
        viewHolder.favoriteGoodsImage[1].setLayoutParams(itemGoodsViewLp);
        viewHolder.favoriteGoodsBrand[1] = (TextView) convertView.findViewById(R.id.favorite_goods_brand2);
        viewHolder.favoriteGoodsName[1] = (TextView) convertView.findViewById(R.id.favorite_goods_name2);
        viewHolder.favoriteGoodsType[1] = (TextView) convertView.findViewById(R.id.favorite_goods_type2);
        viewHolder.favoriteGoodsDesc[1] = (TextView) convertView.findViewById(R.id.favorite_goods_desc2);
        viewHolder.favoriteGoodsPrice[1] = (MoneyTextView) convertView.findViewById(R.id.favorite_goods_price2);
        viewHolder.favoriteGoodsOldPrice[1] = (MoneyTextView) convertView.findViewById(R.id.favorite_goods_old_price2);
        viewHolder.favoriteGoodsCountContainer[1] = (TradeButton) convertView.findViewById(R.id.favorite_goods_count_container2);
        viewHolder.favoriteGoodsCountContainer[1].getMinusView().setOnClickListener(viewHolder.favoriteClickListener2);
        viewHolder.favoriteGoodsCountContainer[1].getPlusView().setOnClickListener(viewHolder
                .favoriteClickListener2);
        viewHolder.favoriteGoodsImage[1].setOnClickListener(viewHolder.favoriteClickListener2);
        viewHolder.dividers[1] = convertView.findViewById(R.id.divider_right);

        return viewHolder;
    }

    /**
     * Handles clicks for slot 0 and acts as the add-to-cart callback for it. It relies on setData
     * from bindViewHolder and returns early while no holder has been set.
     */
    private class FavoriteClickListener implements View.OnClickListener, ICart.AddCartListener {

        ViewHolder viewHolder;

        FavoriteShow.FavoriteRow favoriteRow;

        public void setData(ViewHolder viewHolder, FavoriteShow.FavoriteRow favoriteRow) {
            this.viewHolder = viewHolder;
            this.favoriteRow = favoriteRow;
        }

        @Override
        public void onClick(View view) {

            if (viewHolder == null) {
                return;
            }

            // Identifies the tapped view by reference against slot 0's image, plus and minus
            // views.
            if (view == viewHolder.favoriteGoodsImage[0]) {
                // Tapping the image opens the first goods' content URL through NewPageGenerator.
                NewPageGenerator.startNewPage(context, favoriteRow.getItemList().get(0).getContentUrl());
            } else if (view == viewHolder.favoriteGoodsCountContainer[0].getPlusView()) {
                // When the minus view is gone, the plus view itself is passed to addCart;
                // otherwise the whole counter container is passed.
                if (viewHolder.favoriteGoodsCountContainer[0].getMinusView().getVisibility() == View.GONE) {
                    // Passing this as the listener makes CartManager call onFinish below after the
                    // add.
                    CartManager.getInstance(view.getContext()).addCart(FavoriteWorkShop.this.context, viewHolder
                            .favoriteGoodsCountContainer[0].getPlusView(), favoriteRow.getItemList().get(0)
                            .converToGoods
                            (), this, CartManager.getInstance(context).getHomeListGoodsStateListener());
                } else {
                    CartManager.getInstance(view.getContext()).addCart(FavoriteWorkShop.this.context, viewHolder
                            .favoriteGoodsCountContainer[0], favoriteRow.getItemList().get(0)
                            .converToGoods(), this,
                            CartManager.getInstance(context).getHomeListGoodsStateListener());
                }
            } else if (view == viewHolder.favoriteGoodsCountContainer[0].getMinusView()) {
                // Decrements only a positive count, so the stored count never drops below zero.
                // The model is updated first, then the new count is pushed to the cart by item id
                // and shop id, then the counter is redrawn.
                if (favoriteRow.getItemList().get(0).getGoodsCount() > 0) {

                    favoriteRow.getItemList().get(0).setGoodsCount(favoriteRow.getItemList().get(0).getGoodsCount() -
                            1);
                    CartManager.getInstance(context).setCartData(favoriteRow.getItemList().get(0).getItemId() + "",
                            favoriteRow
                                    .getItemList().get(0).getGoodsCount(), favoriteRow.getItemList().get(0)
                            .getShopId(), CartManager.getInstance(context).getHomeListGoodsStateListener());
                    setGoodsNums(viewHolder, 0, favoriteRow.getItemList().get(0).getGoodsCount());
                }
            }
        }

        /**
         * Callback from addCart. It redraws slot 0's counter from the returned goods' current
         * count and starts the cart animation from the plus view; the cell's stored count is not
         * changed here.
         */
        @Override
        public void onFinish(Goods goods) {
            setGoodsNums(viewHolder, 0, goods.getCurGoodsCount());
            CartManager.getInstance(context).startGoodsToCartAnim(goods, viewHolder.favoriteGoodsCountContainer[0]
                    .getPlusView());
        }
    }

    /**
     * Same behaviour as FavoriteClickListener but bound to slot 1 and item index 1, so any change
     * to one listener has to be mirrored in the other.
     */
    private class FavoriteClickListener2 implements View.OnClickListener, ICart.AddCartListener {

        ViewHolder viewHolder;

        FavoriteShow.FavoriteRow favoriteRow;

        public void setData(ViewHolder viewHolder, FavoriteShow.FavoriteRow favoriteRow) {
            this.viewHolder = viewHolder;
            this.favoriteRow = favoriteRow;
        }

        @Override
        public void onClick(View view) {

            if (viewHolder == null) {
                return;
            }

            // Matches the tapped view against slot 1's image, plus and minus views by reference.
            if (view == viewHolder.favoriteGoodsImage[1]) {
                NewPageGenerator.startNewPage(context, favoriteRow.getItemList().get(1).getContentUrl());
            } else if (view == viewHolder.favoriteGoodsCountContainer[1].getPlusView()) {
                // As in slot 0, the anchor passed to addCart is the plus view while the minus view
                // is gone and the full container otherwise.
                if (viewHolder.favoriteGoodsCountContainer[1].getMinusView().getVisibility() == View.GONE) {
                    CartManager.getInstance(view.getContext()).addCart(FavoriteWorkShop.this.context, viewHolder
                            .favoriteGoodsCountContainer[1].getPlusView(), favoriteRow.getItemList().get(1)
                            .converToGoods
                                    (), this, CartManager.getInstance(context).getHomeListGoodsStateListener());
                } else {
                    CartManager.getInstance(view.getContext()).addCart(FavoriteWorkShop.this.context, viewHolder
                            .favoriteGoodsCountContainer[1], favoriteRow.getItemList().get(1).converToGoods(), this,
                            CartManager.getInstance(context).getHomeListGoodsStateListener());
                }
            } else if (view == viewHolder.favoriteGoodsCountContainer[1].getMinusView()) {
                // The count is decremented only while it is above zero, then synced to CartManager
                // and redrawn in slot 1.
                if (favoriteRow.getItemList().get(1).getGoodsCount() > 0) {
                    favoriteRow.getItemList().get(1).setGoodsCount(favoriteRow.getItemList().get(1).getGoodsCount() -
                            1);
                    CartManager.getInstance(context).setCartData(favoriteRow.getItemList().get(1).getItemId() + "",
                            favoriteRow.getItemList().get(1).getGoodsCount(), favoriteRow.getItemList().get(1)
                                    .getShopId(), CartManager.getInstance(context).getHomeListGoodsStateListener());
                    setGoodsNums(viewHolder, 1, favoriteRow.getItemList().get(1).getGoodsCount());
                }
            }
        }

        @Override
        public void onFinish(Goods goods) {
            // Logs the added goods' name and new count before the counter is refreshed.
            SLog.d("nyb", "onFinish:" + goods.getName() + ",数量:" + goods.getCurGoodsCount());
            // Refreshes only the view from the callback's goods count; the row's stored count for
            // slot 1 is left as it was.
            setGoodsNums(viewHolder, 1, goods.getCurGoodsCount());
            CartManager.getInstance(context).startGoodsToCartAnim(goods, viewHolder.favoriteGoodsCountContainer[1]
                    .getPlusView());
        }
    }
}
