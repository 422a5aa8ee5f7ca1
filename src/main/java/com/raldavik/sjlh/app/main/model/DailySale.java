/*
 * Parses a JSON map of integer keys to DailySaleCell objects, read from the "mosaicPage" key, into
 * one DailyScaleRow that holds every cell in sorted order. The section shows its head only when
 * there are at least SCALE_PER_ROW cells; with fewer it keeps the cells but builds no row.
 * updateHeadStyle runs after the parent's version. It can move the head's title text into the
 * internal head of the row at index 1 and then turn the outer title off. DailyScaleRow carries
 * that internal head state and reports the daily-sale view type.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**每日五折**/
public class DailySale extends MartShow {
    /**
     * Minimum cell count for the section: with 3 cells showHead is false and no row is built, with
     * 4 or more one row is built.
     */
    public static final int SCALE_PER_ROW = 4;
    private TypeReference typeReference = new TypeReference<Map<Integer, DailySaleCell>>(){};

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // Parsing runs before the lists are cleared, so if parseObject throws, the previous
            // cells and rows stay in place.
            Map<Integer, Object> datas = (Map<Integer, Object>) JSON.parseObject(jsonString, typeReference);
            contentRows.clear();
            contentCells.clear();

            Iterator<Map.Entry<Integer, Object>> iterator = datas.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<Integer, Object> entry = iterator.next();
                DailySaleCell cell = (DailySaleCell) entry.getValue();
                cell.setSortedKey(entry.getKey());
                contentCells.add(cell);
            }
            if(contentCells.size() >= SCALE_PER_ROW){
                showHead = true;
            }else{
                showHead = false;
                // This early return leaves contentCells filled but contentRows empty.
                return;
            }
            Collections.sort(contentCells, cellComparator);
            // A single row receives all cells, so 6 parsed cells give one row of 6, not rows of
            // SCALE_PER_ROW.
            DailyScaleRow dailyScaleRow = new DailyScaleRow();
            for(MartShowCell cell : contentCells){
                dailyScaleRow.setParent(this);
                dailyScaleRow.getMartShowCells().add(cell);
            }
            contentRows.add(dailyScaleRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle style) {
        // The parent applies the style first; the code below then reads head.showTitle and
        // head.titleText as the parent left them.
        super.updateHeadStyle(style);
        try {
            if (head == null || contentRows == null) return;
            DailyScaleRow row;
            // Only a list with more than one row has an index 1 to update; the cast throws if that
            // row is not a DailyScaleRow, and the catch prints and ignores the error.
            if(head.showTitle && contentRows.size() > 1) {
                row = (DailyScaleRow) contentRows.get(1);
                row.setInternalHeadText(head.titleText);
                // An empty or null title keeps the internal head hidden even though the text is
                // copied.
                row.setShowInternalHead(!TextUtils.isEmpty(head.titleText));
                // Turning showTitle off moves the title from the section head into the row so it
                // is not shown in both places; if showTitle is still false on a later call, the
                // else branch hides the internal head again.
                head.showTitle = false;
            }else{
                if(!head.showTitle && contentRows.size() > 1) {
                    row = (DailyScaleRow) contentRows.get(1);
                    row.setShowInternalHead(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKey() {
        return "mosaicPage";
    }

    /**
     * Bean that fastjson fills from one map entry; it overrides getId and setId so the id is
     * stored in its own field.
     */
    public static class DailySaleCell extends MartShowCell{
        private String itemListUrl;
        private String startTime;
        private String imgUrl;
        private long id;
        private int weight;
        private boolean preheat;
        private String targetCity;
        private String resName;
        private int contentType;
        private String endTime;
        private long workflowId;
        private String workflowName;
        private String setId;
        private boolean tpsbar;

        public boolean isTpsbar() {
            return tpsbar;
        }

        public void setTpsbar(boolean tpsbar) {
            this.tpsbar = tpsbar;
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

        @Override
        public long getId() {
            return id;
        }

        @Override
        public void setId(long id) {
            this.id = id;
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

        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
        }

        public String getSetId() {
            return setId;
        }

        public void setSetId(String setId) {
            this.setId = setId;
        }
    }

    /**
     * Row with an internal head: showInternalHead starts false and internalHeadText stays unset
     * until updateHeadStyle copies the section title in.
     */
    public static class DailyScaleRow extends MartShowRow{
        private boolean showInternalHead = false;
        private String internalHeadText;

        public boolean isShowInternalHead() {
            return showInternalHead;
        }

        public void setShowInternalHead(boolean showInternalHead) {
            this.showInternalHead = showInternalHead;
        }

        public String getInternalHeadText() {
            return internalHeadText;
        }

        public void setInternalHeadText(String internalHeadText) {
            this.internalHeadText = internalHeadText;
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_DAILY_SALE;
        }
    }
}
