/*
 * Holds the prepare reply: the pay page to open, the pay type it belongs to and the transaction id
 * tied to it.
 */
package com.raldavik.cart.scanbuy;

/**
 * Answer of pay/prepare: the third-party pay page (a URL for WeChat, a form for Alipay).
 */
public class PaymentEntry {
    private String payUrl;
    private String payType;
    /**
     * The transaction id returned with this page, which a Payment entry can later carry.
     */
    private String tranId;

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTranId() {
        return tranId;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }
}
