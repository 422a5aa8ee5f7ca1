/*
 * Parses a numbered map of banner cells into a head row followed by one row per cell, in sortedKey
 * order. Each cell is stamped with its map key and the current homeIndex while parsing, so
 * setHomeIndex has to be called before fromJSONString for the cells to carry it. Rows are built as
 * Popular.PopularRow, so they take that class's view type.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Collections;
import java.util.Map;

public class NoPaddingBanner extends MartShow{
    private TypeReference typeReference = new TypeReference<Map<Integer, NoPaddingBannerCell>>() {
    };

    /**
     * Stays -1 until setHomeIndex is called; it is copied into every cell at parse time and not
     * read later.
     */
    private int homeIndex = -1;

    @Override
    public void fromJSONString(String json) {
        try{

            // Parsing happens before the lists are cleared, so JSON that fails to parse leaves the
            // previous rows and cells in place.
            Map<Integer, NoPaddingBannerCell> map = (Map<Integer, NoPaddingBannerCell>) JSON.parseObject(json, typeReference);
            contentRows.clear();
            contentCells.clear();
            for(Map.Entry<Integer, NoPaddingBannerCell> entry : map.entrySet()){
                NoPaddingBannerCell item = entry.getValue();
                // The map key is the sort key, so keys 4,1,7 give cells in the order 1,4,7.
                item.setSortedKey(entry.getKey());
                item.setHomePageIndex(homeIndex);
                contentCells.add(item);
            }
            Collections.sort(contentCells, cellComparator);

            // A default head, visible with title and divider, is added first only when there is at
            // least one cell, so three cells yield four rows.
            if(!contentCells.isEmpty()){
                MartShowHead head = new MartShowHead();
                head.setParent(this);
                contentRows.add(head);
            }

            for(MartShowCell cell : contentCells){
                // One row per cell, so each banner gets its own line in the list.
                Popular.PopularRow row = new Popular.PopularRow();
                row.setParent(this);
                row.getMartShowCells().add(cell);
                contentRows.add(row);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKey() {
        return "bottomButton";
    }

    public void setHomeIndex(int homeIndex) {
        this.homeIndex = homeIndex;
    }

    public static class NoPaddingBannerCell extends MartShowCell {
        private String imgUrl;
        private String startTime;
        /**
         * Shadows the inherited id; the getId and setId overrides below read and write this field,
         * so the parent's id is not touched by them.
         */
        private long id;
        private String workflowName;
        private int weight;
        private long workflowId;
        private boolean preheat;
        private String resName;
        private String targetCity;
        private int contentType;
        private String endTime;
        private int homePageIndex;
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

        @Override
        public long getId() {
            return id;
        }

        @Override
        public void setId(long id) {
            this.id = id;
        }

        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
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

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getHomePageIndex() {
            return homePageIndex;
        }

        public void setHomePageIndex(int homePageIndex) {
            this.homePageIndex = homePageIndex;
        }
    }
}
