/*
 * Parses a JSON object of integer-keyed banner cells into one PopularRow per cell, ordered by
 * cellComparator using each JSON key as the sort key. The constructor sets head to null, so the
 * section carries only these rows, which SelfShop.addSelfShopBanner reads when merging.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Collections;
import java.util.Map;

public class SelfShopBanner extends Popular{

    public SelfShopBanner(){
        head = null;
    }

    public static class SelfShopBannerCell extends PopularCell{
        String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    private TypeReference typeReference = new TypeReference<Map<Integer, SelfShopBannerCell>>() {
    };

    @Override
    public void fromJSONString(String text) {
        try {
            // Parsing happens before the lists are cleared, so text that fails to parse leaves the
            // previous rows and cells in place.
            Map<Integer, SelfShopBannerCell> selfShopBannerMap = (Map<Integer, SelfShopBannerCell>) JSON.parseObject(text, typeReference);

            contentRows.clear();
            contentCells.clear();
            for (Map.Entry<Integer, SelfShopBannerCell> entry : selfShopBannerMap.entrySet()) {
                SelfShopBannerCell shopBannerCell = entry.getValue();
                shopBannerCell.setSortedKey(entry.getKey());
                contentCells.add(shopBannerCell);
            }

            Collections.sort(contentCells,cellComparator);
            // Each sorted cell gets its own row, so three entries give three single-cell rows in
            // key order.
            for (MartShowCell cell : contentCells) {
                PopularRow row = new PopularRow();
                row.setParent(this);

                row.getMartShowCells().add(cell);
                contentRows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle headStyle) {
        super.updateHeadStyle(headStyle);
    }

    public String getJSONKey() {
        return "outlineBanner";
    }
}
