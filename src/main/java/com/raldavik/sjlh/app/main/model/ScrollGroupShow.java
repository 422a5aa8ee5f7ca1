/*
 * Builds a group-buy section of scrolling item rows from a JSON object of integer-keyed rows. Rows
 * with fewer than COUNT_MIN_GROUP items are skipped. The rest keep their full item lists, without
 * any resize, and are sorted with rowComparator before being linked to this section.
 * updateHeadStyle then places one shared head before each row and should run once after each
 * parse.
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

public class ScrollGroupShow extends MartShow {

    private static final int COUNT_MIN_GROUP = 4;

    private TypeReference typeReference = new TypeReference<Map<Integer, ScrollingGroupRow>>() {
    };

    public static class ScrollingGroupRow extends ScrollingRow {

        @Override
        public int getViewType() {
            // This row uses the same view type as ScrollPopularShow's rows.
            return MartShowFactory.VIEW_TYPE_SCROLL_POPULAR;
        }
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            Map<Integer, ScrollingGroupRow> groupRowMap = (Map<Integer, ScrollingGroupRow>) JSON.parseObject(
                    jsonString, typeReference);

            // A parse failure leaves the old rows, while a null map throws after this clear and
            // empties the section.
            contentRows.clear();

            for (Map.Entry<Integer, ScrollingGroupRow> scrollingGroupRowEntry : groupRowMap
                    .entrySet()) {
                ScrollingGroupRow scrollingGroupRow = scrollingGroupRowEntry
                        .getValue();

                // The threshold is a minimum only: 3 items drop the row, and 10 items stay as 10.
                if (scrollingGroupRow == null || scrollingGroupRow.getItemList() == null || scrollingGroupRow.getItemList().size() < COUNT_MIN_GROUP)
                    continue;
                scrollingGroupRow.setSortedKey(scrollingGroupRowEntry.getKey());
                contentRows.add(scrollingGroupRow);
            }

            Collections.sort(contentRows, rowComparator);

            for (MartShowRow row : contentRows)
                row.setParent(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle headStyle) {

        // Nothing is built without styling, with the head switched off, or when no rows exist.
        if (headStyle == null || !showHead || contentRows.isEmpty())
            return;

        head = new MartShowHead();
        // Only the exact string "true" turns the divider or title on. A non-empty buyTime turns on
        // the countdown.
        head.showDivider = TextUtils.equals(headStyle.divider, "true") ? true : false;
        head.showTitle = TextUtils.equals(headStyle.titleBar, "true") ? true : false;
        head.iconUrl = headStyle.titleImage;
        head.titleText = headStyle.titleName;
        head.buyTime = headStyle.buyTime;
        head.showCountDown = TextUtils.isEmpty(headStyle.buyTime) ? false : true;

        // Rows [A, B] become [head, A, head, B], all sharing one head instance. If neither the
        // divider nor the title is on, the list is left alone.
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

    @Override
    public String getJSONKey() {
        return "pintuanItemList";
    }
}
