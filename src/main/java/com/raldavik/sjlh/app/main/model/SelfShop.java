/*
 * Parses a JSON object of integer-keyed shop items into rows of exactly three cells each, shown
 * under a header whose divider, title and title image are set in the constructor. fromJSONString
 * fills contentCells, sorts them with cellComparator, then slices them into SelfShopRow instances.
 * updateHeadStyle is skipped while no full row exists. addSelfShopBanner can then merge rows from
 * a separately parsed SelfShopBanner, adding the header with the banner's first name as title when
 * this section has no rows of its own.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SelfShop extends MartShow {

    public SelfShop() {
        head = new MartShowHead();
        head.setParent(this);
        head.showDivider = true;
        head.showTitle = true;
        head.titleImage = R.drawable.title_image_self_shop;
    }

    public static class SelfShopRow extends MartShowRow {
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_SELF_SHOP;
        }
    }

    public static class SelfShopItem extends MartShowCell {
        String categoryId;
        String imgUrl;
        String resName;
        String contentUrl;
        String startTime;
        long workflowId;
        String categoryName;
        int contentType;
        int weight;
        boolean preheat;
        String targetCity;
        String endTime;
        long id;
        String workflowName;

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public void setId(long id) {
            this.id = id;
        }

        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
        }

        public boolean isPreheat() {
            return preheat;
        }

        public void setPreheat(boolean preheat) {
            this.preheat = preheat;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getResName() {
            return resName;
        }

        public void setResName(String resName) {
            this.resName = resName;
        }

        public String getTargetCity() {
            return targetCity;
        }

        public void setTargetCity(String targetCity) {
            this.targetCity = targetCity;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }

    private static final int SHOP_PER_ROW = 3;

    @Override
    public void fromJSONString(String text) {
        try {
            // Both lists are cleared before parsing, so malformed text leaves the section empty
            // after the caught exception is printed.
            contentRows.clear();
            contentCells.clear();

            Map<Integer, SelfShopItem> items = JSON.parseObject(text, new TypeReference<Map<Integer, SelfShopItem>>() {
            });

            for (Map.Entry<Integer, SelfShopItem> entry : items.entrySet()) {
                SelfShopItem shopItem = entry.getValue();
                // The JSON key is stored as the cell's sort key for cellComparator to use below.
                shopItem.setSortedKey(entry.getKey());
                contentCells.add(shopItem);
            }

            Collections.sort(contentCells,cellComparator);
            int first = 0;
            // Only full rows are built. With 7 items the loop makes rows from indices 0-2 and 3-5,
            // then stops since 6 + 3 > 7, so the seventh item is parsed but never shown.
            while ((first + SHOP_PER_ROW) <= contentCells.size()) {
                SelfShopRow row = new SelfShopRow();
                row.setParent(this);
                for (int i = 0; i < SHOP_PER_ROW; i++) {
                    SelfShopItem shopItem = (SelfShopItem) contentCells.get(first + i);
                    row.getMartShowCells().add(shopItem);
                }
                contentRows.add(row);
                first += SHOP_PER_ROW;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle headStyle) {
        // Fewer than three cells means fromJSONString built no row, so the head style is left
        // untouched.
        if (contentCells.size() < SHOP_PER_ROW) {
            return;
        }
        super.updateHeadStyle(headStyle);
    }

    //合并自营专场和自营banner
    public void addSelfShopBanner(SelfShopBanner selfShopBanner){
        // Nothing to merge from a missing banner or one with no rows.
        if (selfShopBanner == null || selfShopBanner.getContentRows().size() < 1) {
            return;
        }

        // With no rows of its own, the section shows the header only if the banner's first row has
        // a cell, whose resName becomes the title. That first row is cast to PopularRow and its
        // first cell to PopularCell.
        if (this.contentRows.isEmpty() && !selfShopBanner.getContentRows().isEmpty()){
            Popular.PopularRow popularRow = (Popular.PopularRow) selfShopBanner.getContentRows().get(0);
            if(popularRow.getMartShowCells().isEmpty()){
                return;
            }
            // Adding head here puts it at index 0, ahead of the banner rows inserted below.
            this.contentRows.add(head);
            head.visible = true;
            head.titleText = ((Popular.PopularCell)popularRow.getMartShowCells().get(0)).resName;
        }

        int index = 0;

        // Banner rows, minus any MartShowHead, are inserted at positions 1, 2, 3 and onward,
        // keeping their order right after this section's first row. With existing rows [R0, A, B]
        // and banner rows X, Y the result is [R0, X, Y, A, B].
        for(MartShowRow row : selfShopBanner.getContentRows()){
            if(row instanceof MartShowHead){
                continue;
            }
            contentRows.add(++index,row);
        }
    }

    @Override
    public String getJSONKey() {
        // Fixed key for this section's entry in the JSON data.
        return "sessionBanner";
    }
}
