/*
 * Builds a single tool-bar row from a JSON object of integer-keyed tool items. It shows the row
 * only when exactly TOOL_ACCOUNT items arrive, sorting them with cellComparator after each item
 * takes its JSON key. QuickToolItem holds the image, link and title text for each tool.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class QuickTool extends MartShow {

    private static final int TOOL_ACCOUNT = 3;

    /**
     * A LinkedHashMap is requested so fastjson keeps entries in the order they appear in the JSON.
     */
    protected TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, QuickToolItem>>() {
    };

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // Rows are cleared before parsing, so any failure, including a null map, leaves the
            // section with no tool bar at all.
            contentRows.clear();
            Map<Integer, QuickToolItem> qiuckToolItemMap = (Map<Integer, QuickToolItem>) JSON.parseObject(jsonString, typeReference);

            Iterator<Map.Entry<Integer, QuickToolItem>> iterator = qiuckToolItemMap.entrySet().iterator();
            // An empty JSON object returns with no rows.
            if (!iterator.hasNext())
                return;

            QuickToolRow quickToolRow = new QuickToolRow();
            quickToolRow.setParent(this);

            while (iterator.hasNext()) {
                Map.Entry<Integer, QuickToolItem> item = iterator.next();
                QuickToolItem quickToolItem = item.getValue();
                quickToolItem.setSortedKey(item.getKey());

                quickToolRow.getMartShowCells().add(quickToolItem);
            }

            // The count must match exactly: 2 or 4 items give no row, and only 3 items produce a
            // sorted, visible tool bar.
            if (quickToolRow.getMartShowCells().size() == TOOL_ACCOUNT) {
                Collections.sort(quickToolRow.getMartShowCells(), cellComparator);
                contentRows.add(quickToolRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static class QuickToolRow extends MartShowRow {

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_QUICK_TOOL;
        }
    }

    public static class QuickToolItem extends MartShowCell {

        private String imgUrl, contentUrl, title, subTitle;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        /**
         * The item keeps its link in its own field and overrides the superclass accessors, so get
         * and set both use this field.
         */
        @Override
        public String getContentUrl() {
            return contentUrl;
        }

        @Override
        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }
    }

    @Override
    public String getJSONKey() {
        return "toolsBar";
    }
}
