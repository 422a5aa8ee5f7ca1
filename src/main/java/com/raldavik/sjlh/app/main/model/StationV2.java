/*
 * Parses a JSON object of integer-keyed entry cells into one StationV2Row, sorting the cells with
 * cellComparator after storing each JSON key as the cell's sort key. It mirrors Station but keeps
 * the row for any non-empty object, with no minimum count, and reads its data under a different
 * JSON key.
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

public class StationV2 extends MartShow {

    public static class StationV2Row extends MartShowRow {
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_STATION_v2;
        }
    }

    public static class StationV2Cell extends MartShowCell {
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

    protected TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, StationV2Cell>>() {
    };

    @Override
    public void fromJSONString(String text) {
        // Any rows added by the parent's parsing are dropped by the clear that follows.
        super.fromJSONString(text);
        try {
            // Clearing precedes parsing, so text that fails to parse leaves no rows once the
            // exception is printed.
            contentRows.clear();
            LinkedHashMap<Integer, StationV2Cell> entryLinkedHashMap = (LinkedHashMap<Integer, StationV2Cell>) JSON.parseObject(text, typeReference);
            Set<Map.Entry<Integer, StationV2Cell>> entries = entryLinkedHashMap.entrySet();
            Iterator<Map.Entry<Integer, StationV2Cell>> iterator = entries.iterator();

            // An empty object leaves contentRows empty, while a single entry still yields a
            // one-cell row.
            if (!iterator.hasNext()) {
                return;
            }

            StationV2Row stationV2Row = new StationV2Row();
            stationV2Row.setParent(this);

            while (iterator.hasNext()) {
                Map.Entry<Integer, StationV2Cell> item = iterator.next();
                StationV2Cell station = item.getValue();
                station.setSortedKey(item.getKey());
                stationV2Row.getMartShowCells().add(station);
            }

            // Sorting happens after all cells are added, so cell order in the row comes from
            // cellComparator, not the map order.
            Collections.sort(stationV2Row.getMartShowCells(), cellComparator);
            contentRows.add(stationV2Row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKey() {
        return "mainEntry";
    }
}
