/*
 * Holds one IShoppingCart per cart type and sends each ICart call to the cart whose type matches.
 * onCreate builds the map, so it must run before any other method. Calls for a type with no
 * registered cart are quietly ignored.
 */
package com.raldavik.cart;

import android.app.Application;

import com.raldavik.cart.delivery.DeliveryCart;
import com.raldavik.cart.scanbuy.ScanBuyCart;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.IModule;

import java.util.HashMap;
import java.util.Map;

public class CartModule extends IModule implements ICart {
    private Map<Integer, IShoppingCart> mShoppingCarts;

    @Override
    public void onCreate() {
        // Carts are keyed by whatever their own getCartType returns. If both returned the same
        // value, the scan-buy cart is put last and would replace the delivery cart.
        mShoppingCarts = new HashMap<>();
        // This relies on mContext being set before onCreate runs. Both carts share the application
        // context, not mContext itself.
        Application application = (Application) mContext.getApplicationContext();
        IShoppingCart scanBuyCart = new ScanBuyCart(application);
        IShoppingCart deliveryCart = new DeliveryCart(application);
        mShoppingCarts.put(deliveryCart.getCartType(), deliveryCart);
        mShoppingCarts.put(scanBuyCart.getCartType(), scanBuyCart);
    }


    @Override
    protected void appLaunch() {

    }

    @Override
    protected void enterForeground() {

    }

    @Override
    protected void enterBackground() {

    }

    @Override
    public String getName() {
        // The name returned is the ICart interface's fully qualified name, not this class's name.
        return ICart.class.getName();
    }

    @Override
    public void syncShoppingCart(int cartType, long storeId) {
        // An unknown cartType gives null here, and the call then does nothing.
        IShoppingCart shoppingCart = getShoppingCart(cartType);
        if (shoppingCart != null) {
            shoppingCart.syncShoppingCart(storeId);
        }

    }

    @Override
    public void addCartItem(int cartType, long storeId, String itemId, int num) {
        IShoppingCart shoppingCart = getShoppingCart(cartType);
        if (shoppingCart != null) {
            shoppingCart.addCartItem(storeId, itemId, num);
        }
    }

    @Override
    public void updateCartItem(int cartType, long storeId, String itemId, int num) {
        IShoppingCart shoppingCart = getShoppingCart(cartType);
        if (shoppingCart != null) {
            shoppingCart.updateCartItem(storeId, itemId, num);
        }
    }

    @Override
    public void deleteCartItem(int cartType, long storeId, String itemId) {
        IShoppingCart shoppingCart = getShoppingCart(cartType);
        if (shoppingCart != null) {
            shoppingCart.deleteCartItem(storeId, itemId);
        }
    }

    /**
     * The listener is attached to one cart only. A caller that wants events from several carts
     * must register once for each type.
     */
    @Override
    public void registerCartListener(int cartType, CartItemListener listener) {
        IShoppingCart shoppingCart = getShoppingCart(cartType);
        if (shoppingCart != null) {
            shoppingCart.registerCartListener(listener);
        }

    }

    @Override
    public void unregisterCartListener(int cartType, CartItemListener listener) {
        IShoppingCart shoppingCart = getShoppingCart(cartType);
        if (shoppingCart != null) {
            shoppingCart.unregisterCartListener(listener);
        }
    }

    /**
     * Returns null for any type not registered in onCreate. Calling it before onCreate throws
     * NullPointerException, because the map does not exist yet.
     */
    public IShoppingCart getShoppingCart(int cartType){
        return mShoppingCarts.get(cartType);
    }

    public GeneralViewModel getCartViewModel(int cartType) {
        IShoppingCart shoppingCart = getShoppingCart(cartType);
        // A cart is returned only if it also extends GeneralViewModel. Otherwise the result is
        // null, the same as for an unknown type.
        if (shoppingCart != null && shoppingCart instanceof GeneralViewModel){
            return (GeneralViewModel) shoppingCart;
        }
        return null;
    }

}
