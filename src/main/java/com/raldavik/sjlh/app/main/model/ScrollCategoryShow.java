/*
 * Builds a category section of scrolling item rows from a JSON object of integer-keyed rows.
 * fromJSONString keeps only rows with at least LINE_NUM items, resizes them, records each JSON key
 * as both sort key and layout index, and sorts them with rowComparator. It may then put a shared
 * head between rows, and it always places a fence divider row at the top.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ScrollCategoryShow extends MartShow {

    /**
     * Row type for this section. It carries its own image URL field behind the overridden
     * accessors.
     */
    public static class ScrollCategoryRow extends ScrollingRow {

        public static final int LINE_NUM = 6;

        private String imgUrl;//标题背景图

        @Override
        public String getImgUrl() {
            return imgUrl;
        }

        @Override
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_SCROLL_CATEGORY;
        }
    }

    private TypeReference typeReference = new TypeReference<Map<Integer, ScrollCategoryRow>>() {
    };

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // The second clear after parsing also drops anything left from before. A failure after
            // the first clear leaves the section empty.
            contentRows.clear();
            Map<Integer, ScrollCategoryRow> categoryRowMap = (Map<Integer, ScrollCategoryRow>) JSON.parseObject(
                    jsonString, typeReference);

            contentRows.clear();

            for (Map.Entry<Integer, ScrollCategoryRow> scrollCategoryRowEntry : categoryRowMap
                    .entrySet()) {
                ScrollCategoryRow scrollCategoryRow = scrollCategoryRowEntry
                        .getValue();
                // Rows with missing items or fewer than 6 are skipped; a row of 8 is kept and
                // passed to resize(6).
                if (scrollCategoryRow == null || scrollCategoryRow.getItemList() == null
                        || scrollCategoryRow.getItemList().size() < ScrollCategoryRow.LINE_NUM)
                    continue;
                scrollCategoryRow
                        .setSortedKey(scrollCategoryRowEntry.getKey());
                scrollCategoryRow.resize(ScrollCategoryRow.LINE_NUM);
                scrollCategoryRow.setParent(this);
                // The JSON key is also stored as the layout index, next to its use as the sort
                // key.
                scrollCategoryRow.setLayoutIndex(scrollCategoryRowEntry.getKey());
                contentRows.add(scrollCategoryRow);
            }

            Collections.sort(contentRows, rowComparator);

            // Only showDivider is set here. Whether heads are inserted below depends on the value
            // of showTitle as MartShowHead starts it.
            head = new MartShowHead();
            head.showDivider = true;

            if (head.showTitle && contentRows != null && !contentRows.isEmpty()) {

                List newRows = new ArrayList<>();

                // A head goes only between rows, not before the first one, so [A, B, C] becomes
                // [A, head, B, head, C].
                for (int index = 0; index < contentRows.size(); index++) {
                    if (index > 0)
                        newRows.add(head);
                    newRows.add(contentRows.get(index));
                }

                // This swaps in a new list object for contentRows rather than filling the old one.
                contentRows = newRows;
            }

            // The divider row is placed at index 0 after the interleaving, so it stays first even
            // when no category rows survive. No parent is set on it here.
            FenceDivision.FenceDivisionRow divisionRow = new FenceDivision.FenceDivisionRow();
            divisionRow.addMartShowCell(new FenceDivision.FenceDivisionCell());

            contentRows.add(0, divisionRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addtest(ScrollingRow.ScrollMoreCell cell, int i) {
        if (cell == null)
            return;
        long k = i + 1;
        cell.setShopId(k);
        cell.setItemId(k);
        cell.setItemBrand("士力架");
        cell.setItemName("巧克力");
        cell.setItemPrice(900);
        cell.setStock(4);
        cell.setLimit(true);
        cell.setLimitNum(3);
        cell.setProperty("500g/包");
        cell.setDiscount(true);
        cell.setImgUrl("http://img.example/img/n/09/06/1473149853713_6088.jpg");
        cell.setItemPromotionPrice(400);
        cell.setPromotionType("满减");
    }

    /**
     * Fixed key string this section reports.
     */
    @Override
    public String getJSONKey() {
        return "chosenCategory";
    }
}
