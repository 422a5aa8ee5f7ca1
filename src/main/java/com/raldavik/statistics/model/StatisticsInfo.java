/*
 * Mutable record of one tracked event: when it happened, app version, user, area, network, a tag
 * key/value pair and a priority, plus device, OS and organize id. Every field is a plain
 * getter/setter pair with no checks, so callers decide what is valid. Unset strings stay null and
 * unset numbers stay 0.
 */
package com.raldavik.statistics.model;

/**
 * One event of table "statistics". Device, OS and organize id are not stored; they are filled in
 * just before upload.
 */
public class StatisticsInfo {

    /**
     * Boxed so that a row id can be absent (null), unlike the primitive fields, which default to
     * 0.
     */
    private Long id;
    /**
     * Holds whatever long the caller stores; nothing here fixes its unit.
     */
    private long time;
    private String ver;
    private String user;
    private String area;
    private String net;
    /**
     * The keys used for stored events are given as constants in TagKey.
     */
    private String tagKey;
    private String tagValue;
    private String dev;
    private String os;
    private int priority;
    private int organizeId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getTagKey() {
        return tagKey;
    }

    public void setTagKey(String tagKey) {
        this.tagKey = tagKey;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getOrganizeId() {
        return organizeId;
    }

    public void setOrganizeId(int organizeId) {
        this.organizeId = organizeId;
    }
}
