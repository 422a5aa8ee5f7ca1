package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 推荐商品（"recommend"）：商品数组，每两件一行宫格（view type 5，排在 Commodity 之前） ·
 */
public class Recommend extends MartShow {

    @Override
    public void fromJSONString(String json) {
        try {
            contentRows.clear();
            List<RecommendCell> cells = JSON.parseArray(json, RecommendCell.class);
            RecommendRow row = null;
            for (int i = 0; i < cells.size(); i++) {
                if (i % Commodity.GRID_COLUMN == 0) {
                    row = new RecommendRow();
                    row.setParent(this);
                    contentRows.add(row);
                }
                cells.get(i).setSortedKey(i);
                row.getMartShowCells().add(cells.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKey() {
        return "recommend";
    }

    public static class RecommendRow extends MartShowRow {
        @Override
        public int getViewType() {
            return 5;
        }
    }

    /**
     * 推荐商品（价格单位：分） ·
     */
    public static class RecommendCell extends MartShowCell {
        private String bigPicUrl;
        private String brand;
        private String itemName;
        private String property;
        private String unit;
        private String detailUrl;
        private long price;
        private long promotionPrice;
        private int promotionStatus;
        private int quantity;
        private int buylimit;
        private long shopId;

        public String getBigPicUrl() {
            return bigPicUrl;
        }

        public void setBigPicUrl(String bigPicUrl) {
            this.bigPicUrl = bigPicUrl;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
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

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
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

        public int getPromotionStatus() {
            return promotionStatus;
        }

        public void setPromotionStatus(int promotionStatus) {
            this.promotionStatus = promotionStatus;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public int getBuylimit() {
            return buylimit;
        }

        public void setBuylimit(int buylimit) {
            this.buylimit = buylimit;
        }

        public long getShopId() {
            return shopId;
        }

        public void setShopId(long shopId) {
            this.shopId = shopId;
        }
    }
}
