/*
 * Ignores display updates; on an add operation it asks the ITmpCart module to animate the goods
 * toward the cart, starting from the anchor view given at construction.
 */
package com.raldavik.sjlh.common.trade.vendor;

import android.content.Context;
import android.view.View;

import com.raldavik.runtime.ITmpCart;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.sjlh.common.trade.IVendor;

public class AnimToCarVendor extends SimpleVendor {

    private View vAnchor;

    /**
     * The anchor is kept and used as the start view of every add animation.
     */
    public AnimToCarVendor(Context context, View anchor) {
        super(context);
        this.vAnchor = anchor;
    }

    @Override
    public void update(Goods goods) {
        // do nothing
    }

    /**
     * Only OPERATION_ADD starts the fly-to-cart animation from vAnchor. Other operations are ignored.
     */
    @Override
    public void dealWith(Goods goods, int count, int operation) {
        if (operation == IVendor.OPERATION_ADD) {
            ModuleManager.getModule(ITmpCart.class).startGoodsToCartAnim(mContext, goods, vAnchor);
        }
    }

}
