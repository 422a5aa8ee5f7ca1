/*
 * Implemented by each bottom tab view, so the bar can identify it and restyle it.
 */
package com.raldavik.sjlh.app.main.view;

/**
 * 底部 tab：getId 为 tab 序号；refresh 换上运营配置的图标、文字颜色与名称 ·
 */
public interface ITabView {

    int getId();

    void refresh(String imgUrl, String afterClickImgUrl, String fontColor, String clickFontColor, String workflowName);
}
