/*
 * Builds the icon grid row and merges banner rows into it. fromJSONString sorts all parsed items
 * into categoryCells. With at least four items, it places the first five (or exactly four) into
 * one CategoryRow. updateHeadStyle only passes through in that same case. addActionBanner must run
 * after fromJSONString, which clears contentRows. setHomeIndex must run before fromJSONString for
 * the row to carry the index.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LianhuaTool extends MartShow {

    /**
     * One parsed icon; showCheckInTips is false unless the JSON or a caller sets it.
     */
    public static class CategoryItem extends MartShowCell {

        String imgUrl;
        String itemName;
        String workflowName;
        String text;
        String contentUrl;
        long workflowId;

        String tips;
        boolean showCheckInTips = false;

        public boolean isShowCheckInTips() {
            return showCheckInTips;
        }

        public void setShowCheckInTips(boolean showCheckInTips) {
            this.showCheckInTips = showCheckInTips;
        }

        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
        }

        public String getText() {
            return text;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String getContentUrl() {
            return contentUrl;
        }

        @Override
        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }
    }

    public static class CategoryRow extends MartShowRow {

        /**
         * Copied from homeIndex when the row is built; -1 if setHomeIndex was not called first.
         */
        private int homePageIndex;

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_LIANHUATOOL;
        }

        public int getHomePageIndex() {
            return homePageIndex;
        }

        public void setHomePageIndex(int homePageIndex) {
            this.homePageIndex = homePageIndex;
        }
    }

    private static final int CATEGORY_PER_ROW1 = 4;
    private static final int CATEGORY_PER_ROW2 = 5;
    /**
     * Holds every parsed item in sorted order, including those beyond the five placed in the row;
     * updateHeadStyle reads its size.
     */
    public List<CategoryItem> categoryCells = new ArrayList<>();

    private int homeIndex = -1;

    @Override
    public void fromJSONString(String json) {
        try{
            contentRows.clear();
            // Both lists are cleared up front, so too few items or a caught exception leaves no
            // row.
            categoryCells.clear();
            Map<Integer, CategoryItem> map;
            map = JSON.parseObject(json, new TypeReference<LinkedHashMap<Integer, CategoryItem>>() {
            });
            for (Map.Entry<Integer, CategoryItem> entry : map.entrySet()) {
                CategoryItem cell = entry.getValue();
                cell.setSortedKey(entry.getKey());
                categoryCells.add(cell);
            }
            Collections.sort(categoryCells, cellComparator);

            int categoryPerRow;
            // For example, seven items give a row of the first five, four items give a row of
            // four, and three give none.
            if (categoryCells.size() >= CATEGORY_PER_ROW2) {
                categoryPerRow = CATEGORY_PER_ROW2; // first choice 5 per row.
            } else if (categoryCells.size() >= CATEGORY_PER_ROW1){
                categoryPerRow = CATEGORY_PER_ROW1; // sencond choice 4 per row.
            } else {
                // normal return
                return;
            }
            CategoryRow row = new CategoryRow();
            row.setHomePageIndex(this.homeIndex);
            row.setParent(this);
            // categoryPerRow never exceeds categoryCells.size(), so get(i) stays in range.
            for (int i = 0; i < categoryPerRow; i++) {
                CategoryItem item = categoryCells.get(i);
                row.getMartShowCells().add(item);
            }
            contentRows.add(row);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle hs) {
        // Uses the same threshold as building the row, so the head style is skipped when there is
        // no grid row.
        if (categoryCells.size() >= CATEGORY_PER_ROW1) {
            super.updateHeadStyle(hs);
        }
    }

    public void addActionBanner(ActionAds actionAds) {
        if (actionAds == null || actionAds.getContentRows().size() < 1) {
            return;
        }
        if (this.contentRows.size() <= 0) { // 只有运营广告位时会出现此情况，需要显示标题head
            if (actionAds.getContentRows().size() > 0) {
                // Row 0 is cast to Popular.PopularRow, and its first cell supplies resName as the
                // head title; an empty first row ends the call with nothing added.
                Popular.PopularRow headRow = (Popular.PopularRow) actionAds.getContentRows().get(0);
                if (headRow.getMartShowCells().isEmpty()) {
                    return;
                }
                // The new head has its title hidden but is visible, and as row 0 it puts the ad
                // rows after it.
                this.head = new MartShowHead();
                head.setParent(this);
                head.showTitle = false;
                this.contentRows.add(head);
                head.visible = true;
                head.titleText = ((ActionAds.ActionAdsCell) headRow.getMartShowCells().get(0)).resName;
            }
        }
        // Non-head ad rows go in at indexes 1, 2, 3 and so on: with [grid] and ads [head, A, B]
        // the result is [grid, A, B]. The list already holds a row here, so add(i, row) stays in
        // range. The rows are the same objects and are not re-parented.
        int i = 0;
        for (MartShowRow row : actionAds.getContentRows()) {
            if (row instanceof MartShowHead) {
                continue;
            }
            i++;
            this.contentRows.add(i, row);
        }
    }

    public void setHomeIndex(int index) {
        this.homeIndex = index;
    }

    @Override
    public String getJSONKey() {
        return "bubbleIcon";
    }

}
