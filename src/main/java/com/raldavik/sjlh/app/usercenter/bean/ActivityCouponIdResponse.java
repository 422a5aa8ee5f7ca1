/*
 * Holds one invite activity as the network layer parses it: the reply's entry is an InviteBean
 * made of plain string fields. parseInviteBean reaches it even when the reply itself may be
 * missing. Nothing here validates or converts the values, so callers split the reward id lists and
 * read the colour themselves.
 */
package com.raldavik.sjlh.app.usercenter.bean;

import com.raldavik.network.bean.CommonResponse;

/**
 * An invite activity's page data (market/invite/discountCouponList.json): share link and texts, rule,
 * banner, and the comma-separated coupon ids rewarded to the invitee and the inviter.
 */
public class ActivityCouponIdResponse extends CommonResponse {
    /**
     * Null when the reply carried no activity; parseInviteBean passes that null on.
     */
    private InviteBean entry;

    public InviteBean getEntry() {
        return entry;
    }

    public void setEntry(InviteBean entry) {
        this.entry = entry;
    }

    /**
     * The activity of a reply, or null when the reply holds none.
     */
    public static InviteBean parseInviteBean(ActivityCouponIdResponse response) {
        return response == null ? null : response.getEntry();
    }

    /**
     * Every field stays null until it is set, and every getter returns the stored string
     * unchanged.
     */
    public static class InviteBean {
        private String url;
        private String title;
        private String description;
        private String thumbnail;
        private String ruleContent;
        /**
         * Kept as one comma-separated string rather than a list, so the caller separates the ids.
         */
        private String inviteeReward;
        private String inviterReward;
        private String bannerImage;
        /**
         * Kept as text, not as a parsed colour, so a value that cannot be read as a colour has to
         * be handled where it is used.
         */
        private String bgColor;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getRuleContent() {
            return ruleContent;
        }

        public void setRuleContent(String ruleContent) {
            this.ruleContent = ruleContent;
        }

        public String getInviteeReward() {
            return inviteeReward;
        }

        public void setInviteeReward(String inviteeReward) {
            this.inviteeReward = inviteeReward;
        }

        public String getInviterReward() {
            return inviterReward;
        }

        public void setInviterReward(String inviterReward) {
            this.inviterReward = inviterReward;
        }

        public String getBannerImage() {
            return bannerImage;
        }

        public void setBannerImage(String bannerImage) {
            this.bannerImage = bannerImage;
        }

        public String getBgColor() {
            return bgColor;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }
    }
}
