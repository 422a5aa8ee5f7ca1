/*
 * Plain record of one item in an order: its name, picture, property, unit, price and amount
 * bought.
 */
package com.raldavik.sjlh.app.main.model;

/**
 * 子订单（订单里的一件商品），价格单位：分 ·
 */
public class SubOrderInfo {

    private String itemName;
    private String itemPicUrl;
    private String property;
    private String unit;
    /**
     * A long in cents; this class only stores it next to buyAmount and computes no total from the
     * two.
     */
    private long itemPrice;
    private int buyAmount;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemPicUrl() {
        return itemPicUrl;
    }

    public void setItemPicUrl(String itemPicUrl) {
        this.itemPicUrl = itemPicUrl;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(long itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getBuyAmount() {
        return buyAmount;
    }

    public void setBuyAmount(int buyAmount) {
        this.buyAmount = buyAmount;
    }
}
