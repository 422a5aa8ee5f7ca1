/*
 * Parses the commodity floor's JSON array into cells and groups them into rows of GRID_COLUMN
 * cells, each row pointing back to this floor as its parent. contentRows, inherited from MartShow,
 * is rebuilt on every fromJSONString call, and setPageTag then stamps the rows that exist at that
 * moment. CommodityCell carries one product in cents and can be turned into a trade Goods. Cate is
 * a separate category record that this class never parses itself.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;
import com.raldavik.sjlh.common.model.BaseModel;

import java.util.List;

/**
 * 商品列表（"commodity"）：商品数组，每两件一行宫格 ·
 */
public class Commodity extends MartShow {

    /**
     * Cells per row; Recommend reuses this constant, so changing it changes both grids.
     */
    public static final int GRID_COLUMN = 2;

    @Override
    public void fromJSONString(String json) {
        try {
            // Clearing first makes a second parse replace the rows instead of appending to them;
            // if parsing then fails, the floor is left with no rows.
            contentRows.clear();
            List<CommodityCell> cells = JSON.parseArray(json, CommodityCell.class);
            CommodityRow row = null;
            for (int i = 0; i < cells.size(); i++) {
                // A new row opens at every even index, so five cells give rows of 2, 2 and 1, and
                // the last row stays short rather than padded; index 0 always opens one, so row is
                // set before the first add.
                if (i % GRID_COLUMN == 0) {
                    row = new CommodityRow();
                    row.setParent(this);
                    contentRows.add(row);
                }
                // The sorted key is the position in the whole array, so cells 0 to 4 keep keys 0
                // to 4 across their rows.
                cells.get(i).setSortedKey(i);
                row.getMartShowCells().add(cells.get(i));
            }
        } catch (Exception e) {
            // Any failure is only printed; rows added before the failure stay in contentRows.
            e.printStackTrace();
        }
    }

    /**
     * Only rows present now get the tag; rows built by a later fromJSONString call do not, so it
     * has to be set again after each parse.
     */
    public void setPageTag(int pageTag) {
        for (MartShowRow row : contentRows) {
            row.pageTag = pageTag;
        }
    }

    @Override
    public String getJSONKey() {
        // Literal floor key; Recommend uses "recommend" for the same cell and row layout.
        return "commodity";
    }

    /**
     * Returns the commodity view type, which Recommend's rows return too, so both floors share one
     * layout.
     */
    public static class CommodityRow extends MartShowRow {
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_COMMODITY;
        }
    }

    /**
     * 分类：getIsShow() > 0 时显示分类头 ·
     */
    public static class Cate extends BaseModel {
        /**
         * Fields are package-private, so classes in this package can read them without the
         * getters; the class has no logic of its own.
         */
        long id;
        long parentId;
        int sort;
        String name;
        String iconUrl;
        int itemCount;
        int isShow;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getParentId() {
            return parentId;
        }

        public void setParentId(long parentId) {
            this.parentId = parentId;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public int getItemCount() {
            return itemCount;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }

        public int getIsShow() {
            return isShow;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }
    }

    /**
     * 商品（价格单位：分）；catListPosition 为它在整个分类列表里的位置 ·
     */
    public static class CommodityCell extends MartShowCell {
        private String bigPicUrl;
        private String brand;
        private String itemName;
        private String property;
        private String unit;
        private String detailUrl;
        /**
         * Price and promotion price are longs in cents and pass into Goods unchanged.
         */
        private long price;
        private long promotionPrice;
        private int promotionStatus;
        private int quantity;
        private int buylimit;
        private long shopId;
        private int catListPosition;

        /**
         * Builds a new Goods on each call; id and goodsCount come from MartShowCell, so the cart
         * count is whatever the cell holds at call time, and unit and catListPosition are not
         * copied.
         */
        public Goods converToGoods() {
            Goods goods = new Goods();
            goods.setId(id);
            goods.setShopId(shopId);
            goods.setName(itemName);
            goods.setBrand(brand);
            goods.setProperty(property);
            goods.setImgUrl(bigPicUrl);
            goods.setContentUrl(detailUrl);
            goods.setPrice(price);
            goods.setPromotionPrice(promotionPrice);
            // Only a status of exactly 1 counts as a promotion; 0, 2 or any other value gives
            // false.
            goods.setPromotion(promotionStatus == 1);
            goods.setQuantity(quantity);
            // A positive buylimit turns the limit on and also becomes its number, so 3 gives limit
            // true and limitNum 3; 0 or a negative value turns the limit off but is still copied
            // as limitNum.
            goods.setLimit(buylimit > 0);
            goods.setLimitNum(buylimit);
            goods.setCurGoodsCount(goodsCount);
            return goods;
        }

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

        public int getCatListPosition() {
            return catListPosition;
        }

        public void setCatListPosition(int catListPosition) {
            this.catListPosition = catListPosition;
        }
    }
}
