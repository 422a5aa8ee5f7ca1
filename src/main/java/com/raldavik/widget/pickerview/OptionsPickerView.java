/*
 * Builds in code a bottom-anchored dialog with a button bar and a single NumberPicker, holding the
 * options list by reference and copying it into the picker only when show runs. Submit reports the
 * picker's index through the three-column select listener, cancel just dismisses, and every way
 * the dialog closes, including back and outside touch when cancelable, reaches the dismiss
 * listener through the dialog's own callback. Setters other than setTitle and setCancelable take
 * effect at the next show.
 */
package com.raldavik.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.raldavik.widget.pickerview.listener.OnDismissListener;

import java.util.ArrayList;

/**
 * 底部弹出的单列选项选择器：标题、取消/确定按钮和一个滚轮 ·
 */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Dialog mDialog;
    private final NumberPicker mPicker;
    private final TextView mTitle;
    private ArrayList<String> mOptions;
    private int mSelectOption;
    private boolean mCyclic;
    private OnOptionsSelectListener mSelectListener;
    private OnDismissListener mDismissListener;

    public OptionsPickerView(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        Button submit = new Button(context);
        submit.setText("确定");
        bar.addView(cancel);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        mPicker = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's inner edit field from taking focus, so the
        // keyboard does not appear and values can only be scrolled.
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mPicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setContentView(root);

        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (mSelectListener != null && mOptions != null && !mOptions.isEmpty()) {
                    // The second and third columns do not exist here and are always reported as 0;
                    // with no options the listener is skipped but the dialog still closes.
                    mSelectListener.onOptionsSelect(mPicker.getValue(), 0, 0);
                }
                dismiss();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissListener != null) mDismissListener.onDismiss(OptionsPickerView.this);
            }
        });
    }

    /**
     * 选项列表；列表内容可在 show 之前继续变化 ·
     */
    public void setPicker(ArrayList<String> options) {
        mOptions = options;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setSelectOptions(int option) {
        mSelectOption = option;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void show() {
        int size = mOptions == null ? 0 : mOptions.size();
        // Clearing the labels first keeps the previous, possibly shorter, label array from being
        // paired with the new range while min and max change.
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(Math.max(size - 1, 0));
        // An empty list still gets one blank label so the range 0..0 has something to show.
        mPicker.setDisplayedValues(size == 0 ? new String[]{""} : mOptions.toArray(new String[size]));
        // Clamps the stored selection into range: with 3 options a selection of 7 becomes 2, and
        // with none, min(7, -1) is raised to 0.
        mPicker.setValue(Math.max(0, Math.min(mSelectOption, size - 1)));
        mPicker.setWrapSelectorWheel(mCyclic);
        mDialog.show();
        Window window = mDialog.getWindow();
        if (window != null) {
            // Window styling runs after show on every call; the transparent background and
            // full-width layout let the white content span the bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
