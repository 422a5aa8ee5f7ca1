/*
 * Plain bean pairing a cart count with its shop id; because the field is named shop_id, its
 * accessors are getShop_id and setShop_id.
 */
package com.raldavik.runtime.bean.trade;

/**
 * Count of one item in the cart and the shop it belongs to.
 */
public class GoodsInfo {
    private int count;
    private long shop_id;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getShop_id() {
        return shop_id;
    }

    public void setShop_id(long shop_id) {
        this.shop_id = shop_id;
    }
}
