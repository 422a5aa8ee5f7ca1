/*
 * Declares the row and cell types for a nearby-shops floor; unlike the other floors here it
 * overrides neither fromJSONString nor getJSONKey, so those come from MartShow as they are.
 * NoServiceShopRow gives every row the no-server shop view type. Each NoServiceShopCell is a plain
 * record of one shop with its address, landmark, city, coordinates, distance and daily hours, and
 * holds no logic.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

/**
 * 附近可选门店（当前位置无一小时服务时展示）：一行门店格子 ·
 */
public class NoServiceShopShow extends MartShow {

    /**
     * Every row uses the no-server shop view type, so every shop in it is drawn with that one
     * layout.
     */
    public static class NoServiceShopRow extends MartShowRow {
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_NO_SERVER_SHOP_ITEM;
        }
    }

    /**
     * 门店；getId 为门店 id ·
     */
    public static class NoServiceShopCell extends MartShowCell {
        /**
         * The shop's own name and address are kept apart from the landmark's name and address
         * further down.
         */
        private String name;
        private String address;
        private String logoPicUrl;
        private String landmarkId;
        private String landmarkName;
        private String landmarkAddress;
        private String city;
        /**
         * Coordinates are stored as doubles, unlike CityInfor, which parses them out of a string.
         */
        private double lat;
        private double lng;
        /**
         * dist is the raw number and distDesc its ready-made display text; nothing here keeps the
         * two in step.
         */
        private double dist;
        private String distDesc;
        /**
         * Daily hours stay as strings, with no parsing or range check here.
         */
        private String dayStartTime;
        private String dayEndTime;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getLogoPicUrl() {
            return logoPicUrl;
        }

        public void setLogoPicUrl(String logoPicUrl) {
            this.logoPicUrl = logoPicUrl;
        }

        public String getLandmarkId() {
            return landmarkId;
        }

        public void setLandmarkId(String landmarkId) {
            this.landmarkId = landmarkId;
        }

        public String getLandmarkName() {
            return landmarkName;
        }

        public void setLandmarkName(String landmarkName) {
            this.landmarkName = landmarkName;
        }

        public String getLandmarkAddress() {
            return landmarkAddress;
        }

        public void setLandmarkAddress(String landmarkAddress) {
            this.landmarkAddress = landmarkAddress;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getDist() {
            return dist;
        }

        public void setDist(double dist) {
            this.dist = dist;
        }

        public String getDistDesc() {
            return distDesc;
        }

        public void setDistDesc(String distDesc) {
            this.distDesc = distDesc;
        }

        public String getDayStartTime() {
            return dayStartTime;
        }

        public void setDayStartTime(String dayStartTime) {
            this.dayStartTime = dayStartTime;
        }

        public String getDayEndTime() {
            return dayEndTime;
        }

        public void setDayEndTime(String dayEndTime) {
            this.dayEndTime = dayEndTime;
        }
    }
}
