/*
 * Parses one JSON section into sorted display rows of market-activity items and turns each item
 * into a Goods for trade code. fromJSONString first lets the base class handle the text, then
 * reads it again as a map of numbered rows. It keeps only rows that hold at least one item, orders
 * them by sortedKey and links each one back to this section. Each row exposes its items as its
 * cells, and each item cell carries the fields that convertToGoods copies out.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MarketAct extends MartShow {

    /**
     * Protected so a subclass can swap the map type parsed in fromJSONString; LinkedHashMap keeps
     * the JSON key order, and that order survives for rows whose sortedKey ties.
     */
    protected TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, MarketActMartShowRow>>() {
    };


    @Override
    public void fromJSONString(String json) {


        super.fromJSONString(json);
        try{
            // Cleared before parsing so a repeat call replaces the rows instead of adding to them;
            // if parsing the map throws, the catch leaves the list empty.
            contentRows.clear();
            Map<Integer,MarketActMartShowRow> map = (Map<Integer, MarketActMartShowRow>) JSON.parseObject(json, typeReference);
            for(Map.Entry<Integer,MarketActMartShowRow> entry : map.entrySet()){
                MarketActMartShowRow row = entry.getValue();
                // Rows with a null or empty itemList are skipped, so every kept row has at least
                // one cell to show.
                if(row != null && row.getItemList() != null && row.getItemList().size() > 0){
                    contentRows.add(row);

                }
            }
            // The map key is not copied into sortedKey here, so order comes from each row's own
            // sortedKey. Collections.sort is stable, so rows with equal keys keep map order: keys
            // 2,0,2 give 0,2,2, with the two 2s in their first order.
            Collections.sort(contentRows, rowComparator);
            for (MartShowRow row:contentRows) {
                // Links each kept row back to this section so getParent works from the row.
                row.setParent(this);
            }

            }catch (Exception e){
        }
    }

    @Override
    public String getJSONKey() {
        return "homeRecommend";
    }

    /**
     * itemList starts empty, but setItemList can make it null.
     */
    public static class MarketActMartShowRow extends MartShowRow {

        String imgUrl;
        String contentUrl;
        List<MartKetActMartShowCell> itemList = new ArrayList<MartKetActMartShowCell>();

        /**
         * Rebuilds the shared cells list from itemList on every call, so cells put in through
         * addMartShowCell are dropped here; a null itemList yields an empty list.
         */
        @Override
        public List<MartShowCell> getMartShowCells() {

            cells.clear();
            if(itemList != null){
                cells.addAll(itemList);
            }

            return cells;
        }

        @Override
        public void checkEmptyCell() {
            // The base step strips nulls from cells, then itemList loses its nulls too, so the
            // next getMartShowCells copy has none.
            super.checkEmptyCell();
            removeEmptyCell(itemList);
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_SELECET_MARKET_ACT;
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

        public List<MartKetActMartShowCell> getItemList() {
            return itemList;
        }

        public void setItemList(List<MartKetActMartShowCell> itemList) {
            this.itemList = itemList;
        }
    }

    public static class MartKetActMartShowCell extends MartShowCell {
        private String imgUrl;
        private long itemId;
        private String itemName;
        private String itemBrand;
        private String property;
        private long itemPrice;
        private boolean isLimit;
        private long shopId;
        private int stock;
        private int itemPromotionPrice;
        private int limitNum;
        private int buyCount;
        private String itemHotIcon;

        /**
         * Returns itemId, not the inherited id field, so setId has no effect on what this reports.
         */
        @Override
        public long getId() {
            return itemId;
        }

        /**
         * Copies this item into a new Goods. goodsCount is the cart count from MartShowCell, and
         * contentUrl is the cell's own field rather than the row's. Promotion is always set true,
         * and buyCount is not copied.
         */
        public Goods convertToGoods(){
            Goods goods = new Goods();
            goods.setLimitNum(limitNum);
            goods.setCurGoodsCount(goodsCount);
            goods.setPromotionPrice(itemPromotionPrice);
            goods.setImgUrl(imgUrl);
            goods.setId(itemId);
            goods.setName(itemName);
            goods.setBrand(itemBrand);
            goods.setProperty(property);
            goods.setPrice(itemPrice);
            goods.setLimit(isLimit);
            goods.setShopId(shopId);
            goods.setQuantity(stock);
            goods.setCornerMarkImgUrl(itemHotIcon);

            goods.setContentUrl(contentUrl);
            goods.setPromotion(true);
            return goods;
        }
        public int getLimitNum() {
            return limitNum;
        }

        public void setLimitNum(int limitNum) {
            this.limitNum = limitNum;
        }

        public int getBuyCount() {
            return buyCount;
        }

        public void setBuyCount(int buyCount) {
            this.buyCount = buyCount;
        }

        public int getItemPromotionPrice() {
            return itemPromotionPrice;
        }

        public void setItemPromotionPrice(int itemPromotionPrice) {
            this.itemPromotionPrice = itemPromotionPrice;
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

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public long getItemPrice() {
            return itemPrice;
        }

        public void setItemPrice(long itemPrice) {
            this.itemPrice = itemPrice;
        }

        public boolean isLimit() {
            return isLimit;
        }

        public void setLimit(boolean isLimit) {
            this.isLimit = isLimit;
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

        public String getItemHotIcon() {
            return itemHotIcon;
        }

        public void setItemHotIcon(String itemHotIcon) {
            this.itemHotIcon = itemHotIcon;
        }
    }
}
