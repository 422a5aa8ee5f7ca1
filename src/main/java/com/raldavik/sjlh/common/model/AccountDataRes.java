/*
 * Network response whose entry carries three account flags: whether payment is password-free,
 * whether a payment password is set, and whether the account is authenticated.
 */
package com.raldavik.sjlh.common.model;

import com.raldavik.network.bean.CommonResponse;

public class AccountDataRes extends CommonResponse {
    private AccountData entry;

    public AccountData getEntry() {
        return entry;
    }

    public void setEntry(AccountData entry) {
        this.entry = entry;
    }

    /**
     * Each flag is false until it is set.
     */
    public static class AccountData {

        private boolean freePayPwd;
        private boolean hasPayPwd;
        private boolean isAuthed;

        public boolean isFreePayPwd() {
            return freePayPwd;
        }

        public void setFreePayPwd(boolean freePayPwd) {
            this.freePayPwd = freePayPwd;
        }

        public boolean isHasPayPwd() {
            return hasPayPwd;
        }

        public void setHasPayPwd(boolean hasPayPwd) {
            this.hasPayPwd = hasPayPwd;
        }

        public boolean isAuthed() {
            return isAuthed;
        }

        /**
         * The setter name drops the is prefix while the getter keeps it.
         */
        public void setAuthed(boolean isAuthed) {
            this.isAuthed = isAuthed;
        }
    }
}
