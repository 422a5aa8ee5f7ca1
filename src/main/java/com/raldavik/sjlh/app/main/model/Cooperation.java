/*
 * Turns a JSON map of integer keys to CooperationCell objects into a sorted cell list and wraps
 * each cell in its own single-cell Popular.PopularRow, reading that map from the "largeBanner"
 * key. The constructor gives the section a head whose title image is a drawable resource. Each
 * fromJSONString call rebuilds contentRows and contentCells from scratch. updateHeadStyle depends
 * on that result and passes the style to the parent only when parsing produced at least one cell.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**优品合作**/
public class Cooperation extends MartShow {
    /**
     * The anonymous subclass keeps the generic Map<Integer, CooperationCell> type at runtime, so
     * fastjson builds CooperationCell values instead of plain JSON objects.
     */
    TypeReference typeReference = new TypeReference<Map<Integer, CooperationCell>>(){};
    public Cooperation(){
        head = new MartShowHead();
        head.titleImage = R.drawable.title_image_cooperation;
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // Both lists are cleared before parsing, so a parse failure leaves this section with
            // no cells and no rows rather than the previous ones.
            contentRows.clear();
            contentCells.clear();
            Map<Integer, Object> datas = (Map<Integer, Object>) JSON.parseObject(jsonString, typeReference);
            Iterator<Map.Entry<Integer, Object>> iterator = datas.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<Integer, Object> entry = iterator.next();
                CooperationCell cell = (CooperationCell) entry.getValue();
                // The map key is kept on the cell as its sorted key before the cells are ordered
                // with cellComparator.
                cell.setSortedKey(entry.getKey());
                contentCells.add(cell);
            }
            Collections.sort(contentCells, cellComparator);
            for(MartShowCell cell : contentCells){
                // Every cell gets its own row, so N parsed cells give N rows in sorted order, all
                // of the Popular row type.
                MartShowRow row = new Popular.PopularRow();
                row.getMartShowCells().add((CooperationCell) cell);
                contentRows.add(row);
            }
        } catch (Exception e) {
            // Any parse or cast error is printed and swallowed, including a null parse result
            // failing at entrySet, so the caller gets no signal.
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle style) {
        // With no cells the head style is left unchanged, so an empty section does not restyle its
        // head.
        if(!contentCells.isEmpty())
            super.updateHeadStyle(style);
    }

    @Override
    public String getJSONKey() {
        return "largeBanner";
    }

    /**
     * Bean that fastjson fills from one entry of the JSON map; its package-access fields are read
     * and written through the getters and setters below.
     */
    public static class CooperationCell extends MartShowCell{
        String countPoint;
        String brand_shopId_list;
        long workflowId;
        String imgUrl;
        String startTime;
        String workflowName;
        int contentType;
        int weight;
        boolean preheat;
        String targetCity;
        String resName;
        String endTime;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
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

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getBrand_shopId_list() {
            return brand_shopId_list;
        }

        public void setBrand_shopId_list(String brand_shopId_list) {
            this.brand_shopId_list = brand_shopId_list;
        }

        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
        }

        public String getCountPoint() {
            return countPoint;
        }

        public void setCountPoint(String countPoint) {
            this.countPoint = countPoint;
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
    }
}
