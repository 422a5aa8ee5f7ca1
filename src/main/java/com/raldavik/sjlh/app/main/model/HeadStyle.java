/*
 * One style entry per floor, made of plain string fields that say which parser and which data a
 * floor uses and how its header is drawn. It extends MartShowCell only to hold data, adds no logic
 * and leaves every value as a raw string for the caller to interpret.
 */
package com.raldavik.sjlh.app.main.model;

/**
 * 楼层样式（adVO 里的样式表，一项对应一个楼层）：layoutStyle 选解析器，layoutName 选数据，
 * 其余决定楼层头（分割线、标题栏、标题图、标题、副标题、抢购时间） ·
 */
public class HeadStyle extends MartShowCell {
    /**
     * Fields are package-private, so classes in this package can read them without the getters.
     */
    String layoutName;
    String layoutStyle;
    String divider;
    String titleBar;
    String titleImage;
    String titleName;
    String subTitle;
    /**
     * Kept as a string; nothing here parses it as a time or checks its format.
     */
    String buyTime;

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getLayoutStyle() {
        return layoutStyle;
    }

    public void setLayoutStyle(String layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public String getDivider() {
        return divider;
    }

    public void setDivider(String divider) {
        this.divider = divider;
    }

    public String getTitleBar() {
        return titleBar;
    }

    public void setTitleBar(String titleBar) {
        this.titleBar = titleBar;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }
}
