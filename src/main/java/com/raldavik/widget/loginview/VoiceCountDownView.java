/*
 * A text view that runs a countdown when start is called, setting its text colour to gray_color
 * and showing the seconds left on each tick. When the countdown ends, it shows a retry message and
 * re-enables itself, unless a linked phone field holds text whose length is not 13. It installs no
 * click handler, so callers decide when to call start. isFinish reads false from the first tick
 * until the timer finishes. Detaching cancels the timer.
 */
package com.raldavik.widget.loginview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.raldavik.widget.R;

public class VoiceCountDownView extends TextView {

    /**
     * 默认倒计时为30s
     */
    private static int DEFAULT_COUNT_DOWN_TIME = 30;

    private MyCountTimer mMyCountTimer;

    public VoiceCountDownView(Context context) {
        this(context, null);
    }

    public VoiceCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceCountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置倒计时时长
     *
     * @param countDownTime
     */
    public void setCountDownTime(int countDownTime) {
        // The field is static, so the new length applies to every instance, but only to a timer
        // that start has not yet created.
        DEFAULT_COUNT_DOWN_TIME = countDownTime;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mMyCountTimer != null) {
            mMyCountTimer.cancel();
        }
    }

    public void start() {
        if (mMyCountTimer == null) {
            // The default 30 seconds gives a 30000 ms timer ticking every 1000 ms. It is built
            // once and reused by later starts.
            mMyCountTimer = new MyCountTimer(DEFAULT_COUNT_DOWN_TIME * 1000, 1000);
        }

        // Calls made while a countdown is running do nothing.
        if (this.countDownFinished) {
            onPre();
            mMyCountTimer.start();
        }
    }

    private EditText mobileEdit;

    public void setMobileEdit(EditText edit) {
        this.mobileEdit = edit;
    }

    private void onPre() {
        // The view stays disabled for the whole countdown, because onTick never re-enables it.
        setEnabled(false);
    }

    /**
     * 倒计时是否完成
     */
    private boolean countDownFinished = true;

    private void onComplete() {
        if (mobileEdit != null) {
            String mobile = mobileEdit.getText().toString();
            // Length 13 matches a number that PhoneEditText has formatted as 3-4-4 digits with two
            // spaces.
            if (mobile != null && mobile.length() == 13) {
                setTextColor(getResources().getColor(R.color.bar_title_color));
                setEnabled(true);
            } else {
                getResources().getColor(R.color.gray_color);
                setEnabled(false);
            }
        } else {
            setTextColor(getResources().getColor(R.color.bar_title_color));
            setEnabled(true);
        }
    }

    public boolean isFinish() {
        return countDownFinished;
    }

    class MyCountTimer extends CountDownTimer {
        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            VoiceCountDownView.this.countDownFinished = false;
            VoiceCountDownView.this.setText("电话拨打中... " + millisUntilFinished / 1000 + "秒后可重新点击获取");
            VoiceCountDownView.this.setTextColor(getResources().getColor(
                    R.color.gray_color));
        }

        @Override
        public void onFinish() {
            VoiceCountDownView.this.countDownFinished = true;
            VoiceCountDownView.this.setText(R.string.try_voice_verify_code_again);
            onComplete();
        }

    }
}
