/*
 * Builds the "bottomBanner" section. fromJSONString parses a map of integer keys to BottomAdsCell,
 * stores each key on its cell, sorts the inherited contentCells list with cellComparator and then
 * gives each cell its own row. The rows are Popular.PopularRow instances, so these banners take
 * that class's view type instead of one of their own. BottomAdsCell only carries data, and its
 * fields are package-private.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * "bottomBanner" data: a map of index to ad cell; each cell, after sorting, becomes its own row.
 */

public class BottomAds extends MartShow{
    /**
     * Captures Map<Integer, BottomAdsCell> at runtime so fastjson converts values to
     * BottomAdsCell; the raw field type forces the cast in fromJSONString.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer,BottomAdsCell>>(){};

    @Override
    public void fromJSONString(String json) {
        try {
            // Both inherited lists are cleared, so a second call replaces the banners rather than
            // duplicating them.
            contentRows.clear();
            contentCells.clear();
            Map<Integer, BottomAdsCell> map = (Map<Integer, BottomAdsCell>) JSON.parseObject(json, typeReference);
            Set<Map.Entry<Integer, BottomAdsCell>> entries = map.entrySet();
            Iterator<Map.Entry<Integer, BottomAdsCell>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, BottomAdsCell> entry = iterator.next();
                BottomAdsCell cell = entry.getValue();
                // Keeping the key on the cell lets the sort restore the server's index order,
                // whatever order the parsed map iterates in.
                cell.setSortedKey(entry.getKey());
                contentCells.add(cell);
            }

            //排序
            Collections.sort(contentCells, cellComparator);
            // Each cell gets its own row in sorted order, so three cells give three rows.
            for (MartShowCell cell : contentCells) {
                Popular.PopularRow popularRow = new Popular.PopularRow();
                popularRow.setParent(this);
                popularRow.getMartShowCells().add(cell);
                this.contentRows.add(popularRow);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void updateHeadStyle(HeadStyle headStyle) {
        super.updateHeadStyle(headStyle);
    }

    @Override
    public String getJSONKey() {
        return "bottomBanner";
    }

    public static class BottomAdsCell extends MartShowCell{
        long workflowId;
        /**
         * contentType, weight and preheat are stored as parsed; nothing in this section reads them
         * when building rows.
         */
        int contentType;
        int weight;
        boolean preheat;
        String imgUrl;
        String countPoint;
        String workflowName;
        String imgHeight;
        String resName;
        String targetCity;
        /**
         * startTime and endTime are kept as strings; no parsing or time-window check happens here.
         */
        String startTime;
        String endTime;

        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
        }

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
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

        public String getCountPoint() {
            return countPoint;
        }

        public void setCountPoint(String countPoint) {
            this.countPoint = countPoint;
        }

        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }

        public String getImgHeight() {
            return imgHeight;
        }

        public void setImgHeight(String imgHeight) {
            this.imgHeight = imgHeight;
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

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }


}
