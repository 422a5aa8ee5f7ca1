/*
 * Base cell model for one item in a row, holding an id, a link, a delivery type, a cart count and
 * the sortedKey that MartShow.cellComparator orders by.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.common.model.BaseModel;

public abstract class MartShowCell extends BaseModel {
    protected int goodsCount = 0;//标记商品已添加到购物车的数量
    protected long id;
    protected String contentUrl;
    /**
     * Parsing subclasses set this from the JSON map key, so lower keys show first.
     */
    protected int sortedKey;
    protected String deliveryType;//配送方式

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Overridden by item cells that keep their own id field.
     */
    public long getId() {
        return id;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getSortedKey() {
        return sortedKey;
    }

    public void setSortedKey(int sortedKey) {
        this.sortedKey = sortedKey;
    }
}
