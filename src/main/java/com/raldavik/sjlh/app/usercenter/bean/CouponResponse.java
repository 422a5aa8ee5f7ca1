/*
 * Carries the reward coupons as entry, then list, then one ListBean per coupon. Each level may be
 * null, so readers check entry and list before iterating. Amounts and thresholds are kept as text
 * and never converted to numbers here.
 */
package com.raldavik.sjlh.app.usercenter.bean;

import com.raldavik.network.bean.CommonResponse;

import java.util.List;

/**
 * Coupon sets of the invite rewards (market/api/hongbao/list_sets.json).
 */
public class CouponResponse extends CommonResponse {
    private EntryBean entry;

    public EntryBean getEntry() {
        return entry;
    }

    public void setEntry(EntryBean entry) {
        this.entry = entry;
    }

    public static class EntryBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            /**
             * A numeric id, unlike the string ids in the other replies; 0 until set.
             */
            private int id;
            private String name;
            /**
             * An amount in yuan kept as a string, so its decimal text is preserved exactly and
             * never rounded through a float.
             */
            private String amountYuan;
            private String threshold;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAmountYuan() {
                return amountYuan;
            }

            public void setAmountYuan(String amountYuan) {
                this.amountYuan = amountYuan;
            }

            public String getThreshold() {
                return threshold;
            }

            public void setThreshold(String threshold) {
                this.threshold = threshold;
            }
        }
    }
}
