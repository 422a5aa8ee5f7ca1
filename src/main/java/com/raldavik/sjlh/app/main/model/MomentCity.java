/*
 * Lookup table of daily time windows, as HH:mm strings, for three meal periods in six cities. Each
 * Lunch maps a period name to a start string and an end string. getStartTime and getEndTime look
 * up the city first and fall back to fixed defaults when the city or the period is missing.
 */
package com.raldavik.sjlh.app.main.model;

import java.util.HashMap;
import java.util.Map;

public class MomentCity {

    /**
     * Field initializers run before this body, so lunches exists here even though it is declared
     * at the end of the class.
     */
    public MomentCity() {
        Lunch lunch = new Lunch();
        lunch.setLunchTime("早餐", "08:00", "10:00");
        lunch.setLunchTime("下午茶", "13:00", "17:00");
        lunch.setLunchTime("夜宵", "18:00", "22:00");
        lunches.put("北京", lunch);

        lunch = new Lunch();
        lunch.setLunchTime("早餐","07:00", "09:30");
        lunch.setLunchTime("下午茶","12:00", "17:00");
        lunch.setLunchTime("夜宵", "17:00", "22:30");
        lunches.put("上海", lunch);

        lunch = new Lunch();
        lunch.setLunchTime("早餐","07:00", "10:00");
        lunch.setLunchTime("下午茶","13:00", "18:00");
        lunch.setLunchTime("夜宵", "18:00", "23:59");
        lunches.put("广州", lunch);

        lunch = new Lunch();
        lunch.setLunchTime("早餐","08:00", "10:00");
        lunch.setLunchTime("下午茶","12:00", "17:00");
        lunch.setLunchTime("夜宵", "17:00", "23:59");
        lunches.put("深圳",lunch);

        lunch = new Lunch();
        lunch.setLunchTime("早餐","07:00", "09:30");
        lunch.setLunchTime("下午茶","11:00", "18:00");
        lunch.setLunchTime("夜宵", "18:00", "22:00");
        lunches.put("苏州",lunch);


        lunch = new Lunch();
        lunch.setLunchTime("早餐","07:00", "10:00");
        lunch.setLunchTime("下午茶","11:00", "17:00");
        lunch.setLunchTime("夜宵", "17:00", "22:00");
        lunches.put("杭州",lunch);

    }

    /**
     * ("上海", "早餐") gives "07:00", while an unlisted city gives the default "08:00" for that
     * period.
     */
    public String getStartTime(String city, String type) {
        if (lunches.get(city) == null) {
            return getDefaultStartTime(type);
        }
        return lunches.get(city).getStartTime(type);
    }
    public String getEndTime(String city, String type){
        if (lunches.get(city) == null) {
            return getDefaultEndTime(type);
        }
        return lunches.get(city).getEndTime(type);
    }
    /**
     * Any type other than the first two, including null or an unknown name, gets the third
     * window's start, "17:00".
     */
    private static String getDefaultStartTime(String type) {
        if ("早餐".equals(type)){
            return "08:00";
        } else if ("下午茶".equals(type)) {
            return "13:00";
        } else {
            return "17:00";
        }

    }
    /**
     * Same shape as the start defaults: "10:00", "17:00", else "22:00".
     */
    private static String getDefaultEndTime(String type) {
        if ("早餐".equals(type)){
            return "10:00";
        } else if ("下午茶".equals(type)) {
            return "17:00";
        } else {
            return "22:00";
        }
    }

    static class Lunch {
        private Map<String, String> startTime = new HashMap<String, String>();
        private Map<String, String> endTime = new HashMap<String, String>();
        public Lunch() {

        }
        /**
         * A second call with the same type overwrites both times.
         */
        public void setLunchTime(String type, String start, String end) {
            startTime.put(type, start);
            endTime.put(type, end);
        }
        /**
         * A type not set for this city falls back to the class defaults, so a city may list only
         * some periods.
         */
        public String getEndTime(String type) {
            if (endTime.get(type) == null){
                return getDefaultEndTime(type);
            }
            return endTime.get(type);
        }
        public String getStartTime(String type) {
            if (startTime.get(type) == null){
                return getDefaultStartTime(type);
            }
            return startTime.get(type);
        }
    }
    private Map<String, Lunch> lunches = new HashMap<String, Lunch>();
}
