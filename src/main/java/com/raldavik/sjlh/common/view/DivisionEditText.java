/*
 * Groups typed text into blocks of four by appending a space when the length reaches 4, 9, 14 and
 * so on. When a deletion leaves the length at one of those values, it also cuts the last remaining
 * character, so backspacing over a space removes the character before it. A TextWatcher added by
 * every constructor first forwards each change to the optional TextListener. It then tells typing
 * from deleting by comparing the new length with the one saved after the previous change.
 * getContent returns the text without spaces.
 */
package com.raldavik.sjlh.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class DivisionEditText extends AppCompatEditText {

    /**
     * Characters per group; with its trailing space a group spans GAP_PER_COUNT + 1 characters,
     * hence the modulo of 5 below.
     */
    private int GAP_PER_COUNT = 4;
    private TextListener mTextListener;

    public DivisionEditText(Context context) {
        super(context);
        init();
    }

    public DivisionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DivisionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            // Length saved in afterTextChanged after the previous change, compared with the new
            // length to set isAdd.
            private int lastCont = 0;
            private int tmpCount = 0;
            private boolean isAdd = true;
            // Set true around the trimming setText so the nested onTextChanged it fires cannot
            // take the add branch.
            private boolean lastOperateIsSub = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mTextListener != null) {
                    mTextListener.onTextChanged(s, start, before, count);
                }

                String result = null;
                tmpCount = s.length();
                if (tmpCount > lastCont) {
                    isAdd = true;
                } else {
                    isAdd = false;
                }

                if (tmpCount != 0) {
                    //每输入GAP_PER_COUNT个字符后添加一个空格
                    if (((tmpCount + 1) % (GAP_PER_COUNT + 1) == 0 && isAdd && !lastOperateIsSub)) {
                        // Only the total length is checked, so pasted text landing on 4, 9, ...
                        // also gets a space. Typing a fourth character gives (4+1) % 5 == 0, so
                        // "1234" becomes "1234 "; the nested call for length 5 falls through.
                        result = s + " ";
                        setText(result);
                        lastOperateIsSub = false;
                    }
                    //删除时去掉末尾的空格
                    else if ((tmpCount + 1) % (GAP_PER_COUNT + 1) == 0 && !isAdd) {
                        // Deleting the space from "1234 " leaves length 4, so the last character
                        // is cut too, giving "123".
                        result = s.toString().substring(0, s.length() - 1);
                        lastOperateIsSub = true;
                        setText(result);
                        lastOperateIsSub = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field's current text, so a space added or a character cut by setText
                // above is counted in the saved length.
                lastCont = getText().length();
                setSelection(lastCont);
            }
        });
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A collapsed cursor is always moved to the end, so edits happen only there; selected
        // ranges are left alone.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    public void setTextListener(TextListener listener) {
        mTextListener = listener;
    }

    public String getContent() {
        Editable e = getText();
        return e != null ? e.toString().replaceAll(" ", "") : "";
    }

    public interface TextListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }
}
