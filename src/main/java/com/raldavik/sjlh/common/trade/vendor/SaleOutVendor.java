/*
 * Marks goods with no remaining quantity as sold out: it shows a sold-out image over the goods
 * picture and dims the picture.
 */
package com.raldavik.sjlh.common.trade.vendor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.sjlh.common.R;

public class SaleOutVendor extends SimpleVendor{

    private ImageView mSaleOutImg, ivGoods;
    private Drawable mSoldOut;

    public SaleOutVendor(Context context, ImageView goodsImg, ImageView saleOutImg) {
        super(context);
        mSaleOutImg = saleOutImg;
        ivGoods = goodsImg;
        mSoldOut = context.getResources().getDrawable(R.drawable.ic_sold_out);
    }

    @Override
    public void update(Goods goods) {
        checkSaleOutToShow(goods);
    }

    /**
     * A quantity above 0 hides the badge and restores full opacity; 0 or below shows the sold-out
     * drawable loaded in the constructor and sets the goods image alpha to 0.8. Both image views
     * must be non-null.
     */
    private void checkSaleOutToShow(Goods goods) {
        if (goods.getQuantity() > 0){
            mSaleOutImg.setVisibility(View.GONE);
            ivGoods.setAlpha(1f);
        } else {
            mSaleOutImg.setVisibility(View.VISIBLE);
            mSaleOutImg.setImageDrawable(mSoldOut);
            ivGoods.setAlpha(0.8f);
        }
    }

    @Override
    public void dealWith(Goods goods, int count, int operation) {

    }
}
