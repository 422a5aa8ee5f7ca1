package com.raldavik.sjlh.common.view;

/**
 * 消息提醒控件属性
 */

public interface ReminderViewProperty {
    String getViewType();

    /**
     * Stores the flag that isNeverShow returns afterwards.
     */
    void setNeverShow(boolean isNeverShow);

    boolean isNeverShow();

    /**
     * 该控件是否为关联控件
     *
     * @return true 表示相关 否则不相关
     */
    boolean isRelatedView();

    /**
     * 是否是独立控件
     */
    boolean isSingleView();
}
