/*
 * OptionsPickerView passes itself as the argument when its dialog closes.
 */
package com.raldavik.widget.pickerview.listener;

/**
 * 选择器关闭回调，参数为关闭的选择器 ·
 */
public interface OnDismissListener {
    void onDismiss(Object o);
}
