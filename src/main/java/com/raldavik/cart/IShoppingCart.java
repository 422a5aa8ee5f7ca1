/*
 * Contract for a single shopping cart, identified by getCartType. Item operations take a store id
 * and an item id.
 */
package com.raldavik.cart;

import com.raldavik.runtime.ICart;

public interface IShoppingCart {
    /**
     * CartModule stores each cart under the code its getCartType returns.
     */
    int TYPE_CART_SCAN_BUY = 0;
    int TYPE_CART_DELIVERY = 1;
    int TYPE_SCAN_BUY_RETRY_SETTLE = 2;
    /**
     * get cart type
     *
     * @return cart type
     */
    int getCartType();

    void syncShoppingCart(long storeId);

    void addCartItem(long storeId, String itemId, int amount);


    void updateCartItem(long storeId, String itemId, int amount);

    void deleteCartItem(long storeId, String itemId);

    void clearCart(long storeId);

    void registerCartListener(ICart.CartItemListener listener);

    void unregisterCartListener(ICart.CartItemListener listener);
}
