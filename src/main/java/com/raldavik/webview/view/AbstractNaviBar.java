/*
 * Base for web page navigation bars: the container drives them only through the two abstract state
 * hooks, and both constructors pass straight through to FrameLayout so subclasses can be inflated
 * from XML.
 */
package com.raldavik.webview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 网页导航栏的基类：页面开始加载时 startLoading，加载完成时 resetState ·
 */
public abstract class AbstractNaviBar extends FrameLayout {

    public AbstractNaviBar(Context context) {
        super(context);
    }

    public AbstractNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 恢复到未加载状态
     */
    public abstract void resetState();

    /**
     * 显示加载中状态
     */
    public abstract void startLoading();
}
