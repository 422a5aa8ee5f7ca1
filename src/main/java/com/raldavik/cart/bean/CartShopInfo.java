/*
 * Holds the cart's shop as a header row, with public fields and no setters.
 */
package com.raldavik.cart.bean;

/**
 * Header row of the scan-buy cart list: the shop the cart belongs to.
 */
public class CartShopInfo {
    public long shopId;
    public String shopName;

    public CartShopInfo(long shopId, String shopName) {
        this.shopId = shopId;
        this.shopName = shopName;
    }
}
