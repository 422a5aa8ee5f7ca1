/*
 * Describes which pay types a shop offers and the member's card balance, using three pay type
 * strings shared with MemberCartEntry's payment lookups. The is...Enable checks test membership in
 * payTypeList and report false when the list is null.
 */
package com.raldavik.cart.scanbuy;

import java.util.List;

public class PayTypeEntry {

    /**
     * Matched by exact, case-sensitive equality both here and against Payment pay types in
     * MemberCartEntry.
     */
    public static final String PAY_TYPE_WXPAY = "WapWeiXin";
    public static final String PAY_TYPE_ALIPAY = "WapAliPay";
    public static final String PAY_TYPE_LHCARD = "LhCard";

    /**
     * Balance figures paired with a status flag; isEnable is the only derived value.
     */
    public static class MemberBalance {
        double allBalance;//总卡余额
        double availableBalance;//可用额度
        int status;//是否能使用

        /**
         * Only status 1 enables the balance; 0, the default when unset, and any other value
         * disable it.
         */
        public boolean isEnable() {
            return status == 1;
        }

        public double getAllBalance() {
            return allBalance;
        }

        public void setAllBalance(double allBalance) {
            this.allBalance = allBalance;
        }

        public double getAvailableBalance() {
            return availableBalance;
        }

        public void setAvailableBalance(double availableBalance) {
            this.availableBalance = availableBalance;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    private MemberBalance balanceVO;
    private List<String> payTypeList;

    public MemberBalance getBalanceVO() {
        return balanceVO;
    }

    public void setBalanceVO(MemberBalance balanceVO) {
        this.balanceVO = balanceVO;
    }

    public List<String> getPayTypeList() {
        return payTypeList;
    }

    public void setPayTypeList(List<String> payTypeList) {
        this.payTypeList = payTypeList;
    }

    /**
     * Each of these checks needs the exact constant string in payTypeList; a null list disables
     * every pay type.
     */
    public boolean isLhCardEnable() {
        return payTypeList != null && payTypeList.contains(PAY_TYPE_LHCARD);
    }

    public boolean isWXPayEnable() {
        return payTypeList != null && payTypeList.contains(PAY_TYPE_WXPAY);
    }

    public boolean isAliPayEnable() {
        return payTypeList != null && payTypeList.contains(PAY_TYPE_ALIPAY);
    }
}
