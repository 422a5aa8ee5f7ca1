/*
 * Holds one pay type used for a cart or order, its transaction id and the amount paid that way,
 * with plain getters and setters.
 */
package com.raldavik.cart.scanbuy;

/**
 * One pay type of a scan-buy cart or order, with its share of the amount.
 */
public class Payment {
    String payType;
    private String tranId;
    /**
     * This pay type's share of the total, not the total itself.
     */
    private double amount;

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

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
