/*
 * Response bean that adds an entry object to the common response fields, holding a card's total
 * and available balances as ints, an open flag and a status string.
 */
package com.raldavik.apppay;

import com.raldavik.network.bean.CommonResponse;

public class StoreCardRes extends CommonResponse {

    private StoreCard entry;

    public StoreCard getEntry() {
        return entry;
    }

    public void setEntry(StoreCard entry) {
        this.entry = entry;
    }

    /**
     * Plain data holder filled from the response body; its getters and setters only read and write
     * the fields.
     */
    public static class StoreCard {
        private int allBalance;         //总余额
        private int availableBalance;   //可用余额
        private boolean isOpen;             //是否开通
        private String status;          //是否有效

        public int getAllBalance() {
            return allBalance;
        }

        public void setAllBalance(int allBalance) {
            this.allBalance = allBalance;
        }

        public int getAvailableBalance() {
            return availableBalance;
        }

        public void setAvailableBalance(int availableBalance) {
            this.availableBalance = availableBalance;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }
}
