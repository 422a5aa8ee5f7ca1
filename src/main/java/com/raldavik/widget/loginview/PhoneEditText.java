/*
 * A phone number field that regroups digits as 3-4-4 with spaces while the user types and keeps
 * the cursor after inserted spaces. It shows a clear icon and tells an optional Listener whether
 * exactly 11 digits are present and how many are missing. A TextWatcher records the old text's
 * space count before each change and flags the edit in onTextChanged. In afterTextChanged it
 * rebuilds and writes back the formatted text; that write re-enters the watcher, and the isChanged
 * toggle stops the nested pass from reformatting.
 */
package com.raldavik.widget.loginview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.raldavik.widget.R;

public class PhoneEditText extends EditText implements View.OnTouchListener, View.OnFocusChangeListener {

    // icon图片
    private Drawable clearIcon;
    private View.OnTouchListener touchListener;
    private View.OnFocusChangeListener focusChangeListener;


    private Listener textListener;

    private boolean isShowEmptyTips = false;

    private boolean needModify;

    public PhoneEditText(Context context) {
        super(context);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * When false, setClearIconVisible never shows the icon, so tapping cannot clear the field.
     */
    public void setNeedModify(boolean NeedModify) {
        this.needModify = NeedModify;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        focusChangeListener = f;
    }

    public void setTextListener(Listener textListener) {
        this.textListener = textListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((getCompoundDrawables()[2] != null)) {
            boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
            if (touchable) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.setText("");
                    if (textListener != null) {
                        // Reported here because an emptied field is too short to trigger the
                        // watcher's formatting pass, which is the only place validity is otherwise
                        // sent.
                        textListener.isValid(false);
                    }
                }
                return true;
            }
        }

        if (touchListener != null) {
            return touchListener.onTouch(v, event);
        } else {
            return false;
        }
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
        needModify = true;
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(getDefaultClearIconId());
        }
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);

        PhoneEditText.this.addTextChangedListener(new TextWatcher() {
            // 改变前的长度
            int beforeTextLength = 0;
            // 改变后的长度
            int onTextLength = 0;
            /** 是否改变了 */
            boolean isChanged = false;

            /** 游标的位置 */
            int location = 0;

            // 处理后的字符
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            // 改变前的空格数
            int konggeNumberB = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(!TextUtils.isEmpty(getText()));
                onTextLength = s.length();
                buffer.append(s.toString());

                // Formatting is flagged only when the length changed and exceeds 3, as when "138"
                // becomes "1381". If the flag is already set, it is cleared instead. That happens
                // during the nested change caused by setText in afterTextChanged, so the nested
                // pass skips formatting.
                if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
                    isChanged = true;
                } else {
                    isChanged = false;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 记录改变前的长度
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    // The buffer restarts on each change, and onTextChanged then fills it with the
                    // new text.
                    buffer.delete(0, buffer.length());
                }

                konggeNumberB = 0;

                // 统计原字符串里的空格数
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        konggeNumberB++;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isChanged) {
                    // 记录游标位置
                    location = PhoneEditText.this.getSelectionEnd();
                    int index = 0;
                    // 因为要处理加入的字串，所以把空格都去掉
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    int spaceCount = 0;
                    // 在规定的位置插入空格
                    for (int index2 = 0; index2 < buffer.length(); index2++) {
                        // The loop runs over the growing buffer, so the second space lands after
                        // the first one's shift: "13812345678" becomes "138 12345678" and then
                        // "138 1234 5678", 13 characters with spaceCount 2.
                        if (index2 == 3 || index2 == 8) {
                            buffer.insert(index2, ' ');
                            spaceCount++;
                        }
                    }

                    // 追加后后面的空格
                    if (spaceCount > konggeNumberB) {
                        // 原游标位置加上空格个数差
                        location += (spaceCount - konggeNumberB);
                    }
                    // 处理完成，把StringBuffer里的字符输入到数组里
                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();

                    // Before clamping, the cursor moved forward by any extra spaces. Typing the
                    // fourth digit turns "138" (0 spaces) into "138 1" (1 space), so a cursor at 4
                    // goes to 5. Clamping keeps it within the new text.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // 进行设置显示
                    PhoneEditText.this.setText(str);
                    Editable etEditable = PhoneEditText.this.getText();
                    // Positions of 14 or more are not applied to the selection.
                    if (location < 14)// 不能超过最大长度
                        Selection.setSelection(etEditable, location);
                    // Leaves the flag off after the nested pass, so the next user edit can set it
                    // again.
                    isChanged = false;

                    if (textListener == null) {
                        // This return also skips setting isShowEmptyTips below, which only
                        // checkShowTips reads, and that method also needs a listener.
                        return;
                    }

                    //--输入监听上报s到时候要去掉空格
                    String digits = editable.toString().replaceAll("\\s", "");

                    //先检查输入的格式，检查是否长13位
                    if (13 == editable.toString().trim().length()) {
                        //再检查真正要提交的内容是否是11位
                        if (11 == digits.length()) {
                            // Here and in the else branch, the result is the same: valid exactly
                            // when 11 non-whitespace characters remain. For example, "138 1234
                            // 5678" gives 11 and true, and "138 1234 567" gives 10 and false.
                            textListener.isValid(true);
                        } else {
                            textListener.isValid(false);
                        }
                    } else {
                        if (11 == digits.length()) {
                            textListener.isValid(true);
                        } else {
                            textListener.isValid(false);
                        }
                    }

                }

                // Runs after every change, whether or not formatting took place.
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
    private void setClearIconVisible(boolean visible) {
        // The icon shows only when the caller asks for it and needModify is true.
        Drawable rightDrawable = visible && needModify ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }


    /**
     * 检查是否要展示tips
     */
    private void checkShowTips() {
        if (textListener == null) {
            return;
        }

        String text = getText().toString();

        if (!TextUtils.isEmpty(text)) {

            String phoneDigits = text.trim().replaceAll("\\s", "");
            // For example, "138 12" has 5 digits, so 6 are reported missing; 11 or more hides the
            // tips.
            int digitsLeft = 11 - phoneDigits.length();
            if (digitsLeft > 0) {
                textListener.showTips(digitsLeft);
            } else {
                //隐藏tips
                textListener.hideTips();
            }
        } else {
            if(isShowEmptyTips){
                // Empty text reports 0 only after the first text change, so a field that starts
                // empty shows no tip on focus.
                textListener.showTips(0);
            }
        }
    }


    public interface Listener {
        public void isValid(boolean isValid);

        public void showTips(int psdLength);

        public void hideTips();
    }

}
