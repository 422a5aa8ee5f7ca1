/*
 * Builds a section of horizontally scrolling item rows from a JSON object of integer-keyed rows.
 * fromJSONString keeps only rows with at least COUNT_PER_ROW items, resizes them to that count,
 * sorts them with rowComparator and links them to this section. updateHeadStyle then builds a head
 * from the server HeadStyle and puts it in front of every row. It expects contentRows to hold only
 * the rows that fromJSONString built, so it should run once after each parse.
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

public class PopularShowV4 extends MartShow {

    public static final int COUNT_PER_ROW = 3;

    private TypeReference typeReference = new TypeReference<Map<Integer, PopularRowV4>>() {
    };

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // The parse runs before the clear, so malformed JSON keeps the previous rows. A null
            // map throws after the clear and leaves the section empty.
            Map<Integer, PopularRowV4> popularRowMap = (Map<Integer, PopularRowV4>) JSON.parseObject(jsonString, typeReference);

            contentRows.clear();

            for (Map.Entry<Integer, PopularRowV4> popularRowEntry : popularRowMap
                    .entrySet()) {
                PopularRowV4 popularRow = popularRowEntry.getValue();

                // For example, a row of 2 items is dropped, while a row of 5 is kept and passed to
                // resize(3).
                if (popularRow == null || popularRow.getItemList() == null || popularRow.getItemList().size() < COUNT_PER_ROW) continue;

                popularRow.setSortedKey(popularRowEntry.getKey());
                popularRow.resize(COUNT_PER_ROW);
                contentRows.add(popularRow);
            }

            // Parent links are set after sorting. They cover only the rows that survived the
            // filter.
            Collections.sort(contentRows, rowComparator);

            for (MartShowRow row : contentRows)
                row.setParent(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle headStyle) {

        // No head is built when styling is absent, the head is switched off, or there are no rows
        // to put it over.
        if (headStyle == null || !showHead || contentRows.isEmpty())
            return;

        head = new MartShowHead();
        // Only the exact string "true" turns the divider or title on. A countdown is shown
        // whenever buyTime is non-empty.
        head.showDivider = TextUtils.equals(headStyle.divider, "true") ? true : false;
        head.showTitle = TextUtils.equals(headStyle.titleBar, "true") ? true : false;
        head.iconUrl = headStyle.titleImage;
        head.titleText = headStyle.titleName;
        head.buyTime = headStyle.buyTime;
        head.showCountDown = TextUtils.isEmpty(headStyle.buyTime) ? false : true;

        // Every row gets the same head instance in front of it, so rows [A, B] become [head, A,
        // head, B]. If neither the divider nor the title is on, the rows stay as they are.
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

    public static class PopularRowV4 extends ScrollingRow {

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_POPULAR_V4;
        }
    }

    @Override
    public String getJSONKey() {
        return "activityItemList";
    }
}
