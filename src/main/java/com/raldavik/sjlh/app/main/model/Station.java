/*
 * Parses a JSON object of integer-keyed station items into a single StationRow, sorted by
 * cellComparator with each JSON key as the sort key. The row is kept only when it holds at least
 * StationRow.THRESHOLD items. Otherwise, or for an empty object, the section ends up with no rows.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Station extends MartShow {

    public static class StationRow extends MartShowRow {
        public static final int THRESHOLD = 3;

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_STATION;
        }
    }

    public static class StationItem extends MartShowCell {
        private String imgUrl;
        private String contentUrl;

        public String getContentUrl() {
            return contentUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    protected TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, StationItem>>() {
    };

    @Override
    public void fromJSONString(String text) {
        // The parent's parsing runs first, then contentRows is cleared, so any rows it built are
        // discarded and only the row below can remain.
        super.fromJSONString(text);
        try {
            contentRows.clear();
            // LinkedHashMap keeps the JSON entry order, though the sort below reorders cells
            // anyway.
            LinkedHashMap<Integer, StationItem> entryLinkedHashMap = (LinkedHashMap<Integer, StationItem>) JSON.parseObject(text, typeReference);
            Set<Map.Entry<Integer, StationItem>> entries = entryLinkedHashMap.entrySet();
            Iterator<Map.Entry<Integer, StationItem>> iterator = entries.iterator();

            if (!iterator.hasNext()) {
                return;
            }

            StationRow stationRow = new StationRow();
            stationRow.setParent(this);

            while (iterator.hasNext()) {
                Map.Entry<Integer, StationItem> item = iterator.next();
                StationItem station = item.getValue();
                station.setSortedKey(item.getKey());
                stationRow.getMartShowCells().add(station);
            }

            Collections.sort(stationRow.getMartShowCells(), cellComparator);

            // With 2 items the row is built but dropped, while 3 or more keep it.
            if (stationRow.getMartShowCells().size() >= StationRow.THRESHOLD) {
                contentRows.add(stationRow);
            }
        } catch (Exception e) {
            // contentRows was already cleared, so a failure here leaves the section with no rows.
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKey() {
        return "mainScroller";
    }
}
