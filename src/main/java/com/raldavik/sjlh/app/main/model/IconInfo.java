/*
 * Plain bean for one icon entry, filled field by field from JSON by IconList. It only stores
 * values: there are no checks, conversions or logic in its getters and setters.
 */
package com.raldavik.sjlh.app.main.model;

public class IconInfo {

    /**
     * Fields missing from the JSON keep the Java defaults: 0 for the numbers, false for preheat
     * and null for the strings.
     */
    private int id;
    /**
     * Start and end times are kept as the raw strings received; nothing here parses or compares
     * them.
     */
    private String startTime;
    /**
     * Stored alongside imgUrl; choosing between the two is left to the code that reads this bean.
     */
    private String afterClickImgUrl;
    private String imgUrl;
    private String workflowName;
    /**
     * Only stored: IconList keeps icons in map order and does not sort by weight.
     */
    private int weight;
    /**
     * An int here, while LianhuaTool.CategoryItem keeps its workflowId as a long.
     */
    private int workflowId;
    private String resName;
    private String targetCity;
    private boolean preheat;
    //内容类型
    private int contentType;

    //结束时间
    private String endTime;
    //字体颜色
    private String fontColor;
    //点击字体颜色
    private String clickFontColor;
    /**
     * Stored as given; like the other string fields, it may be null.
     */
    private String backImg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getAfterClickImgUrl() {
        return afterClickImgUrl;
    }

    public void setAfterClickImgUrl(String afterClickImgUrl) {
        this.afterClickImgUrl = afterClickImgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(int workflowId) {
        this.workflowId = workflowId;
    }

    public boolean isPreheat() {
        return preheat;
    }

    public void setPreheat(boolean preheat) {
        this.preheat = preheat;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getTargetCity() {
        return targetCity;
    }

    public void setTargetCity(String targetCity) {
        this.targetCity = targetCity;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getClickFontColor() {
        return clickFontColor;
    }

    public void setClickFontColor(String clickFontColor) {
        this.clickFontColor = clickFontColor;
    }

    public String getBackImg() {
        return backImg;
    }

    public void setBackImg(String backImg) {
        this.backImg = backImg;
    }

}
