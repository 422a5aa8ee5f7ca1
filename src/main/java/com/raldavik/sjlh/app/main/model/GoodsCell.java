/*
 * A product cell inside a floor, read from floor data into plain fields and turned into a trade
 * Goods on demand. getId is overridden to answer the item id instead of the inherited id, so any
 * lookup of cells by id matches them against products. converToGoods is the only logic: it maps
 * these field names onto Goods, and contentUrl and goodsCount come from the inherited cell state.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.runtime.bean.trade.Goods;

import java.util.List;

/**
 * 楼层里的商品格子。getId 返回 itemId（购物车数量按它对应） ·
 */
public class GoodsCell extends MartShowCell {
    private String imgUrl;
    /**
     * The product id; getId returns it, so two cells for the same product in two floors both
     * answer the same id, such as 1001.
     */
    private long itemId;
    private String itemName;
    private String itemBrand;
    private String itemDesc;
    private String itemHotIcon;
    private List<String> itemTags;
    private String property;
    private int itemPrice;
    private int itemPromotionPrice;
    private String promotionType;
    private boolean discount;
    private boolean isLimit;
    private int limitNum;
    private long shopId;
    private int stock;
    private int buyCount;

    @Override
    public long getId() {
        return itemId;
    }

    /**
     * Builds a new Goods each time, so changing the returned object does not change this cell;
     * itemDesc, itemTags, promotionType and buyCount are not carried over.
     */
    public Goods converToGoods() {
        Goods goods = new Goods();
        goods.setLimitNum(limitNum);
        // The count comes from the inherited goodsCount, not from buyCount.
        goods.setCurGoodsCount(goodsCount);
        goods.setPromotionPrice(itemPromotionPrice);
        goods.setImgUrl(imgUrl);
        goods.setId(itemId);
        goods.setName(itemName);
        goods.setBrand(itemBrand);
        goods.setProperty(property);
        // Int prices pass through with no unit conversion.
        goods.setPrice(itemPrice);
        // isLimit and limitNum are copied separately, so a limit number with isLimit false leaves
        // the limit off in Goods.
        goods.setLimit(isLimit);
        goods.setShopId(shopId);
        // Stock becomes the Goods quantity.
        goods.setQuantity(stock);
        // The hot icon becomes the Goods corner mark image.
        goods.setCornerMarkImgUrl(itemHotIcon);
        goods.setContentUrl(contentUrl);
        // discount alone decides the promotion flag; promotionType is not read here.
        goods.setPromotion(discount);
        return goods;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemBrand() {
        return itemBrand;
    }

    public void setItemBrand(String itemBrand) {
        this.itemBrand = itemBrand;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getItemHotIcon() {
        return itemHotIcon;
    }

    public void setItemHotIcon(String itemHotIcon) {
        this.itemHotIcon = itemHotIcon;
    }

    public List<String> getItemTags() {
        return itemTags;
    }

    public void setItemTags(List<String> itemTags) {
        this.itemTags = itemTags;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public int getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(int itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getItemPromotionPrice() {
        return itemPromotionPrice;
    }

    public void setItemPromotionPrice(int itemPromotionPrice) {
        this.itemPromotionPrice = itemPromotionPrice;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public boolean isDiscount() {
        return discount;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public boolean isLimit() {
        return isLimit;
    }

    public void setLimit(boolean isLimit) {
        this.isLimit = isLimit;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }
}
