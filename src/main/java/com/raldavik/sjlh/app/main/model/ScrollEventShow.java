/*
 * Builds a special-event section of scrolling item rows from a JSON object of integer-keyed
 * ScrollEventRow values. Each row carries two heading lines and a promotion type read from JSON.
 * fromJSONString drops rows with fewer than LINE_NUM items and resizes the rest to COUNT_PER_ROW.
 * It then links the kept rows to this section and sorts them with rowComparator. The class does
 * not override updateHeadStyle, so head handling is the superclass's.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Map;

public class ScrollEventShow extends MartShow {

    /**
     * The size passed to resize for each kept row. It is separate from the LINE_NUM minimum used
     * for filtering.
     */
    private static final int COUNT_PER_ROW = 8;

    private TypeReference typeReference = new TypeReference<Map<Integer, ScrollEventRow>>() {
    };

    /**
     * Row type for this section. h1, h2 and promotionType are filled from the row's JSON fields by
     * fastjson through the setters.
     */
    public static class ScrollEventRow extends ScrollingRow {

        public static final int LINE_NUM = 4;
        private String h1;
        private String h2;
        private String promotionType;

        public String getH1() {
            return h1;
        }

        public void setH1(String h1) {
            this.h1 = h1;
        }

        public String getH2() {
            return h2;
        }

        public void setH2(String h2) {
            this.h2 = h2;
        }

        public String getPromotionType() {
            return promotionType;
        }

        public void setPromotionType(String promotionType) {
            this.promotionType = promotionType;
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_SCROLL_EVENT;
        }
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            Map<Integer, ScrollEventRow> eventRowMap = (Map<Integer, ScrollEventRow>) JSON
                    .parseObject(jsonString, typeReference);

            // The clear comes after the parse, so malformed JSON keeps the old rows. A null map
            // throws after the clear and leaves the section empty.
            contentRows.clear();

            for (Map.Entry<Integer, ScrollEventRow> scrollEventRowEntry : eventRowMap
                    .entrySet()) {
                ScrollEventRow scrollEventRow = scrollEventRowEntry.getValue();
                // The filter threshold is LINE_NUM (4) and the resize target is COUNT_PER_ROW (8).
                // A row of 3 items is dropped, while a row of 5 is kept and passed to resize(8).
                if (scrollEventRow == null || scrollEventRow.getItemList() == null
                        || scrollEventRow.getItemList().size() < ScrollEventRow.LINE_NUM)
                    continue;
                scrollEventRow
                        .setSortedKey(scrollEventRowEntry.getKey());
                scrollEventRow.resize(COUNT_PER_ROW);
                scrollEventRow.setParent(this);
                contentRows.add(scrollEventRow);
            }

            // Parents are set inside the loop, so sorting only reorders rows that are already
            // linked to this section.
            Collections.sort(contentRows, rowComparator);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addTitle(ScrollEventRow scrollEventRow) {
        // 测试数据
        scrollEventRow.setH1("特色活动 鲜果缤纷");
        scrollEventRow.setH2("满38减5");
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
        cell.setPromotionType("满减");
        cell.setProperty("500/包");
        cell.setStock(4);
        cell.setLimit(true);
        cell.setLimitNum(3);
        cell.setDiscount(true);
        cell.setImgUrl("http://img.example/img/n/09/06/1473149853713_6088.jpg");
        cell.setItemPromotionPrice(124720);
    }

    /**
     * Fixed key string this section reports.
     */
    @Override
    public String getJSONKey() {
        return "specialActivity";
    }
}
