/*
 * Shows a two-digit hours, minutes and seconds countdown in six digit labels, driven by a Handler
 * runnable that ticks once per second. setStartTime counts down to a start time of day if that
 * time is still ahead. Otherwise setEndTime counts to the end time, or, once that has passed too,
 * to the start time on the next day. When a count drops below zero the runnable calls reSet, which
 * reruns both setters with the stored times and updates an optional description label. Ticking
 * stops on detach and resumes on attach.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.storage.KeyStorage;
import com.raldavik.sjlh.app.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CountdownView extends RelativeLayout {

    private TextView hourTensView;
    private TextView hourOnesView;
    private TextView minuteTensView;
    private TextView minuteOnesView;
    private TextView secondTensView;
    private TextView secondOnesView;

    private Handler handler;
    private Runnable runnable;

    /**
     * Seconds left in the current countdown; the runnable renders this value and decrements it on
     * each tick.
     */
    private long lastTime;

    long hours;
    long minutes;
    long seconds;

    String hourTensText;
    String hourOnesText;
    String minuteTensText;
    String minuteOnesText;
    String secondTensText;
    String secondOnesText;

    String previousHourTensText;
    String previousHourOnesText;
    String previousMinuteTensText;
    String previousMinuteOnesText;
    String previousSecondTensText;
    String previousSecondOnesText;

    /**
     * Set while counting to the start time; setEndTime returns early while it is true, so the
     * start countdown takes precedence.
     */
    private boolean isShowStart;
    private boolean isEndTimeShowing;

    private String mStartTime;
    private String mEndTime;
    private String mStartTimeDes;
    private String mEndTimeDes;

    private TextView textContent;
    private Context context;

    public CountdownView(Context context) {
        super(context);
        this.context=context;
        init(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_countdown, this);
        hourTensView = view.findViewById(R.id.countdown_0);
        hourOnesView = view.findViewById(R.id.countdown_1);
        minuteTensView = view.findViewById(R.id.countdown_2);
        minuteOnesView = view.findViewById(R.id.countdown_3);
        secondTensView = view.findViewById(R.id.countdown_4);
        secondOnesView = view.findViewById(R.id.countdown_5);
    }

    private void test() {
        setStartTime("18:00");
    }

    /**
     * The label and texts are only stored here; reSet writes one of them into textView when a
     * countdown finishes.
     */
    public void setTextContent(TextView textView, String startTimeDes, String endTimeDes) {
        this.textContent = textView;
        mStartTimeDes = startTimeDes;
        mEndTimeDes = endTimeDes;
    }

    public boolean isShowingEndTime() {
        return isEndTimeShowing;
    }

    public void setStartTime(String startTime) {
        // Anything empty, or not 3 to 5 characters long, falls back to 10:00, as does 00:00.
        if (android.text.TextUtils.isEmpty(startTime) || startTime.length() > 5 || startTime.length() < 3) {
            startTime = "10:00";
        }

        if (startTime.equals("00:00")) {
            startTime = "10:00";
        }

        long curTime = KeyStorage.getCurServerTimeFromLocal(context);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfForLong = new SimpleDateFormat("HH:mm:ss");

        if (handler == null) {
            handler = new Handler();
        }

        if (runnable == null) {
            initRunnable();
        }

        try {
            // Formatting and reparsing as HH:mm:ss keeps only the time of day, so both dates fall
            // on the same day and their difference is seconds within a day, e.g. start 18:00 at
            // 17:30:15 gives 1785.
            Date curDate = sdfForLong.parse(sdfForLong.format(new Date(curTime)));
            Date startDate = sdf.parse(startTime);

            lastTime = (startDate.getTime() - curDate.getTime()) / 1000;

            // Zero still counts: the runnable shows 00:00:00 once and then resets. A past start
            // clears isShowStart so that setEndTime can take over.
            if (lastTime >= 0) {
                // Removing first leaves a single pending runnable when the setter is called again.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 0);
                isShowStart = true;
                isEndTimeShowing = false;
            } else {
                isShowStart = false;
            }
        } catch (Exception e) {
            Log.d("nyb", "CountdownView_Exception");
        }
    }

    public  void setEndTime(String startTime, String endTime) {
        // The raw arguments are stored before defaults are applied; reSet passes them back in, so
        // the defaults are applied again on each reset.
        this.mStartTime = startTime;
        this.mEndTime = endTime;


        if (android.text.TextUtils.isEmpty(endTime) || endTime.length() > 5 || endTime.length() < 3) {
            endTime = "18:00";
        }
        if (android.text.TextUtils.isEmpty(startTime) || startTime.length() > 5 || startTime.length() < 3) {
            startTime = "10:00";
        }
        if (startTime.equals("00:00")) {
            startTime = "10:00";
        }
        if (endTime.equals("00:00")) {
            endTime = "18:00";
        }
        // While the start countdown is running, this call only records the times.
        if (isShowStart) return;

        long curTime = KeyStorage.getCurServerTimeFromLocal(context);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfForLong = new SimpleDateFormat("HH:mm:ss");

        if (handler == null) {
            handler = new Handler();
        }

        if (runnable == null) {
            initRunnable();
        }

        try {
            Date curDate = sdfForLong.parse(sdfForLong.format(new Date(curTime)));
            Date endDate = sdf.parse(endTime);
            Date startDate = sdf.parse(startTime);

            lastTime = (endDate.getTime() - curDate.getTime()) / 1000;

            if (lastTime >= 0) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 0);
                isEndTimeShowing = true;
            } else {
                // Both times have passed, so the count runs to tomorrow's start: start 10:00 at
                // 19:00:00 gives -32400 + 86400 = 54000 seconds, shown as 15:00:00.
                lastTime = (startDate.getTime() - curDate.getTime()) / 1000 + 60 * 60 * 24;
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 0);
                isEndTimeShowing = false;
            }
        } catch (Exception e) {
            Log.d("nyb", "CountdownView_Exception2");
        }
    }

    /**
     * Runs when a countdown drops below zero. setStartTime comes first so that it can set
     * isShowStart before setEndTime checks it.
     */
    private void reSet(){
        setStartTime(mStartTime);
        setEndTime(mStartTime, mEndTime);
        try {
            if (textContent != null) {
                // While counting to the end time the label shows mStartTimeDes; otherwise it shows
                // mEndTimeDes.
                if (isEndTimeShowing) {
                    textContent.setText(mStartTimeDes);
                } else {
                    textContent.setText(mEndTimeDes);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes ticking from the stored lastTime when time remains; the removal just before
        // prevents a double post.
        if (handler != null && runnable != null && lastTime >= 0) {
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending ticks so the runnable stops reposting while the view is detached.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDetachedFromWindow();
    }

    private void initRunnable() {
        runnable = new Runnable() {
            @Override
            public void run() {
                // Splits lastTime into clock fields, e.g. 3725 becomes 1 hour, 2 minutes and 5
                // seconds, shown as 01:02:05; the hour tens digit is taken modulo 10, so only two
                // hour digits appear.
                hours = lastTime / 3600;
                minutes = (lastTime % 3600) / 60;
                seconds = ((lastTime % 3600) % 60) % 60;
                hourTensText = "" + (hours / 10) % 10;
                hourOnesText = "" + hours % 10;
                minuteTensText = "" + (minutes / 10);
                minuteOnesText = "" + minutes % 10;
                secondTensText = "" + (seconds / 10);
                secondOnesText = "" + seconds % 10;

                updateTime();

                // Decrementing after drawing means 0 is displayed before the reset.
                lastTime--;
                if (lastTime >= 0) {
                    handler.postDelayed(runnable, 1000);
                } else {
                    reSet();
                }
            }
        };
    }

    private void updateTime() {
        // Each digit label is written only when its text changed; the previous values start null,
        // and TextUtils.equals treats that as different, so the first tick writes all six.
        if (!TextUtils.equals(hourTensText,previousHourTensText) ){
            hourTensView.setText(hourTensText);
            previousHourTensText=hourTensText;
        }


        if (!TextUtils.equals(hourOnesText,previousHourOnesText) ){
            hourOnesView.setText(hourOnesText);
            previousHourOnesText=hourOnesText;
        }


        if (!TextUtils.equals(minuteTensText,previousMinuteTensText) ){
            minuteTensView.setText(minuteTensText);
            previousMinuteTensText=minuteTensText;
        }


        if (!TextUtils.equals(minuteOnesText,previousMinuteOnesText) ){
            minuteOnesView.setText(minuteOnesText);
            previousMinuteOnesText=minuteOnesText;
        }


        if (!TextUtils.equals(secondTensText,previousSecondTensText) ){
            secondTensView.setText(secondTensText);
            previousSecondTensText=secondTensText;
        }


        if (!TextUtils.equals(secondOnesText,previousSecondOnesText) ){
            secondOnesView.setText(secondOnesText);
            previousSecondOnesText=secondOnesText;
        }

    }
}
