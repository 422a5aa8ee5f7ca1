/*
 * Turns a pay query's status string into a fail check and a retry check.
 */
package com.raldavik.cart.scanbuy;

/**
 * Answer of pay/query: PAID, PAYING (the pay channel has not reported yet) or UNPAID.
 */
public class ThirdPartyPayEntry {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A null or unknown status is neither fail nor retry.
     */
    public boolean fail() {
        return "UNPAID".equals(status);
    }

    public boolean needRetry() {
        return "PAYING".equals(status);
    }
}
