/*
 * Plain data bean for one item as it is listed and carted. It holds the item's identity, display
 * strings, three prices, counts and flags, and each getter and setter stores or returns the value
 * exactly as given. Nothing here validates, derives or links fields, so a new instance holds 0,
 * false and null until the setters run.
 */
package com.raldavik.runtime.bean.trade;

import java.util.List;

/**
 * An item as the cart and the goods lists show it; prices in fen.
 */
public class Goods {

    /**
     * id and shopId default to 0, so a value of 0 cannot be told apart from one that was never
     * set.
     */
    private long id;
    private long shopId;
    private String name;
    private String brand;
    private String imgUrl;
    private String contentUrl;
    private String cornerMarkImgUrl;
    private String description;
    private String property;
    private String unit;
    /**
     * Amounts are whole fen in a long, so no fractions arise; for example, 12.50 yuan is stored as
     * 1250.
     */
    private long price;
    /**
     * promotionPrice is kept apart from the promotion flag, and nothing here makes one follow the
     * other.
     */
    private long promotionPrice;
    /**
     * commissionPrice and the commission flag are likewise independent, and both are set only
     * through their own setters.
     */
    private long commissionPrice;
    /**
     * quantity, curGoodsCount and limitNum are ints with no range check, so negative or zero
     * values are stored as given.
     */
    private int quantity;
    private int curGoodsCount;
    private int limitNum;
    /**
     * The limit flag and limitNum are set separately, and nothing here compares quantity or
     * curGoodsCount against limitNum.
     */
    private boolean limit;
    private boolean promotion;
    private boolean commission;
    /**
     * The setter and getter hand over the list itself rather than a copy, so a change made through
     * either reference shows in both.
     */
    private List<String> propertyTags;
    private long rebate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getCornerMarkImgUrl() {
        return cornerMarkImgUrl;
    }

    public void setCornerMarkImgUrl(String cornerMarkImgUrl) {
        this.cornerMarkImgUrl = cornerMarkImgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(long promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public long getCommissionPrice() {
        return commissionPrice;
    }

    public void setCommissionPrice(long commissionPrice) {
        this.commissionPrice = commissionPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getCurGoodsCount() {
        return curGoodsCount;
    }

    public void setCurGoodsCount(int curGoodsCount) {
        this.curGoodsCount = curGoodsCount;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public boolean isLimit() {
        return limit;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public void setPromotion(boolean promotion) {
        this.promotion = promotion;
    }

    public boolean isCommission() {
        return commission;
    }

    public void setCommission(boolean commission) {
        this.commission = commission;
    }

    public List<String> getPropertyTags() {
        return propertyTags;
    }

    public void setPropertyTags(List<String> propertyTags) {
        this.propertyTags = propertyTags;
    }

    public long getRebate() {
        return rebate;
    }

    public void setRebate(long rebate) {
        this.rebate = rebate;
    }
}
