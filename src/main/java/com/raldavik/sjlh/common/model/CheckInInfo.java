/*
 * Reply of the sign-in query: entry decides whether the sign-in entrance shows and which tip it
 * carries. checkInUrl sits at the top level beside entry, not inside it, so it can still be read
 * when entry is null.
 */
package com.raldavik.sjlh.common.model;

import com.raldavik.network.bean.CommonResponse;

/**
 * 我的签到信息（kamember/api/user/mySign.do），checkInUrl 为签到页链接 ·
 */
public class CheckInInfo extends CommonResponse {

    private CheckInInfoEntry entry;
    private String checkInUrl;

    public CheckInInfoEntry getEntry() {
        return entry;
    }

    public void setEntry(CheckInInfoEntry entry) {
        this.entry = entry;
    }

    public String getCheckInUrl() {
        return checkInUrl;
    }

    public void setCheckInUrl(String checkInUrl) {
        this.checkInUrl = checkInUrl;
    }

    /**
     * signModuleEnabled：签到入口是否开启；coverTip：入口上的提示文字 ·
     */
    public static class CheckInInfoEntry {
        /**
         * False until set, so a missing flag reads as disabled.
         */
        private boolean signModuleEnabled;
        private String coverTip;

        public boolean isSignModuleEnabled() {
            return signModuleEnabled;
        }

        public void setSignModuleEnabled(boolean signModuleEnabled) {
            this.signModuleEnabled = signModuleEnabled;
        }

        public String getCoverTip() {
            return coverTip;
        }

        public void setCoverTip(String coverTip) {
            this.coverTip = coverTip;
        }
    }
}
