/*
 * Reads the "shopSign" JSON map and keeps only the cell stored under key 0, which callers read
 * through getCell; that cell carries an image URL and a navigation text color string.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.LinkedHashMap;
import java.util.Map;

/**配送门店标记**/
public class DeliveryShopSign extends MartShow {
    /**
     * LinkedHashMap keeps the JSON entry order, and the type reference lets fastjson build
     * DeliveryShopSignCell values.
     */
    protected TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, DeliveryShopSignCell>>(){};
    private DeliveryShopSignCell mCell;

    @Override
    public void fromJSONString(String jsonString) {
        // An empty or null string returns at once, leaving any earlier cell in place.
        if(TextUtils.isEmpty(jsonString))
            return;
        try{
            Map<Integer, DeliveryShopSignCell> datas = (Map<Integer, DeliveryShopSignCell>) JSON.parseObject(jsonString, typeReference);
            // If the map has no entry under key 0, mCell becomes null.
            mCell = datas.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DeliveryShopSignCell getCell() {
        return mCell;
    }

    public void setCell(DeliveryShopSignCell cell) {
        this.mCell = cell;
    }

    @Override
    public String getJSONKey() {
        return "shopSign";
    }

    public static class DeliveryShopSignCell extends MartShowCell{
        private String imgUrl;
        private String navTextColor;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getNavTextColor() {
            return navTextColor;
        }

        public void setNavTextColor(String navTextColor) {
            this.navTextColor = navTextColor;
        }
    }
}
