/*
 * Plain bean holding a shop's numeric id and its name; ScanCodeResponse.ScanCodeEntry carries one
 * as its shop.
 */
package com.raldavik.scanbuy.bean;

/**
 * A shop that sells by scan-and-buy.
 */
public class ScanBuyShopInfo {
    private long id;
    private String shopName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
