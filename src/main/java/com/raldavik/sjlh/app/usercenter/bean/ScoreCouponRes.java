/*
 * Lists goods items and coupons together in one flat list. Both kinds share ScoreCouponInfo and
 * are told apart by type. getScoreCounponInfo reads the list from a reply that may be null. Every
 * field is a string, so status codes such as "20" must be compared as text, and points and money
 * are never parsed here.
 */
package com.raldavik.sjlh.app.usercenter.bean;

import com.raldavik.network.bean.CommonResponse;

import java.util.List;

/**
 * The goods and coupons to exchange for points (lianhua/kamember/points/couponAndItemList).
 */
public class ScoreCouponRes extends CommonResponse {
    /**
     * Null when the reply holds no list; the static reader returns that null as well.
     */
    private List<ScoreCouponInfo> entry;

    public List<ScoreCouponInfo> getEntry() {
        return entry;
    }

    public void setEntry(List<ScoreCouponInfo> entry) {
        this.entry = entry;
    }

    /**
     * The exchange list of a reply, or null when the reply holds none.
     */
    public static List<ScoreCouponInfo> getScoreCounponInfo(ScoreCouponRes res) {
        return res == null ? null : res.getEntry();
    }

    /**
     * One entry: type "shop" is a goods item (status "20" exchangeable, "10" other state), any other type
     * a coupon (status "1" exchangeable, "2" other state); other statuses show dimmed.
     */
    public static class ScoreCouponInfo {
        /**
         * Compared with "shop" to tell goods from coupons; under the rule above, any other value,
         * null included, means a coupon.
         */
        private String type;
        private String imageUrl;
        private String id;
        private String itemId;
        /**
         * A code kept as a string. "20" and "1" both mean exchangeable, but each only within its
         * own type, so read type first.
         */
        private String status;
        private String statusText;
        /**
         * The points price as text, for example "500"; it is never converted to a number here.
         */
        private String points;
        /**
         * Money kept as text next to points and never computed from them.
         */
        private String money;
        private String title;
        private String tip;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatusText() {
            return statusText;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }

        public String getPoints() {
            return points;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }
}
