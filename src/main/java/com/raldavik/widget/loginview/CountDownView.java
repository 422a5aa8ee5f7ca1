/*
 * A button that, when clicked while no countdown is running, disables itself, starts a timer that
 * ticks once a second and notifies an optional CaptchaListener. Each tick rewrites the label with
 * the whole seconds left. When the countdown finishes, the label changes and the button
 * re-enables, unless a linked phone field holds text whose length is not 13. Detaching from the
 * window cancels the timer.
 */
package com.raldavik.widget.loginview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Button that starts a countdown on click and stays disabled while it runs; countDownFinished is
 * true only while no countdown is running.
 */
public class CountDownView extends Button implements View.OnClickListener {

    /**
     * 默认倒计时为30s
     */
    private static int DEFAULT_COUNT_DOWN_TIME = 30;

    /**
     * 计时器
     */
    private MyCountTimer mMyCountTimer;

    /**
     * 输入的手机框
     */
    private EditText mobileEdit;

    /**
     * 倒计时是否完成
     */
    private boolean countDownFinished = true;

    private CaptchaListener mCaptchaListener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view is its own click listener, so a later external setOnClickListener call would
        // replace the countdown behaviour.
        setOnClickListener(this);
    }

    /**
     * 设置倒计时时长
     *
     * @param countDownTime
     */
    public void setCountDownTime(int countDownTime) {
        // The field is static, so the new length applies to every instance. It also applies only
        // to a timer not yet built, because the timer is created once, on the first click.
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

    @Override
    public void onClick(View v) {
        if (mMyCountTimer == null) {
            // Seconds become milliseconds with one-second ticks: the default 30 gives a 30000 ms
            // timer, and a tick with 29999 ms left shows 29.
            mMyCountTimer = new MyCountTimer(DEFAULT_COUNT_DOWN_TIME * 1000, 1000);
        }

        // Clicks during a running countdown are ignored, and the listener fires only when a new
        // countdown actually starts.
        if (this.countDownFinished) {
            onPre();
            mMyCountTimer.start();
            if (mCaptchaListener != null) {
                mCaptchaListener.clicked();
            }
        }

    }

    public void setMobileEdit(EditText edit) {
        this.mobileEdit = edit;
    }

    public void setCaptchaListener(CaptchaListener captchaClickListner) {
        this.mCaptchaListener = captchaClickListner;
    }

    private void onPre() {
        setEnabled(false);
    }

    private void onComplete() {
        if (mobileEdit == null) {
            setEnabled(true);
        } else {
            String mobile = mobileEdit.getText().toString();
            // Any other length, including an empty field, leaves the button disabled after the
            // countdown ends.
            if (mobile != null && mobile.length() == 13) {// 带空格格式化后的手机号为13位
                setEnabled(true);
            } else {
                setEnabled(false);
            }
        }
    }

    public boolean getCodeStatus() {
        return countDownFinished;
    }

    class MyCountTimer extends CountDownTimer {
        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, so the flag reads false from the first tick until onFinish.
            CountDownView.this.countDownFinished = false;
            CountDownView.this.setText(millisUntilFinished / 1000 + "秒后重发");
            CountDownView.this.setEnabled(false);
        }

        @Override
        public void onFinish() {
            CountDownView.this.countDownFinished = true;
            CountDownView.this.setText("重发验证码");
            onComplete();
        }

    }
}
