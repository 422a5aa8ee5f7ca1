/*
 * Holds one immutable amount and pay type pair, set once in the constructor and sent as an item of
 * the payment request.
 */
package com.raldavik.cart.scanbuy;

/**
 * A chosen pay type as pay/payment/set takes it in "items".
 */
public class PayTypeInfo {
    private double amount;
    private String payType;

    public PayTypeInfo(double amount, String payType) {
        this.amount = amount;
        this.payType = payType;
    }

    public double getAmount() {
        return amount;
    }

    public String getPayType() {
        return payType;
    }
}
