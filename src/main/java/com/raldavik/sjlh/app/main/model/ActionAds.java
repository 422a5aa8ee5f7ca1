/*
 * Turns the "resizableBanner" JSON into display rows for the inherited section model.
 * fromJSONString parses a map of integer keys to ActionAdsCell and wraps every cell in its own
 * ActionAdsRow, with this section as the row's parent. Rows follow the parsed map's iteration
 * order and are not sorted by key, unlike the sibling sections that call cellComparator.
 * Category.addActionBanner later splices these rows into a category section and reads a cell's
 * resName directly, which works because the cell fields are package-private.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Desc:
 *  "resizableBanner" data: a map of index to ad cell (workflowId, workflowName, imgUrl, imgHeight, resName, ...),
 *  every entry becomes its own row.
 */
public final class ActionAds extends MartShow {
    private List<ActionAdsCell> cells = new ArrayList<>();


    /**
     * The anonymous subclass keeps the generic key and value types at runtime, so fastjson builds
     * Integer keys and ActionAdsCell values; the raw field type is why the parse result needs a
     * cast.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer,ActionAdsCell>>(){};


    @Override
    public void fromJSONString(String json) {

        // Clearing first makes a repeated call replace the previous content instead of appending
        // to it.
        try {
            contentRows.clear();
            cells.clear();
            Map<Integer, ActionAdsCell> map = (Map<Integer, ActionAdsCell>) JSON.parseObject(json, typeReference);
            Set<Map.Entry<Integer, ActionAdsCell>> entrys = map.entrySet();
            Iterator<Map.Entry<Integer, ActionAdsCell>> iterator = entrys.iterator();
            while (iterator.hasNext()){
                Map.Entry<Integer,ActionAdsCell> entry = iterator.next();

                ActionAdsRow row = new ActionAdsRow();
                row.setParent(this);
                ActionAdsCell cell = entry.getValue();
                row.getMartShowCells().add(cell);
                this.contentRows.add(row);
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
        return "resizableBanner";
    }

    public static class ActionAdsCell extends MartShowCell{
        long workflowId;
        String workflowName;
        String imgUrl;
        String imgHeight;
        String resName;


        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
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
    }


    public static class ActionAdsRow extends MartShowRow{
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_LH_ACTION_ADS;
        }
    }
}
