/*
 * One line of the cart or bag, as a mutable bean. The item type splits lines into counted and
 * weighed ones, and the two static checks test that on any object. segmentPosition records where
 * the line sits within a group. clone gives an independent copy, because every field is a
 * primitive, a String or an enum.
 */
package com.raldavik.sjlh.common.model;

/**
 * 购物车/购物袋里的一行商品。itemType 0 为按件（count），其余为称重（weight） ·
 */
public class ItemInfo implements Cloneable {

    /**
     * SINGLE is the default for every new line; the other values appear only through
     * setSegmentPosition.
     */
    public enum SegmentPosition { SINGLE, TOP, MIDDLE, BOTTOM }

    private String itemId;
    private long shopId;
    private String itemName;
    private String itemBrandName;
    private String itemWeight;
    private String imgUrl;
    private String unit;
    private String price;
    private String originPrice;
    /**
     * An amount as a double, separate from the price strings; it is not computed from price and
     * count here.
     */
    private double amount;
    private int count;
    private double weight;
    private int lineNo;
    private int itemType;
    private SegmentPosition segmentPosition = SegmentPosition.SINGLE;

    /**
     * Accepts any object. Null or an instance of another class gives false, because instanceof is
     * false for them; an ItemInfo with itemType 0 gives true.
     */
    public static boolean isScanBuyStandardItem(Object item) {
        return item instanceof ItemInfo && ((ItemInfo) item).itemType == 0;
    }

    /**
     * Every non-zero itemType, for example 1 or 2, counts as weighed, so the two checks never both
     * hold for the same ItemInfo.
     */
    public static boolean isScanBuyWeighItem(Object item) {
        return item instanceof ItemInfo && ((ItemInfo) item).itemType != 0;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable, so it is raised as an
            // AssertionError instead of being declared.
            throw new AssertionError(e);
        }
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemBrandName() {
        return itemBrandName;
    }

    public void setItemBrandName(String itemBrandName) {
        this.itemBrandName = itemBrandName;
    }

    public String getItemWeight() {
        return itemWeight;
    }

    public void setItemWeight(String itemWeight) {
        this.itemWeight = itemWeight;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getLineNo() {
        return lineNo;
    }

    public void setLineNo(int lineNo) {
        this.lineNo = lineNo;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public SegmentPosition getSegmentPosition() {
        return segmentPosition;
    }

    public void setSegmentPosition(SegmentPosition segmentPosition) {
        this.segmentPosition = segmentPosition;
    }
}
