/*
 * Parses the "lianhuaLayerPromotionCard" JSON map of integer keys to CouponCell objects into the
 * couponCells list, which callers read through getCouponCells. It touches neither contentRows nor
 * contentCells, so the coupons can be reached only through this list. CouponCell carries display
 * texts, a background color, an image URL, time strings, a type string and an integer amount.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**领券中心**/
public class HomeCouponShow extends MartShow {
    /**
     * The anonymous subclass keeps the generic map type, so fastjson builds CouponCell values.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer, CouponCell>>() {
    };
    /**
     * Starts empty, so getCouponCells returns a list before the first parse unless setCouponCells
     * passes null.
     */
    private List<CouponCell> couponCells = new ArrayList<>();

    /**
     * Replaces the contents of couponCells with every parsed coupon, keeping its map key as sortedKey. The cells are
     * not sorted here, so the list follows map iteration order.
     */
    @Override
    public void fromJSONString(String jsonString) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(new Date());
            Map<Integer, Object> datas = (Map<Integer, Object>) JSON.parseObject(jsonString, typeReference);
            // The clear follows parsing, so if parseObject throws, the previous coupons stay in
            // the list.
            couponCells.clear();
            Iterator<Map.Entry<Integer, Object>> iterator = datas.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Object> entry = iterator.next();
                CouponCell couponCell = (CouponCell) entry.getValue();
                // A null value in the map makes setSortedKey throw; the catch then ends the loop,
                // and the coupons added so far stay in the list.
                couponCell.setSortedKey(entry.getKey());
                couponCells.add(couponCell);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<CouponCell> getCouponCells() {
        return couponCells;
    }

    public void setCouponCells(List<CouponCell> couponCells) {
        // Replaces the list reference, so the next fromJSONString clears and refills the list
        // passed in here.
        this.couponCells = couponCells;
    }

    @Override
    public String getJSONKey() {
        return "lianhuaLayerPromotionCard";
    }

    /**
     * Bean that fastjson fills; amount stays 0 and the strings stay null when the JSON omits them.
     */
    public static class CouponCell extends MartShowCell {
        String backColor;
        String imgUrl;
        String btnText;
        String showName;
        String limitStr;
        String startTime;
        String endTime;
        String hongbaoType;
        int amount;

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getLimitStr() {
            return limitStr;
        }

        public void setLimitStr(String limitStr) {
            this.limitStr = limitStr;
        }

        public String getShowName() {
            return showName;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }

        public String getBtnText() {
            return btnText;
        }

        public void setBtnText(String btnText) {
            this.btnText = btnText;
        }

        public String getBackColor() {
            return backColor;
        }

        public void setBackColor(String backColor) {
            this.backColor = backColor;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getHongbaoType() {
            return hongbaoType;
        }

        public void setHongbaoType(String hongbaoType) {
            this.hongbaoType = hongbaoType;
        }
    }

}
