/*
 * Bean carrying a brick's display settings as strings, on top of the sort key inherited from
 * MallBrick. The transforms read titleBar, comparing it to the exact text "true", and titleName
 * for the title text. The divider, titleImage and layout fields are only stored and returned here.
 */
package com.garsabex.mall.bean;

public class MallBrickStyle extends MallBrick {

    /**
     * These fields are package-private, so classes in this package can read them without the
     * getters.
     */
    String divider;
    String titleBar;
    String titleName;
    String titleImage;
    String layoutName;
    String layoutStyle;

    public String getTitleBar() {
        return titleBar;
    }

    public void setTitleBar(String titleBar) {
        this.titleBar = titleBar;
    }

    public String getDivider() {
        return divider;
    }

    public void setDivider(String divider) {
        this.divider = divider;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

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
}
