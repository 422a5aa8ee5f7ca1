/*
 * Contract for a cart module. Goods listeners and cart observers are registered and unregistered
 * per Context in matching pairs. Goods are added with a success callback and a failure callback.
 * Cart contents are read back as a map of GoodsInfo keyed by string. setCurrentAnimation pairs
 * with removeAnimation on the same Activity, and all listener types come from ICart.
 */
package com.raldavik.runtime;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.bean.trade.GoodsInfo;

import java.util.Map;

public interface ITmpCart {
    void addCart(Context context, View v, Goods goods, ICart.AddCartListener successListener, ICart.GoodsStateListener failListener);
    void registerGoodsListener(Context context, ICart.GoodsStateListener listener);
    void unRegisterGoodsListener(Context context, ICart.GoodsStateListener listener);
    void updateGoodsState(Context context);
    void registerCartObserver(Context context, ICart.CartObserver listener);
    void unregisterCartObserver(Context context, ICart.CartObserver listener);



    void updateCartShow(Context context);
    void startGoodsToCartAnim(Context context, Goods goods, View imageView);

    Map<String, GoodsInfo> getCartData(Context context);
    void setCartData(Context context, String shopGoods, int quantity, long stock, ICart.GoodsStateListener goodsStateListener);


    Object setCurrentAnimation(Activity bizActivity);
    void removeAnimation(Activity bizActivity);// 移除之前设置的animation
}
