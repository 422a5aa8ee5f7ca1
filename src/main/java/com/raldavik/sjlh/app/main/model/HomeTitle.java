/*
 * Builds at most one title row from a map of numbered items. fromJSONString tags each item with
 * its map key, gathers all of them into a single HomeTitleRow, sorts that row's cells with the
 * inherited cellComparator and stores it as the only content row.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HomeTitle extends MartShow {

    /**
     * A LinkedHashMap keeps the entries in the order they appear in the JSON until the sort.
     */
    protected TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, HomeTitleItem>>() {
    };

    @Override
    public void fromJSONString(String json) {
        try{
            // Cleared first, so an empty map, or any exception caught below, leaves no title row.
            contentRows.clear();
            LinkedHashMap<Integer, HomeTitleItem> map = (LinkedHashMap<Integer, HomeTitleItem>) JSON.parseObject(json, typeReference);
            Iterator<Map.Entry<Integer, HomeTitleItem>> it = map.entrySet().iterator();
            // An empty object yields no row at all rather than an empty row.
            if (!it.hasNext()) {
                return;
            }
            HomeTitleRow row = new HomeTitleRow();
            row.setParent(this);
            while (it.hasNext()) {
                Map.Entry<Integer, HomeTitleItem> homeTitleEntry = it.next();
                HomeTitleItem homeTitleItem = homeTitleEntry.getValue();
                homeTitleItem.setSortedKey(homeTitleEntry.getKey());
                row.getMartShowCells().add(homeTitleItem);
            }
            Collections.sort(row.getMartShowCells(), cellComparator);
            contentRows.add(row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKey() {
        return "homeTitle";
    }

    public static class HomeTitleRow extends MartShowRow{

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_HOME_TITLE;
        }
    }

    /**
     * One title entry: text, resource name and workflow name, all plain fields filled from JSON.
     */
    public static class HomeTitleItem extends MartShowCell {

        private String text;
        private String resName;
        private String workflowName;

        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }

        public String getResName() {
            return resName;
        }

        public void setResName(String resName) {
            this.resName = resName;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
