/*
 * Holds the cart's settle amount and base amount; clear() resets both to zero.
 */
package com.raldavik.cart.bean;

/**
 * Amounts of the scan-buy cart shown in its settle bar.
 */
public class SettlementInfo {
    private double amount;
    private double baseAmount;

    /**
     * Resets both amounts, for example when the cart is emptied.
     */
    public void clear() {
        amount = 0;
        baseAmount = 0;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getBaseAmount() {
        return baseAmount;
    }

    public void setBaseAmount(double baseAmount) {
        this.baseAmount = baseAmount;
    }
}
