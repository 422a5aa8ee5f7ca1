/*
 * Binds one goods item to a TradeButton and a CornerImageView, and passes quantity changes on to
 * the registered IVendor instances. update(goods) sets button visibility from stock, the count,
 * the image with its corner mark and a click-to-detail listener, then forwards the goods to each
 * vendor. A minus click lowers mGoods' count, sends it to the ITmpCart module and calls dealWith.
 * A plus click asks ITmpCart.addCart to add the goods, and only its onFinish callback calls
 * dealWith. dealWith runs every vendor before it writes the count to the button.
 */
package com.raldavik.sjlh.common.trade;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.raldavik.runtime.ICart;
import com.raldavik.runtime.ITmpCart;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.trade.vendor.SimpleVendor;
import com.raldavik.sjlh.common.view.TradeButton;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.CornerImageView;

import java.util.ArrayList;
import java.util.List;

public class BasicDealer extends SimpleVendor implements IDealer{
    protected TradeButton mBtTrade;
    private List<IVendor> mVendors;
    protected MinusListener minusListener;
    protected PlusListener mPlusListener;
    protected Goods mGoods;
    protected CornerImageView mGoodsImg;
    private ICart.GoodsStateListener mGoodsStateListener;
    private int mSaleNum;
    /**
     * When true, checkStock leaves the button's visibility as it is, so goods with no stock keep
     * the button's current state.
     */
    boolean isKeepShowAddButton = false;
    protected Context mContext;
    int cornerWidth;
    int cornerHeight;
    public BasicDealer(Context context, Goods goods, TradeButton btTrade,final CornerImageView goodsImg){
        super(context);
        mGoods = goods;
        mBtTrade = btTrade;
        mContext = context;
        mVendors = new ArrayList<>();
        mGoodsImg = goodsImg;
        // Corner mark size passed to setLeftCornerImg, 36 by 16 dp converted to pixels.
        cornerWidth = DisplayUtils.dip2px(context, 36);
        cornerHeight = DisplayUtils.dip2px(context, 16);
        init();
    }

    private void init(){
        // With no TradeButton, no click listeners are attached and both listener fields stay null.
        if(mBtTrade != null){
            mPlusListener = new PlusListener();
            minusListener = new MinusListener();
            mBtTrade.getPlusView().setOnClickListener(mPlusListener);
            mBtTrade.getMinusView().setOnClickListener(minusListener);
        }
    }

    @Override
    public void addVendor(IVendor vendor) {
        mVendors.add(vendor);
    }

    @Override
    public void dealWith(Goods goods, int count, int operation) {
        // Vendors run in the order they were added, then the button shows the new count.
        for(IVendor vendor: mVendors){
            vendor.dealWith(goods, count, operation);
        }
        mBtTrade.setAccount(count);
    }

    @Override
    public void update(final Goods goods) {
        if(goods == null){
            return;
        }
        mGoods = goods;
        checkStock(goods);
        mBtTrade.setAccount(goods.getCurGoodsCount());
        mBtTrade.setTag(goods.getId());
        downloadImage(goods);
        // Each update sets a new listener on the image that captures this goods item's content
        // URL.
        mGoodsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starGoodsDetailPage(goods.getContentUrl());
            }
        });
        for(IVendor vendor: mVendors){
            vendor.update(goods);
        }
    }
    /**
     * 刷新显示图片
     */
    public void update() {
        if(mGoods != null) {
            update(mGoods);
        }
    }

    /**
     * A URL containing "http" opens as it is; any other is appended to the configured "detail"
     * URL, so "123" opens that base followed by "123".
     */
    protected void starGoodsDetailPage(String contentUrl){
        if(TextUtils.isEmpty(contentUrl))
            return ;
        if (contentUrl != null && contentUrl.contains("http")) {
            NewPageGenerator.startNewPage(mContext, contentUrl);
        } else {
            NewPageGenerator.startNewPage(mContext, UrlProvider.getConfigUrl("detail") + contentUrl);
        }
    }

    private void checkStock(Goods goods){
        if(!isKeepShowAddButton){
            // A quantity of zero or below hides the button with GONE, which also frees its layout
            // space.
            if(goods.getQuantity() > 0){
                mBtTrade.setVisibility(View.VISIBLE);
            } else {
                mBtTrade.setVisibility(View.GONE);
            }
        }
    }

    private void downloadImage(Goods goods){
        mGoodsImg.setTag(goods.getId());
        ImageLoader.displayImage(mGoodsImg, goods.getImgUrl());
        // When the goods has no corner mark, an empty string is passed rather than null.
        String markImgUrl = "";

        if(!TextUtils.isEmpty(goods.getCornerMarkImgUrl()))
            markImgUrl = goods.getCornerMarkImgUrl();

        mGoodsImg.setLeftCornerImg(markImgUrl, cornerWidth, cornerHeight, 0, 0);
    }

    public void setGoodsStateLisener(ICart.GoodsStateListener goodsStateListener) {
        this.mGoodsStateListener = goodsStateListener;
    }

    public void setKeepShowAddButton(boolean keepShowAddButton) {
        isKeepShowAddButton = keepShowAddButton;
    }
    protected class MinusListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The count is lowered on mGoods itself, for example 1 becomes 0. The new count is
            // then sent to ITmpCart and to every vendor with OPERATION_SUB.
            mGoods.setCurGoodsCount(mGoods.getCurGoodsCount() - 1);
            ModuleManager.getModule(ITmpCart.class).setCartData(mContext, String.valueOf(mGoods.getId()),
                    mGoods.getCurGoodsCount(), mGoods.getShopId(), mGoodsStateListener);
            dealWith(mGoods, mGoods.getCurGoodsCount(), IVendor.OPERATION_SUB);
        }
    }

    /**
     * A click only asks ITmpCart to add, with this object as the callback, so vendors get
     * OPERATION_ADD from onFinish and not from the click.
     */
    public class PlusListener implements View.OnClickListener, ICart.AddCartListener{

        protected PlusListener() {
        }

        @Override
        public void onClick(View v) {
            addToCart();
        }

        /**
         * 购物车添加完毕后的回调
         *
         * @param goods
         */
        @Override
        public void onFinish(Goods goods) {
            // Reads the count from the dealer's mGoods rather than from the goods argument.
            mBtTrade.setAccount(mGoods.getCurGoodsCount());
            dealWith(mGoods, mGoods.getCurGoodsCount(), IVendor.OPERATION_ADD);
        }

        public void addToCart(){
            // The state listener from setGoodsStateLisener is passed as it is and is null if that
            // was never called.
            ModuleManager.getModule(ITmpCart.class).addCart(mContext, mBtTrade.getPlusView(), mGoods, this, mGoodsStateListener);
        }
    }
}
