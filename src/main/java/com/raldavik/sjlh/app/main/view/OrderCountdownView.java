/*
 * Shows a remaining-time countdown in six digit TextViews and ticks it once a second on a Handler.
 * setEndTime turns an end timestamp into whole seconds left, using the time from KeyStorage, and
 * starts the runnable. Each run splits the seconds into two-digit hours, minutes and seconds,
 * writes only the digits that changed, decrements the count and reposts until the count passes
 * zero. Attaching to a window recomputes the count from the stored end time, and detaching removes
 * pending ticks.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.storage.KeyStorage;
import com.raldavik.sjlh.app.main.R;

/**
 * 倒计时自定义控件，按时、分、秒各两位显示
 */

public class OrderCountdownView extends RelativeLayout{

    /**
     * Kept for the KeyStorage time lookup in setEndTime.
     */
    private Context context;

    private Handler handler;
    private Runnable runnable;

    private TextView hourTensView;//时-十位
    private TextView hourOnesView;//时-个位
    private TextView minuteTensView;//分-十位
    private TextView minuteOnesView;//分-个位
    private TextView secondTensView;//秒-十位
    private TextView secondOnesView;//秒-个位

    /**
     * Digit strings last written to each view; they are null until the first tick, so that tick
     * writes all six.
     */
    String shownHourTensText;
    String shownHourOnesText;
    String shownMinuteTensText;
    String shownMinuteOnesText;
    String shownSecondTensText;
    String shownSecondOnesText;

    /**
     * Whole seconds left, which each tick shows and then decrements.
     */
    private long lastTime;
    /**
     * Target time in milliseconds, kept so a reattached view can restart from it.
     */
    private long endTime;
    long hours;
    long minutes;
    long seconds;

    String hourTensText;
    String hourOnesText;
    String minuteTensText;
    String minuteOnesText;
    String secondTensText;
    String secondOnesText;

    public OrderCountdownView(Context context) {
        super(context);
        this.context = context;
        init(context, null);
    }

    public OrderCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public OrderCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Inflating with this view as root attaches the layout to it; ids countdown_0 to
        // countdown_5 run from hour tens to second ones.
        View v = LayoutInflater.from(context).inflate(R.layout.view_order_countdown, this);
        hourTensView = (TextView) v.findViewById(R.id.countdown_0);
        hourOnesView = (TextView) v.findViewById(R.id.countdown_1);
        minuteTensView = (TextView) v.findViewById(R.id.countdown_2);
        minuteOnesView = (TextView) v.findViewById(R.id.countdown_3);
        secondTensView = (TextView) v.findViewById(R.id.countdown_4);
        secondOnesView = (TextView) v.findViewById(R.id.countdown_5);


    }


    public void setEndTime(long timeMillis) {

        // A negative end time is ignored, leaving any running countdown and the stored end time
        // unchanged.
        if (timeMillis < 0) {
            return;
        }
        endTime = timeMillis;

        long currentMillis = KeyStorage.getCurServerTimeFromLocal(context);
        if (handler == null) {
            // Created on first use and bound to the calling thread's looper, so all later ticks
            // run on that thread.
            handler = new Handler();
        }

        if (runnable == null) {
            initRunnable();
        }

        // Integer division truncates toward zero. An end 500 ms in the past gives 0, so one last
        // 00:00:00 frame is shown; 1500 ms past gives -1, so nothing is posted.
        lastTime = (timeMillis - currentMillis) / 1000;
        if (lastTime >= 0) {
            // Removing first keeps repeated calls from stacking two tick chains on the same
            // runnable.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 0);
        }
    }

    private void initRunnable() {
        runnable = new Runnable() {
            @Override
            public void run() {

                if (lastTime < 0) {
                    lastTime = 0;
                }

                // For 3725 seconds, hours is 1, minutes is 125 / 60 = 2 and seconds is 5, shown as
                // 01 02 05.
                hours = lastTime / 3600;
                minutes = lastTime % 3600 / 60;
                seconds = lastTime % 3600 % 60 % 60;

                //小时只显示两位，超过99小时会取模
                hourTensText = "" + hours / 10 % 10;
                hourOnesText = "" + hours % 10;
                minuteTensText = "" + minutes / 10;
                minuteOnesText = "" + minutes % 10;
                secondTensText = "" + seconds / 10;
                secondOnesText = "" + seconds % 10;


                updateTime();

                // The count is decremented after display, so the 0 frame is shown and the chain
                // stops once the count goes negative.
                lastTime--;

                if (lastTime >= 0) {
                    handler.postDelayed(runnable, 1000);
                }
            }
        };
    }

    /**
     * Skips setText when a digit is unchanged; TextUtils.equals treats two nulls as equal and a
     * null against a string as different.
     */
    private void updateTime() {


        if (!TextUtils.equals(hourTensText, shownHourTensText)) {
            hourTensView.setText(hourTensText);
            shownHourTensText = hourTensText;
        }

        if (!TextUtils.equals(hourOnesText, shownHourOnesText)) {
            hourOnesView.setText(hourOnesText);
            shownHourOnesText = hourOnesText;
        }

        if (!TextUtils.equals(minuteTensText, shownMinuteTensText)) {
            minuteTensView.setText(minuteTensText);
            shownMinuteTensText = minuteTensText;
        }

        if (!TextUtils.equals(minuteOnesText, shownMinuteOnesText)) {
            minuteOnesView.setText(minuteOnesText);
            shownMinuteOnesText = minuteOnesText;
        }

        if (!TextUtils.equals(secondTensText, shownSecondTensText)) {
            secondTensView.setText(secondTensText);
            shownSecondTensText = secondTensText;
        }

        if (!TextUtils.equals(secondOnesText, shownSecondOnesText)) {
            secondOnesView.setText(secondOnesText);
            shownSecondOnesText = secondOnesText;
        }


    }

    @Override
    protected void onAttachedToWindow() {
        // A non-null runnable means setEndTime has started a countdown before. Running it again
        // recomputes the seconds left from the clock, so time spent detached is skipped rather
        // than resumed.
        super.onAttachedToWindow();
        if (runnable != null) {
            setEndTime(endTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops further ticks while keeping the stored end time for reattachment.
        super.onDetachedFromWindow();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }






}
