/*
 * A text field that shows a clear icon at its right edge while it has focus and holds text, and
 * clears itself when the icon is tapped. It also tells an optional Listener whether the input is
 * long enough and how many characters are still missing. The view registers itself as its own
 * touch and focus listener and keeps any externally set listeners as delegates, so outside callers
 * still get events the icon does not consume. Reports go out only while a Listener is set.
 */
package com.raldavik.widget.loginview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.raldavik.widget.R;

public class EditTextWithClear extends EditText implements View.OnTouchListener, View.OnFocusChangeListener {

    // icon图片
    private Drawable clearIcon;
    private View.OnTouchListener touchListener;
    private View.OnFocusChangeListener focusChangeListener;

    private static final int MAX = 4;
    private int maxLength = MAX;

    private Listener textListener;

    private boolean isShowEmptyTips = false;

    private boolean isNeedAlwaysCheck = false;

    public EditTextWithClear(Context context) {
        super(context);
        init();
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithClear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Stores the delegate instead of installing it, because init has already installed this
        // view as the real listener through super.
        touchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        focusChangeListener = f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((getCompoundDrawables()[2] != null)) {
            // The icon's hit area is the strip of its intrinsic width just inside the right
            // padding. For a 200 px wide view with 10 px padding and a 24 px icon, touches with x
            // above 166 hit it.
            boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
            if (touchable) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.setText("");
                }
                // Every event in that strip is consumed, not only the release, so the delegate
                // listener never sees them.
                return true;
            }
        }

        if (touchListener != null) {
            return touchListener.onTouch(v, event);
        } else {
            return false;
        }
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
    }

    public void setNeedAlwaysCheck(boolean NeedAlwaysCheck) {
        isNeedAlwaysCheck = NeedAlwaysCheck;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }

        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
        checkShowTips();
    }

    private void init() {
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            // Falls back to the packaged default icon when the layout supplied no right drawable.
            clearIcon = getResources().getDrawable(getDefaultClearIconId());
        }
        // Bounds must be set because setCompoundDrawables, unlike its intrinsic-bounds variant,
        // draws the drawable with its existing bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);

        //添加监听
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(!TextUtils.isEmpty(getText()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int before) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();

                if (textListener == null) {
                    return;
                }

                // With the default maxLength of 4, "1234" and "123456" are valid but "12345" is
                // not, since any length of 6 or more also counts as valid.
                if (maxLength == pwd.length() || pwd.length() >= 6) {
                    textListener.isValid(true);
                    checkShowTips();
                } else {
                    textListener.isValid(false);
                }

                if (isNeedAlwaysCheck) {
                    checkShowTips();
                }

                // From the first text change onward, an emptied field reports showTips(0). This
                // line is not reached while no Listener is set.
                isShowEmptyTips = true;
            }
        });

        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);

    }

    private int getDefaultClearIconId() {
        return R.drawable.edit_clear_logo;
    }

    /**
     * 设置清除图标显示
     *
     * @param visible
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable rightDrawable = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }


    /**
     * 检查是否要展示tips
     */
    private void checkShowTips() {
        if (textListener == null) {
            return;
        }

        String pwd = getText().toString();

        if (!TextUtils.isEmpty(pwd)) {
            String temPwd = pwd.trim().replaceAll(" ", "");
            // Spaces are removed before counting, so with maxLength 4 the text "1 2" counts as 2
            // characters and reports 2 missing.
            int psdLength = maxLength - temPwd.length();
            if (psdLength > 0) {
                textListener.showTips(psdLength);
            } else {
                //隐藏tips
                textListener.hideTips();
            }
        } else {
            if(isShowEmptyTips){
                textListener.showTips(0);
            }
        }

    }

    public interface Listener {
        public void isValid(boolean isValid);

        public void showTips(int psdLength);

        public void hideTips();
    }

    public void setTextListener(Listener textListener) {
        this.textListener = textListener;
    }

}
