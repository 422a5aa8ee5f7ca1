/*
 * Fills a commission label with the most a user can earn on commission goods and leaves it empty
 * for other goods; dealWith does nothing.
 */
package com.garsabex.mall.trade;

import android.content.Context;
import android.widget.TextView;

import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.sjlh.common.trade.vendor.SimpleVendor;
import com.garsabex.mall.R;

/**
 * 分享赚商品
 */

public class CommissionVendor extends SimpleVendor {
    private TextView mCommissionText;

    public CommissionVendor(Context ctx, TextView commissionText) {
        super(ctx);
        this.mCommissionText = commissionText;
    }

    @Override
    public void update(Goods goods) {
        if (mCommissionText != null) {
            // Cleared first so non-commission goods end with empty text instead of a value from an
            // earlier update.
            mCommissionText.setText("");
            if (goods.isCommission()) {
                // The commission price is divided by 100.0 before formatting, so 1250 becomes 12.5
                // in the item_goods_rmb_price string.
                String earnStr = mContext.getResources().getString(R.string.item_goods_rmb_price, (float) (goods.getCommissionPrice() / 100.0));
                mCommissionText.setText("最多可赚" + earnStr);
            }
        }
    }

    @Override
    public void dealWith(Goods goods, int toCartNumUpdate, int toCartPromPrice) {

    }
}
