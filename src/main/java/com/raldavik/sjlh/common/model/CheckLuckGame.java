/*
 * Network response whose entry groups two records. A UserCheck holds an order id and an activity
 * id, and a HongBaoStatus holds three int counts. All three nested classes are plain field holders
 * with getters and setters and no logic of their own.
 */
package com.raldavik.sjlh.common.model;

import com.raldavik.network.bean.CommonResponse;

import java.io.Serializable;

public class CheckLuckGame extends CommonResponse {
    private OrderLuckEntry entry;

    public OrderLuckEntry getEntry() {
        return entry;
    }

    public void setEntry(OrderLuckEntry entry) {
        this.entry = entry;
    }

    /**
     * The fields are package-private, so code in this package can read them without getters;
     * either one is null until it is set.
     */
    public static class OrderLuckEntry {
        UserCheck usercheck;
        HongBaoStatus hongbaostatus;

        public HongBaoStatus getHongbaostatus() {
            return hongbaostatus;
        }

        public void setHongbaostatus(HongBaoStatus hongbaostatus) {
            this.hongbaostatus = hongbaostatus;
        }

        public UserCheck getUsercheck() {
            return usercheck;
        }

        public void setUsercheck(UserCheck usercheck) {
            this.usercheck = usercheck;
        }
    }
    /**
     * Only this nested record implements Serializable; the entry and UserCheck don't.
     */
    public static class HongBaoStatus implements Serializable {
        /**
         * Counts that are never set stay 0.
         */
        int tuancount;
        int allcount;
        int tomorrowexpire;

        public int getTuancount() {
            return tuancount;
        }

        public void setTuancount(int tuancount) {
            this.tuancount = tuancount;
        }

        public int getAllcount() {
            return allcount;
        }

        public void setAllcount(int allcount) {
            this.allcount = allcount;
        }

        public int getTomorrowexpire() {
            return tomorrowexpire;
        }

        public void setTomorrowexpire(int tomorrowexpire) {
            this.tomorrowexpire = tomorrowexpire;
        }

    }

    public static class UserCheck{
        long orderId;
        long activityId;

        public long getActivityId() {
            return activityId;
        }

        public void setActivityId(long activityId) {
            this.activityId = activityId;
        }

        public long getOrderId() {
            return orderId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

    }
}
