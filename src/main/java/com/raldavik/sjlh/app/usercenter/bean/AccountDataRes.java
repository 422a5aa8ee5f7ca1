/*
 * Holds the response of the account-info query: a CommonResponse whose entry carries three flags
 * about the payment password and account binding, each read and written through plain accessors.
 */
package com.raldavik.sjlh.app.usercenter.bean;

import com.raldavik.network.bean.CommonResponse;

/**
 * [账户信息查询接口]
 */

public class AccountDataRes extends CommonResponse {
    /**
     * Null until assigned, so callers that read the flags must check the entry first.
     */
    private AccountData entry;

    public AccountData getEntry() {
        return entry;
    }

    public void setEntry(AccountData entry) {
        this.entry = entry;
    }

    public static class AccountData {
        //支付密码安全性判断标记 true为不安全 false为安全
        private boolean freePayPwd;
        //支付密码判断标记 true为已经设置支付密码 false为没有设置支付密码
        private boolean hasPayPwd;
        //账户判断标记 true为已绑定账户 false为没有绑定账户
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
         * Assigns the isAuthed field; the setter is named setAuthed to pair with isAuthed() rather
         * than with the field name.
         */
        public void setAuthed(boolean authed) {
            isAuthed = authed;
        }
    }



}
