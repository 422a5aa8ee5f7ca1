/*
 * Shopping cart contract in which every call is scoped by an int cart type. Items are addressed by
 * tId and skuId, with an amount for additions and updates. syncShoppingCart refreshes a cart for a
 * store, and CartItemListener instances registered per cart type hear count changes. The nested
 * interfaces define callbacks for add, goods state, observer and sync results.
 */
package com.raldavik.runtime;

import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.bean.trade.GoodsInfo;

import java.util.Map;

public interface ICart {
    void updateCartItem(int cartType, long tId, String skuId, int amount);

    void addCartItem(int cartType, long tId, String skuId, int amount);

    void deleteCartItem(int cartType, long tId, String skuId);

    void syncShoppingCart(int cartType, long storeId);

    void registerCartListener(int cartType, CartItemListener cartListener);

    void unregisterCartListener(int cartType, CartItemListener cartListener);

    interface AddCartListener {
        void onFinish(Goods goods);
    }

    interface CartItemListener {
        void onItemCountChanged(int amount);
    }

    interface GoodsStateListener {
        void goodsStateChanged(Map<String, GoodsInfo> goodsInfos);
    }

    // 监听购物车商品状态变化
    interface CartObserver {

        String getParentType();

        void update(int periphery);
    }

    interface SyncListener {
        void onFinishSync(boolean updated);
    }
}
