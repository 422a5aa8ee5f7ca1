/*
 * Shows only the goods name in the given TextView on update; cart operations change nothing, and a
 * null TextView makes update do nothing.
 */
package com.raldavik.sjlh.common.trade.vendor;

import android.content.Context;
import android.widget.TextView;

import com.raldavik.runtime.bean.trade.Goods;

public class OnlyNameVendor extends SimpleVendor {

    private TextView mTvName;

    public OnlyNameVendor(Context context, TextView tvName) {
        super(context);
        mTvName = tvName;
    }

    @Override
    public void update(Goods goods) {
        if (mTvName != null) {
            mTvName.setText(goods.getName());
        }
    }

    @Override
    public void dealWith(Goods goods, int count, int operation) {

    }

}
