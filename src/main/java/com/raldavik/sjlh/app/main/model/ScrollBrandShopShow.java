/*
 * Builds one scrolling brand-shop row from a JSON object of integer-keyed cells. All cells go into
 * a single ScrollingBrandShopRow, sorted by cellComparator after each cell takes its JSON key. The
 * row is shown only when at least COUNT_SCROLL_BRAND cells arrive. Head styling is left to the
 * superclass.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class ScrollBrandShopShow extends MartShow {

    private static final int COUNT_SCROLL_BRAND = 4;

    private TypeReference typeReference = new TypeReference<Map<Integer, ScrollingBrandShopCell>>() {
    };

    public static class ScrollingBrandShopCell extends MartShowCell {

        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    public static class ScrollingBrandShopRow extends MartShowRow {

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_SCROLL_BRAND_SHOP;
        }

    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            Map<Integer, ScrollingBrandShopCell> mapBrandShopInfo = (Map<Integer, ScrollingBrandShopCell>) JSON.parseObject(
                    jsonString, typeReference);
            // Fewer than 4 cells returns before the clear, so a short list keeps whatever rows the
            // previous parse produced.
            if (mapBrandShopInfo == null || mapBrandShopInfo.size() < COUNT_SCROLL_BRAND)
                return;

            contentRows.clear();

            Iterator<Map.Entry<Integer, ScrollingBrandShopCell>> iterator = mapBrandShopInfo
                    .entrySet().iterator();

            // Every cell goes into one row, so 6 cells give a single row of 6 and no more rows.
            ScrollingBrandShopRow brandShopRow = new ScrollingBrandShopRow();
            while (iterator.hasNext()) {

                Map.Entry<Integer, ScrollingBrandShopCell> mapEntry = iterator
                        .next();

                ScrollingBrandShopCell brandShopCell = mapEntry.getValue();
                brandShopCell.setSortedKey(mapEntry.getKey());
                brandShopRow.addMartShowCell(brandShopCell);
            }

            Collections.sort(brandShopRow.getMartShowCells(), cellComparator);
            brandShopRow.setParent(this);
            contentRows.add(brandShopRow);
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
        return "brandShopBanner";
    }
}
