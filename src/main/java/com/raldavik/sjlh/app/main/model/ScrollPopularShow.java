/*
 * Builds a themed section of scrolling item rows from a JSON object of integer-keyed rows. Each
 * row carries its own image URL and link. fromJSONString keeps rows with at least COUNT_MIN_GROUP
 * items and leaves them unresized. It then sorts them with rowComparator, after each takes its
 * JSON key, and links them to this section. updateHeadStyle builds a head from HeadStyle and
 * places it before every row, so it expects to run once on freshly parsed rows.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ScrollPopularShow extends MartShow {

    private static final int COUNT_MIN_GROUP = 4;

    private TypeReference typeReference = new TypeReference<Map<Integer, ScrollingPopularRow>>() {
    };

    /**
     * Row type that keeps its image and link in its own fields behind the overridden accessors, so
     * fastjson fills these fields.
     */
    public static class ScrollingPopularRow extends ScrollingRow {

        private String imgUrl, contentUrl;

        @Override
        public String getImgUrl() {
            return imgUrl;
        }

        @Override
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public String getContentUrl() {
            return contentUrl;
        }

        @Override
        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_SCROLL_POPULAR;
        }

    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            Map<Integer, ScrollingPopularRow> popularRowMap = (Map<Integer, ScrollingPopularRow>) JSON.parseObject(
                    jsonString, typeReference);

            // Clearing after the parse keeps the old rows when the JSON is malformed. A null map
            // throws after the clear and leaves the section empty.
            contentRows.clear();

            for (Map.Entry<Integer, ScrollingPopularRow> scrollingPopularRowEntry : popularRowMap
                    .entrySet()) {
                ScrollingPopularRow scrollingPopularRow = scrollingPopularRowEntry
                        .getValue();

                // Rows with null or fewer than 4 items are skipped. Longer rows keep all their
                // items, because no resize happens here.
                if (scrollingPopularRow == null || scrollingPopularRow.getItemList() == null || scrollingPopularRow.getItemList().size() < COUNT_MIN_GROUP)
                    continue;

                scrollingPopularRow.setSortedKey(scrollingPopularRowEntry.getKey());

                contentRows.add(scrollingPopularRow);
            }

            Collections.sort(contentRows, rowComparator);

            // Parent links are set after sorting and cover only the surviving rows.
            for (MartShowRow row : contentRows)
                row.setParent(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle headStyle) {
        // Returns without changes when styling is missing, the head is turned off, or no rows
        // survived parsing.
        if (headStyle == null || !showHead || contentRows.isEmpty())
            return;

        head = new MartShowHead();
        // The divider and title flags need the exact string "true". The countdown is shown when
        // buyTime is non-empty.
        head.showDivider = TextUtils.equals(headStyle.divider, "true") ? true : false;
        head.showTitle = TextUtils.equals(headStyle.titleBar, "true") ? true : false;
        head.iconUrl = headStyle.titleImage;
        head.titleText = headStyle.titleName;
        head.buyTime = headStyle.buyTime;
        head.showCountDown = TextUtils.isEmpty(headStyle.buyTime) ? false : true;

        // One head instance goes before each row, so rows [A, B, C] become [head, A, head, B,
        // head, C]. A second call would also put a head before each existing head.
        if (head.showDivider || head.showTitle) {
            List contentRowsNew = new ArrayList<>();
            for (MartShowRow row : contentRows) {
                contentRowsNew.add(head);
                contentRowsNew.add(row);
            }
            contentRows.clear();
            contentRows.addAll(contentRowsNew);
        }
    }

    /**
     * Fixed key string this section reports.
     */
    @Override
    public String getJSONKey() {
        return "themeItemList";
    }
}
