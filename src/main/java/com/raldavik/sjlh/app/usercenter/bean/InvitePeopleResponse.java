/*
 * One page of invitees under entry, with two totals that cover all pages: allRow counts the people
 * and allPageNumber counts the pages.
 */
package com.raldavik.sjlh.app.usercenter.bean;

import com.raldavik.network.bean.CommonResponse;

import java.util.List;

/**
 * One page of the people the user invited (market/invite/inviteeList.json), with the totals.
 */
public class InvitePeopleResponse extends CommonResponse {
    private EntryBean entry;

    public EntryBean getEntry() {
        return entry;
    }

    public void setEntry(EntryBean entry) {
        this.entry = entry;
    }

    public static class EntryBean {
        private List<InviteeListBean> inviteeList;
        /**
         * The total number of invitees over every page, not the size of inviteeList; 0 until set.
         */
        private int allRow;
        private int allPageNumber;

        public List<InviteeListBean> getInviteeList() {
            return inviteeList;
        }

        public void setInviteeList(List<InviteeListBean> inviteeList) {
            this.inviteeList = inviteeList;
        }

        public int getAllRow() {
            return allRow;
        }

        public void setAllRow(int allRow) {
            this.allRow = allRow;
        }

        public int getAllPageNumber() {
            return allPageNumber;
        }

        public void setAllPageNumber(int allPageNumber) {
            this.allPageNumber = allPageNumber;
        }

        public static class InviteeListBean {
            /**
             * Stored exactly as received; any masking for display is not done here.
             */
            private String phoneNumber;
            /**
             * A numeric timestamp as received; its unit and time zone are set by the server and
             * are not converted here.
             */
            private long registerTime;

            public String getPhoneNumber() {
                return phoneNumber;
            }

            public void setPhoneNumber(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }

            public long getRegisterTime() {
                return registerTime;
            }

            public void setRegisterTime(long registerTime) {
                this.registerTime = registerTime;
            }
        }
    }
}
