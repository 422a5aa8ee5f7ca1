/*
 * A view-model cart, constructed with the Application and built on GeneralViewModel, that answers
 * getCartType with TYPE_CART_DELIVERY so IShoppingCart callers can tell it apart from other cart
 * types; it keeps no cart state of its own, holding no fields and storing nothing the other
 * methods receive.
 */
package com.raldavik.cart.delivery;

import android.app.Application;
import android.support.annotation.NonNull;

import com.raldavik.cart.IShoppingCart;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.runtime.ICart;

/**
 * View-model cart that reports itself as TYPE_CART_DELIVERY through IShoppingCart, bound to the
 * Application passed in.
 */
public class DeliveryCart extends GeneralViewModel implements IShoppingCart {

    public DeliveryCart(@NonNull Application application) {
        super(application);
    }

    @Override
    public int getCartType() {
        return TYPE_CART_DELIVERY;
    }

    @Override
    public void syncShoppingCart(long shopId) {
    }

    @Override
    public void clearCart(long shopId) {

    }

    @Override
    public void addCartItem(long shopId, String itemId, int count) {

    }

    @Override
    public void updateCartItem(long shopId, String itemId, int count) {

    }

    @Override
    public void deleteCartItem(long shopId, String itemId) {

    }

    @Override
    public void registerCartListener(ICart.CartItemListener listener) {

    }

    @Override
    public void unregisterCartListener(ICart.CartItemListener listener) {

    }
}
