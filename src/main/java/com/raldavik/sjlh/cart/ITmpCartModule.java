/*
 * Implements the ITmpCart operations by forwarding each call to the CartManager instance obtained
 * from the supplied context or activity. It keeps no state of its own, and its lifecycle hooks do
 * nothing. setCurrentAnimation builds a GoodsToCartAnimation for the activity, installs it as the
 * manager's current animation and returns it. removeAnimation clears that animation by passing
 * null.
 */
package com.raldavik.sjlh.cart;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.raldavik.runtime.ICart;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.ITmpCart;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.sjlh.common.trade.cart.GoodsToCartAnimation;

import java.util.Map;

public class ITmpCartModule extends  IModule implements ITmpCart {
    @Override
    public String getName() {
        return ITmpCart.class.getName();
    }

    @Override
    public void addCart(Context pContext, View pView, Goods pGoods, ICart.AddCartListener pAddCartListener, ICart.GoodsStateListener pGoodsStateListener) {
        // The context is used both to look up the manager and as an argument to the add,
        // presumably for the add animation or any dialogs.
        CartManager.getInstance(pContext).addCart(pContext, pView, pGoods, pAddCartListener, pGoodsStateListener);
    }

    @Override
    public void setCartData(Context pContext, String pGoodsId, int pCount, long pShopId, ICart.GoodsStateListener pGoodsStateListener) {
        // The context serves only to find the manager; the goods id, count and shop id pass
        // through unchanged.
        CartManager.getInstance(pContext).setCartData(pGoodsId, pCount, pShopId, pGoodsStateListener);
    }

    @Override
    public void startGoodsToCartAnim(Context pContext, Goods pGoods, View pView) {
        CartManager.getInstance(pContext).startGoodsToCartAnim(pGoods, pView);
    }

    @Override
    public void unregisterCartObserver(Context pContext, ICart.CartObserver pCartObserver) {
        CartManager.getInstance(pContext).unregisterCartObserver(pCartObserver);
    }

    @Override
    public void registerCartObserver(Context pContext, ICart.CartObserver pCartObserver) {
        CartManager.getInstance(pContext).registerCartObserver(pCartObserver);
    }

    @Override
    public void unRegisterGoodsListener(Context pContext, ICart.GoodsStateListener pGoodsStateListener) {
        CartManager.getInstance(pContext).unRegisterGoodsListener(pGoodsStateListener);
    }

    @Override
    public void registerGoodsListener(Context pContext, ICart.GoodsStateListener pGoodsStateListener) {
        CartManager.getInstance(pContext).registerGoodsListener(pGoodsStateListener);
    }

    @Override
    public void updateGoodsState(Context pContext) {
        CartManager.getInstance(pContext).updateGoodsState();
    }

    @Override
    public Object setCurrentAnimation(Activity pActivity) {
        // Each call creates a fresh animation tied to this activity, replacing whatever animation
        // the manager held before.
        GoodsToCartAnimation pGoodsToCartAnimation = new GoodsToCartAnimation(pActivity);
        CartManager.getInstance(pActivity).setCurrentAnimation(pGoodsToCartAnimation);
        // Returned as Object so callers of the interface need not depend on the animation class.
        return pGoodsToCartAnimation;
    }

    @Override
    public void removeAnimation(Activity pActivity) {
        CartManager.getInstance(pActivity).setCurrentAnimation(null);
    }

    @Override
    public void updateCartShow(Context pContext) {
        CartManager.getInstance(pContext).updateCartShow();
    }

    @Override
    public Map<String, GoodsInfo> getCartData(Context pContext) {
        // Returns whatever map the manager holds, keyed by string.
        return CartManager.getInstance(pContext).getCartData();
    }

    @Override
    protected void appLaunch() {

    }

    @Override
    protected void enterBackground() {

    }

    @Override
    protected void enterForeground() {

    }

    @Override
    public void onCreate() {

    }
}
