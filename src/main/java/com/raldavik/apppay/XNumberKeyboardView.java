/*
 * Builds a twelve-key number pad in code, four rows of three equal-width buttons. Each button's
 * tag holds its value, and one shared click handler sends digits to onInsertKeyEvent and the
 * delete key to onDeleteKeyEvent of the listener that was set. Without a listener, key presses are
 * ignored.
 */
package com.raldavik.apppay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 支付密码数字键盘: 1-9, 0 and a delete key in four rows of three. Each key carries its value as
 * its tag ("0".."9", "delete").
 */
public class XNumberKeyboardView extends LinearLayout implements View.OnClickListener {

    private static final String KEY_DELETE = "delete";

    /**
     * The order fills rows left to right: 1-3, 4-6, 7-9, then the empty entry, 0 and delete, so
     * the bottom-left slot is a blank key.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", KEY_DELETE};

    private IOnKeyboardListener mOnKeyboardListener;

    public XNumberKeyboardView(Context context) {
        this(context, null);
    }

    public XNumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts at indexes 0, 3, 6 and 9; row is never null when used because index
            // 0 creates it first.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setTag(KEYS[i]);
            // Only the delete key shows a string resource; digits show their own value.
            key.setText(KEY_DELETE.equals(KEYS[i]) ? context.getString(R.string.pay_keyboard_delete) : KEYS[i]);
            // The empty entry gives a disabled button, which keeps the grid's shape but never
            // produces a click.
            key.setEnabled(KEYS[i].length() > 0);
            key.setOnClickListener(this);
            // Zero width with weight 1 splits each row into three equal keys.
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setIOnKeyboardListener(IOnKeyboardListener listener) {
        mOnKeyboardListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnKeyboardListener == null) {
            return;
        }
        // The tag is always one of the KEYS strings, so every enabled key maps to a digit or to
        // delete.
        String key = (String) v.getTag();
        if (KEY_DELETE.equals(key)) {
            mOnKeyboardListener.onDeleteKeyEvent();
        } else {
            mOnKeyboardListener.onInsertKeyEvent(key);
        }
    }

    public interface IOnKeyboardListener {

        void onInsertKeyEvent(String number);

        void onDeleteKeyEvent();
    }
}
