/*
 * Parses the "sessionItem" JSON map of integer keys to GroupBuyCell objects. When at least
 * GROUP_PER_ROW cells arrive, it puts all of them in sorted order into one GroupBuyRow. With fewer
 * cells the section keeps its cells but gets no row. GroupBuyCell holds an item's id, name, image,
 * hot icon, regular and promotion prices, and people count.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**拼团模块**/
public class GroupBuy extends MartShow {
    private static final int GROUP_PER_ROW = 3;
    private TypeReference typeReference = new TypeReference<Map<Integer, GroupBuyCell>>(){};

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // Parsing comes before clearing, so an exception thrown by parseObject keeps the
            // previous cells and rows.
            Map<Integer, Object> datas = (Map<Integer, Object>) JSON.parseObject(jsonString, typeReference);
            contentRows.clear();
            contentCells.clear();

            Iterator<Map.Entry<Integer, Object>> iterator = datas.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<Integer, Object> entry = iterator.next();
                GroupBuyCell cell = (GroupBuyCell) entry.getValue();
                cell.setSortedKey(entry.getKey());
                contentCells.add(cell);
            }

            // With 2 cells the method returns after filling contentCells, and contentRows stays
            // empty; with 3 or more one row is built.
            if(contentCells.size() < GROUP_PER_ROW){
                return;
            }
            Collections.sort(contentCells, cellComparator);
            // One row takes every cell, so 5 cells give a single row of 5; GROUP_PER_ROW is only a
            // minimum, not a row size.
            GroupBuyRow groupBuyRow = new GroupBuyRow();
            for(MartShowCell cell : contentCells){
                groupBuyRow.setParent(this);
                groupBuyRow.getMartShowCells().add(cell);
            }
            contentRows.add(groupBuyRow);
        } catch (Exception e) {
            // Errors are printed and swallowed, including a null parse result failing at entrySet.
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKey() {
        return "sessionItem";
    }

    public static class GroupBuyRow extends MartShowRow{
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_GROUP_BUY;
        }
    }

    /**
     * Bean that fastjson fills; prices are floats and itemId is a long, and each stays 0 when the
     * JSON omits it.
     */
    public static class GroupBuyCell extends MartShowCell{
        private String imgUrl;
        private String itemName;
        private String itemHotIcon;
        private long itemId;
        private float itemPromotionPrice;
        private float itemPrice;
        private int itemPeopleCount;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getItemHotIcon() {
            return itemHotIcon;
        }

        public void setItemHotIcon(String itemHotIcon) {
            this.itemHotIcon = itemHotIcon;
        }

        public long getItemId() {
            return itemId;
        }

        public void setItemId(long itemId) {
            this.itemId = itemId;
        }

        public float getItemPromotionPrice() {
            return itemPromotionPrice;
        }

        public void setItemPromotionPrice(float itemPromotionPrice) {
            this.itemPromotionPrice = itemPromotionPrice;
        }

        public float getItemPrice() {
            return itemPrice;
        }

        public void setItemPrice(float itemPrice) {
            this.itemPrice = itemPrice;
        }

        public int getItemPeopleCount() {
            return itemPeopleCount;
        }

        public void setItemPeopleCount(int itemPeopleCount) {
            this.itemPeopleCount = itemPeopleCount;
        }
    }
}
