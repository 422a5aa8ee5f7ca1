/*
 * Builds a banner section from a JSON object of integer-keyed cells, giving each cell its own
 * single-cell row. fromJSONString parses the map, tags each cell with its key, sorts the cells
 * with cellComparator and then wraps each sorted cell in a PopularRow, filling both contentCells
 * and contentRows. The constructor creates a head with divider and title shown and links it back
 * to this section. updateHeadStyle hands styling to the superclass only once rows exist, so it is
 * meant to run after parsing.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Map;

public class Popular extends MartShow {

    /**
     * The anonymous subclass keeps the full Map<Integer, PopularCell> type at runtime, so fastjson
     * builds PopularCell values and integer keys instead of untyped maps.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer, PopularCell>>() {
    };

    public Popular() {
        head = new MartShowHead();
        head.setParent(this);
        head.showDivider = true;
        head.showTitle = true;
    }

    @Override
    public void fromJSONString(String jsonString) {
        // Parsing runs before the lists are cleared, so malformed JSON leaves the earlier cells
        // and rows in place. A null map or null cell throws after the clear and is caught. With a
        // null cell, contentCells keeps the cells added before it while contentRows stays empty,
        // because rows are built only after the loop.
        try {

            Map<Integer, PopularCell> popularCellMap = (Map<Integer, PopularCell>) JSON.parseObject(
                    jsonString, typeReference);

            contentRows.clear();
            contentCells.clear();

            for (Map.Entry<Integer, PopularCell> popularCellEntry : popularCellMap
                    .entrySet()) {
                PopularCell cell = popularCellEntry.getValue();
                // Each cell records its JSON key before cellComparator sorts the list below.
                cell.setSortedKey(popularCellEntry.getKey());
                contentCells.add(cell);
            }

            Collections.sort(contentCells, cellComparator);

            // Rows are made after sorting, one per cell, so three cells give three PopularRows in
            // the sorted order, each holding a single cell.
            for (MartShowCell cell : contentCells) {
                PopularRow popularRow = new PopularRow();
                popularRow.setParent(this);
                popularRow.getMartShowCells().add(cell);
                contentRows.add(popularRow);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle headStyle) {
        // With no rows the superclass never restyles the head, so an empty or failed parse leaves
        // the head as the constructor built it.
        if (contentRows.isEmpty())
            return;
        super.updateHeadStyle(headStyle);
    }

    public static class PopularRow extends MartShowRow {

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_POPULAR;
        }
    }

    public static class PopularCell extends MartShowCell {

        int weight;

        int contentType;
        long workflowId;
        boolean preheat;
        String targetCity;
        String endTime;
        String countdownUrl;
        String resName;
        String smallImgUrl;
        String itemListUrl;
        String startTime;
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

        public String getTargetCity() {
            return targetCity;
        }

        public void setTargetCity(String targetCity) {
            this.targetCity = targetCity;
        }

        public String getResName() {
            return resName;
        }

        public void setResName(String resName) {
            this.resName = resName;
        }

        public String getCountdownUrl() {
            return countdownUrl;
        }

        public void setCountdownUrl(String countdownUrl) {
            this.countdownUrl = countdownUrl;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getSmallImgUrl() {
            return smallImgUrl;
        }

        public void setSmallImgUrl(String smallImgUrl) {
            this.smallImgUrl = smallImgUrl;
        }

        public String getItemListUrl() {
            return itemListUrl;
        }

        public void setItemListUrl(String itemListUrl) {
            this.itemListUrl = itemListUrl;
        }

        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }
    }

    /**
     * Fixed key string this section reports; it differs from the key of every other section shown
     * here.
     */
    @Override
    public String getJSONKey() {
        return "normalBanner";
    }
}
