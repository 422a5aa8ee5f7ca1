/*
 * Response body for start-page entries, extending CommonResponse with an entry whose start_page
 * map holds integer-keyed WelcomeAdsNew records. Each record carries an image, a content link,
 * start and end time strings and a liveTime float. Both nested classes are Serializable, so they
 * can be stored or passed as serialized objects.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.network.bean.CommonResponse;

import java.io.Serializable;
import java.util.Map;

public class WelcomeAds extends CommonResponse {

    private WelcomeAdsEntry entry;


    public WelcomeAdsEntry getEntry() {
        return entry;
    }

    public void setEntry(WelcomeAdsEntry entry) {
        this.entry = entry;
    }


    public static class WelcomeAdsEntry implements Serializable {


        /**
         * The field and its accessors use the start_page name directly, so renaming them changes
         * which data key a name-based mapper fills in.
         */
        private Map<Integer, WelcomeAdsNew> start_page;

        public Map<Integer, WelcomeAdsNew> getStart_page() {
            return start_page;
        }

        public void setStart_page(Map<Integer, WelcomeAdsNew> start_page) {
            this.start_page = start_page;
        }
    }

    public static class WelcomeAdsNew implements Serializable {
        /**
         * Kept as a float, so fractional values from the data survive. Its unit is not set by this
         * class.
         */
        float liveTime;
        String contentUrl;
        String endTime;
        String imgUrl;
        String startTime;

        public float getLiveTime() {
            return liveTime;
        }

        public void setLiveTime(float liveTime) {
            this.liveTime = liveTime;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }
}
