/*
 * Holds the server's answer to a VIP card purchase. Its InfoEntry carries the result code and
 * message, the number of coupons sent and the validity time. The static helpers test a possibly
 * null bean, so callers need not check each level themselves.
 */
package com.raldavik.sjlh.app.usercenter.bean;

import com.raldavik.network.bean.CommonResponse;

import java.io.Serializable;

public class BuyVipCardResultBean extends CommonResponse {
    private InfoEntry entry;

    public InfoEntry getEntry() {
        return entry;
    }

    public void setEntry(InfoEntry entry) {
        this.entry = entry;
    }

    /**
     * Returns false for a null bean or a null entry. It returns true only when the coupon count is
     * above zero, so a count of 0 or below means no coupons.
     */
    public static boolean hasCoupon(BuyVipCardResultBean vipCardResult){
        return vipCardResult != null &&
                vipCardResult.getEntry() != null &&
                vipCardResult.getEntry().getSendOffLineCouponCount() > 0;
    }

    /**
     * 购买vip成功
     */
    public static boolean buyVipSucces(BuyVipCardResultBean vipCardResult) {
        // Null-safe in the same way as hasCoupon. Only the result code 5 counts as success; any
        // other code gives false.
        return vipCardResult != null &&
                vipCardResult.getEntry() != null &&
                vipCardResult.getEntry().getBuyResultCode() == 5;
    }

    /**
     * Serializable so that it can be written along with the bean, which OpenVipSucceedStub
     * receives as a serializable intent extra.
     */
    public static class InfoEntry implements Serializable{
        private int buyResultCode;
        private String buyResultMsg;
        private int sendOffLineCouponCount;
        private String validtateTime;

        public int getBuyResultCode() {
            return buyResultCode;
        }

        public void setBuyResultCode(int buyResultCode) {
            this.buyResultCode = buyResultCode;
        }

        public String getBuyResultMsg() {
            return buyResultMsg;
        }

        public void setBuyResultMsg(String buyResultMsg) {
            this.buyResultMsg = buyResultMsg;
        }

        public int getSendOffLineCouponCount() {
            return sendOffLineCouponCount;
        }

        public void setSendOffLineCouponCount(int sendOffLineCouponCount) {
            this.sendOffLineCouponCount = sendOffLineCouponCount;
        }

        public String getValidtateTime() {
            return validtateTime;
        }

        public void setValidtateTime(String validtateTime) {
            this.validtateTime = validtateTime;
        }
    }
}
