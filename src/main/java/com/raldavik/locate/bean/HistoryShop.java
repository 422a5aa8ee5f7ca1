/*
 * Data holder for one previously searched shop: a numeric id, a name and an address, each with a
 * getter and a setter.
 */
package com.raldavik.locate.bean;

/**
 * A shop the user picked from an earlier search (member/open/queryHistorySearchedShops.do).
 */
public class HistoryShop {
    /**
     * shopId is a primitive int, so an unset id reads as 0 rather than null.
     */
    private int shopId;
    private String shopName;
    private String shopAddress;

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }
}
