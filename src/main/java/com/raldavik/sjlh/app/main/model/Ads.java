/*
 * Parses the "cyclePages" floor JSON, an object whose integer keys map to AdsItem values, into at
 * most one row. That row holds every non-null item, ordered by cellComparator. Earlier rows are
 * cleared first, so repeated calls replace the rows instead of adding to them.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 轮播广告楼层 "cyclePages"：序号 → 广告图，全部放进一行 ·
 */
public class Ads extends MartShow {

    /**
     * This field is protected, so a subclass can change the parsed map type without overriding
     * fromJSONString.
     */
    protected TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, AdsItem>>() {
    };

    @Override
    public void fromJSONString(String json) {
        // The row is added only at the end, so any exception is printed and leaves contentRows
        // empty.
        try {
            contentRows.clear();
            Map<Integer, AdsItem> map = (Map<Integer, AdsItem>) JSON.parseObject(json, typeReference);
            MartShowRow row = newRow();
            row.setParent(this);
            for (Map.Entry<Integer, AdsItem> entry : map.entrySet()) {
                AdsItem item = entry.getValue();
                if (item != null) {
                    // The JSON key is stored on the item before sorting. The LinkedHashMap keeps
                    // the JSON order only until the sort below reorders the cells.
                    item.setSortedKey(entry.getKey());
                    row.getMartShowCells().add(item);
                }
            }
            Collections.sort(row.getMartShowCells(), cellComparator);
            // An empty or all-null map adds no row, so contentRows stays empty.
            if (!row.getMartShowCells().isEmpty()) {
                contentRows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ads2 overrides this factory method, so the same parsing yields its own row and view type.
     */
    protected MartShowRow newRow() {
        return new AdsRow();
    }

    @Override
    public String getJSONKey() {
        return "cyclePages";
    }

    public static class AdsRow extends MartShowRow {
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_ADS;
        }
    }

    public static class AdsItem extends MartShowCell {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
