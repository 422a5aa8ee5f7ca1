/*
 * Wraps the list of activities behind the personal centre banner. The banner uses only the first
 * entry's image, through getImageUrl, while the full list, with each activity's id, travels to the
 * next screen.
 */
package com.raldavik.sjlh.app.usercenter.bean;

import com.raldavik.network.bean.CommonResponse;

import java.io.Serializable;
import java.util.List;

/**
 * The invite activities on the personal center banner (content/delivery?resourceCode=myActBanner).
 * Handed to InviteActivity as a Serializable extra.
 */
public class ActivityRespon extends CommonResponse {
    private List<ActivityEntry> entry;

    public List<ActivityEntry> getEntry() {
        return entry;
    }

    public void setEntry(List<ActivityEntry> entry) {
        this.entry = entry;
    }

    /**
     * The banner image of the first activity, or null when there is none.
     */
    public String getImageUrl() {
        return entry == null || entry.isEmpty() ? null : entry.get(0).getImageUrl();
    }

    /**
     * Serializable so the list can go inside the Intent extra; Java serialization of the reply
     * fails if any element cannot be serialized.
     */
    public static class ActivityEntry implements Serializable {
        private String activityId;
        private String imageUrl;

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
