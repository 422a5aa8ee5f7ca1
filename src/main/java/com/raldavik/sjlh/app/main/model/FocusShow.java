/*
 * Parses the "focusPage" JSON map and keeps a single FocusCell, stamping it with today's date as
 * its last-shown date.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**为你推荐**/
public class FocusShow extends MartShow {
    private TypeReference typeReference = new TypeReference<Map<Integer, FocusCell>>(){};
    private FocusCell focusCell;

    @Override
    public void fromJSONString(String jsonString) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // The date is formatted as year-month-day in the device's default time zone and
            // written into every parsed cell.
            String today = format.format(new Date());

            // A null parse result throws at entrySet, and the catch prints the error.
            Map<Integer, Object> datas = (Map<Integer, Object>) JSON.parseObject(jsonString, typeReference);
            Iterator<Map.Entry<Integer, Object>> iterator = datas.entrySet().iterator();

            while(iterator.hasNext()){
                Map.Entry<Integer, Object> entry = iterator.next();
                // Each entry overwrites focusCell, so the field ends on the last entry in the
                // map's iteration order; an empty map leaves the previous cell untouched.
                focusCell = (FocusCell) entry.getValue();
                focusCell.setLastShowData(today);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FocusCell getFocusCell() {
        return focusCell;
    }

    public void setFocusCell(FocusCell focusCell) {
        this.focusCell = focusCell;
    }

    @Override
    public String getJSONKey() {
        return "focusPage";
    }

    /**
     * Holds an image URL and the date string that fromJSONString writes.
     */
    public static class FocusCell extends MartShowCell{
        String imgUrl;
        String lastShowData;                //上次展示日期

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLastShowData() {
            return lastShowData;
        }

        public void setLastShowData(String lastShowData) {
            this.lastShowData = lastShowData;
        }
    }
}
