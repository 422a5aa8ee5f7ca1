/*
 * One title row of a floor holding a left title, a right-side text and a link, drawn with
 * MartShowFactory's V4_5 head view type.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

/**
 * 楼层标题行：左侧标题、右侧"更多"文字及其链接 ·
 */
public class HeadRowV4_5 extends MartShowRow {

    private String leftText;
    private String rightText;
    /**
     * The row keeps its own link field, separate from any link a cell carries.
     */
    private String contentUrl;

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * This view type is what tells this row's layout apart from other MartShowRow subclasses in
     * the same list.
     */
    @Override
    public int getViewType() {
        return MartShowFactory.VIEW_TYPE_HEAD_V4_5;
    }
}
