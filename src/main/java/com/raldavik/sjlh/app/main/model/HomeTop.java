/*
 * Turns a numbered map of top items into one row per item. Each parsed item is marked AD, tagged
 * with its map key and collected into contentCells. The cells are then sorted, and each one is
 * wrapped in its own HomeTopRow in that sorted order.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Map;

/**
 * Homepage top MartShow (with stub)
 */
public class HomeTop extends MartShow {

    private TypeReference typeReference = new TypeReference<Map<Integer, HomeTopRowItem>>() {
    };


    /**
     * Its view type is VIEW_TYPE_HOME_TOP; when built by fromJSONString it holds exactly one cell.
     */
    public static class HomeTopRow extends MartShowRow {

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_HOME_TOP;
        }
    }

    public static class HomeTopRowItem extends MartShowCell {
        /**
         * Cell type codes; fromJSONString sets every parsed cell to AD, so STUB is never assigned
         * in this class.
         */
        public static final int AD = 1;
        public static final int STUB = 2;

        /**
         * Overwritten with AD on every parse, whatever the JSON holds.
         */
        int type;   // AD/STUB
        private String workflowName;    //工作流名称.
        private String navTextColor;    //导航栏字体颜色.
        private String imgUrl;          //图片链接.

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }

        public String getNavTextColor() {
            return navTextColor;
        }

        public void setNavTextColor(String navTextColor) {
            this.navTextColor = navTextColor;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    @Override
    public void fromJSONString(String json) {
        try {
            // Parsing runs before the clears below, so a parse exception keeps the previous rows
            // and cells.
            Map<Integer, HomeTopRowItem>  map = (Map<Integer, HomeTopRowItem>) JSON.parseObject(json, typeReference);
            // clear previous data.
            contentRows.clear();
            contentCells.clear();

            // 1.Construct HomeTopRowItem.
            for (Map.Entry<Integer, HomeTopRowItem> entry : map.entrySet()) {
                HomeTopRowItem cell = entry.getValue();
                cell.setType(HomeTopRowItem.AD);    // every cell is an AD
                cell.setSortedKey(entry.getKey());
                contentCells.add(cell);
            }

            // 2.Sort the cells, then add them into HomeTopRow.
            Collections.sort(contentCells, cellComparator);
            // Each cell gets its own row: three entries give three HomeTopRows of one cell each,
            // in sorted order.
            for (MartShowCell cell : contentCells) {
                HomeTopRow row = new HomeTopRow();
                row.setParent(this);
                row.getMartShowCells().add(cell);
                contentRows.add(row);
            }
        } catch (Exception ex) {
            // Exceptions are printed and swallowed, so the lists may be left partly filled.
            ex.printStackTrace();
        }
    }


    @Override
    public String getJSONKey() {
        return "closeableShopSign";
    }

}
