/*
 * Builds one scrolling daily-banner row from a JSON object of integer-keyed cells. All cells are
 * collected into a single ScrollingDailyRow and sorted with cellComparator after each takes its
 * JSON key. The row is shown only when at least COUNT_SCROLL_DAILY cells arrive. Head styling is
 * left to the superclass.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class ScrollDailyShow extends MartShow {

    private static final int COUNT_SCROLL_DAILY = 3;

    private TypeReference typeReference = new TypeReference<Map<Integer, ScrollingDailyCell>>() {
    };

    public static class ScrollingDailyCell extends MartShowCell {

        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    public static class ScrollingDailyRow extends MartShowRow {

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_SCROLL_DAILY;
        }
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            Map<Integer, ScrollingDailyCell> mapDailyInfo = (Map<Integer, ScrollingDailyCell>) JSON.parseObject(
                    jsonString, typeReference);
            // Fewer than 3 cells returns before the clear, so the rows from an earlier parse stay
            // in place.
            if (mapDailyInfo == null || mapDailyInfo.size() < COUNT_SCROLL_DAILY)
                return;

            contentRows.clear();

            Iterator<Map.Entry<Integer, ScrollingDailyCell>> iterator = mapDailyInfo
                    .entrySet().iterator();

            // All cells share this one row, so 5 cells give one row of 5.
            ScrollingDailyRow dailyRow = new ScrollingDailyRow();
            while (iterator.hasNext()) {

                Map.Entry<Integer, ScrollingDailyCell> mapEntry = iterator
                        .next();

                ScrollingDailyCell dailyCell = mapEntry.getValue();
                dailyCell.setSortedKey(mapEntry.getKey());
                dailyRow.addMartShowCell(dailyCell);
            }

            Collections.sort(dailyRow.getMartShowCells(), cellComparator);
            dailyRow.setParent(this);
            contentRows.add(dailyRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle headStyle) {
        // Styling is left entirely to the superclass.
        super.updateHeadStyle(headStyle);
    }

    @Override
    public String getJSONKey() {
        return "sizeChangeBanner";
    }
}
