/*
 * Parses a JSON object whose keys are integers and whose values are scene items into one row of
 * cells sorted with cellComparator. contentRows is rebuilt on each parse and holds at most one
 * row, which is left out when no item survives. The row and its cells point back to this floor
 * through setParent.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 场景楼层 "changjing"：序号 → 场景图，全部放进一行 ·
 */
public class MomentShow extends MartShow {

    /**
     * The LinkedHashMap target keeps the JSON key order while parsing, and the raw TypeReference
     * is why the result needs the unchecked cast below.
     */
    private TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, MomentShowItem>>() {
    };

    @Override
    public void fromJSONString(String json) {
        try {
            contentRows.clear();
            Map<Integer, MomentShowItem> map = (Map<Integer, MomentShowItem>) JSON.parseObject(json, typeReference);
            MomentShowRow row = new MomentShowRow();
            row.setParent(this);
            for (Map.Entry<Integer, MomentShowItem> entry : map.entrySet()) {
                MomentShowItem item = entry.getValue();
                // Null values are skipped, so an object with one null entry and one filled entry
                // gives a single cell.
                if (item != null) {
                    // Each cell keeps its JSON key as its sorted key before the row is sorted with
                    // cellComparator.
                    item.setSortedKey(entry.getKey());
                    row.getMartShowCells().add(item);
                }
            }
            Collections.sort(row.getMartShowCells(), cellComparator);
            // An empty object, or one with only null values, leaves the floor with no rows instead
            // of an empty row.
            if (!row.getMartShowCells().isEmpty()) {
                contentRows.add(row);
            }
        } catch (Exception e) {
            // Any failure is printed and the floor stays empty, because the rows were cleared
            // first and the row is added only after the loop and the sort finish.
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKey() {
        return "changjing";
    }

    /**
     * All scenes share this one row, drawn with the moment-show view type.
     */
    public static class MomentShowRow extends MartShowRow {
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_MOMENT_SHOW;
        }
    }

    public static class MomentShowItem extends MartShowCell {
        private String img;
        private String title;
        private String targetCity;
        private String workflowTheme;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTargetCity() {
            return targetCity;
        }

        public void setTargetCity(String targetCity) {
            this.targetCity = targetCity;
        }

        public String getWorkflowTheme() {
            return workflowTheme;
        }

        public void setWorkflowTheme(String workflowTheme) {
            this.workflowTheme = workflowTheme;
        }
    }
}
