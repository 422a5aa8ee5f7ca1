/*
 * Counts down to a start time and then to an end time, showing the remaining hours, minutes and
 * seconds plus a phase title inside an inflated layout. setTime(String, String) parses both times
 * into epoch seconds and calls setTime(), which compares them with the stored server time to
 * choose the title and the remaining seconds. A Handler then reposts one runnable every second;
 * each run calls countdown(), which splits lastTime into two-digit fields, pushes changed text
 * through updateTime and decrements the count. When the count goes below zero, countdown calls
 * setTime() again so the view moves on to the next phase.
 */
package com.raldavik.sjlh.app.main.view;

import android.app.Activity;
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

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CountdownViewV2 extends RelativeLayout{

	
	private TextView hourView; //时
	private TextView minuteView; //分
	private TextView secondView; //秒
	private TextView title;  //标题
	
	private TextView textContent;
	private View countDownLayout;
	
	
	/**
	 * Created lazily in setTime and then reused, so removeCallbacks always targets the same
	 * runnable and at most one tick stays queued.
	 */
	private Handler handler;
	private Runnable runnable;

	private Context context;
	/**
	 * 倒计时工具类
	 * 
	 * @param context
	 */

	public CountdownViewV2(Context context) {
		super(context);
		this.context=context;
		init(context, null);
	}

	public CountdownViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init(context, attrs);
	}

	public CountdownViewV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init(context, attrs);
	}
	

	private void init(Context context, AttributeSet attrs) {

		// Inflating with this as the root attaches the layout's views as children of this
		// RelativeLayout.
		final View view = LayoutInflater.from(context).inflate(
				R.layout.view_countdown_v2, this);
		hourView = (TextView) view.findViewById(R.id.countdown_0);
		minuteView = (TextView) view.findViewById(R.id.countdown_1);
		secondView = (TextView) view.findViewById(R.id.countdown_2);
		title = (TextView) view.findViewById(R.id.title);
		countDownLayout =view.findViewById(R.id.count_down_layout);

	}
	
	
	/**
	 * Epoch seconds, derived from the parsed strings; both are compared with server time in
	 * seconds.
	 */
	private long startTimeTill; // 秒
	
	private long endTimeTill; // 秒
	
	
	
	/**
	 * 
	 * @param startTime 开始时间
	 * @param endTime  结束时间
	 */
	public void setTime (String startTime,String endTime) {
		
		// Parsing uses the device's default time zone, and any parse failure is swallowed, leaving
		// the previous times untouched and skipping setTime().
		SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date startDate = format.parse(startTime );
			
			startTimeTill =startDate.getTime()/1000 ;
			
			Date endDate = format.parse(endTime);
			endTimeTill = endDate.getTime()/1000;
			
			setTime();
			
		} catch (Exception e) {
		}
	}
	
	
	private boolean isEndTimeShowing; // 是否已显示结束时间
	
	private boolean isShowStart; //是否已经显示开始时间

	private long lastTime; // 倒计时,记录离结束时间还有多久
	public void setTime(){

		
		// The stored value is divided by 1000 so that it is in the same seconds unit as the start
		// and end fields.
		long curServerTime= KeyStorage.getCurServerTimeFromLocal(context)/1000;
		
		
		// Example: start 1000, now 940 gives lastTime 60 and the upcoming title; a time at or
		// after the end gives 0, which hides the digits below.
		if( curServerTime <startTimeTill) {// 即将开始
			lastTime = startTimeTill-curServerTime;
			
			title.setText("即将开始");
		}else if (curServerTime >= endTimeTill) {
			lastTime =0;
			//已结束
			title.setText("已结束");
		}else {
			//秒杀中
			title.setText("秒杀中");
			lastTime =endTimeTill-curServerTime; 
		}
	
		if (handler == null) {
			handler = new Handler();
		}
		if (runnable == null) {
			initRunnable();
		}
		// Removing before posting keeps repeated setTime calls from stacking several one-second
		// chains.
		if (lastTime > 0) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 0);
			countDownLayout.setVisibility(View.VISIBLE);
		} else {
			handler.removeCallbacks(runnable);
			countDownLayout.setVisibility(View.GONE);
		}
	}
	
	
	private void initRunnable(){
		runnable = new CoundownRunnable(this); 
	}

	/**
	 * Static, holding the view only through a SoftReference, so a queued message does not keep the
	 * view strongly reachable; once the reference is cleared, run does nothing and the chain
	 * stops.
	 */
	private static class CoundownRunnable implements Runnable{
		
		SoftReference<CountdownViewV2> softView;
		CoundownRunnable(CountdownViewV2 view) {
			this.softView= new SoftReference<CountdownViewV2>(view);
		}
		
		@Override
		public void run() {
			if(softView.get() !=null) {
				softView.get().countdown();
			}
		}
		
	}

	long hours,minutes,seconds;//剩余的时、分、秒
	
	/**
	 * x小时x分钟xx秒
	 */
	private void countdown() {
		// A negative count means the current phase has run out, so setTime() recomputes the phase
		// and restarts or stops the ticking.
		if (lastTime < 0) {
			setTime();
			return;
		}
		// Example: 3725 seconds gives 1 h, 2 min, 5 s, shown as "01", "02", "05"; hours are capped
		// at 99.
		hours = lastTime/3600;
		minutes = lastTime%3600/60; //计算分
		seconds = (lastTime%3600)%60%60;
		if(hours >=100) {
			hours = 99;
		}
		if(hours >=100)	{
			hourText = "99";
		}else if(hours <=9) {
			hourText =  ("0" + hours);
		}else
		{
			hourText =("" + hours);
		}
		
		
		if(minutes <=9) {
			minuteText =  ("0" + minutes);
		}else {
			minuteText = ("" + minutes);
		}
		
		if(seconds <=9){
			secondText =  ("0" + seconds);
		}else {
			secondText =("" + seconds);
		}
		updateTime();
		lastTime--;
        // Stops rescheduling once the hosting Activity is finishing, so ticks do not continue
        // after it closes.
        if(context instanceof  Activity) {
            if(((Activity)context).isFinishing()) {
                handler.removeCallbacks(runnable);
                return;
            }
        }
		handler.postDelayed(runnable, 1000);
	}
	String  hourTextSpare,minuteTextSpare,secondTextSpare,hourText,minuteText,secondText;

	/**
	 * 更新
	 */
	private void updateTime() { 
		
		// Compares against the last text shown so that setText runs only for fields that changed.
		if(!TextUtils.equals(hourText, lastHourText)) {
			hourView.setText(hourText);
			lastHourText = hourText;
		}
		if(!TextUtils.equals(minuteText, lastMinuteText)) {
			minuteView.setText(minuteText);
			lastMinuteText =minuteText;
		}
		if(!TextUtils.equals(secondText,lastSecondText))
		{
			secondView.setText(secondText);
			lastSecondText = secondText;
		}

	}
	
	String lastHourText,lastMinuteText,lastSecondText,lastHourTextSpare,lastMinuteTextSpare,lastSecondTextSpare;
	
	private void reSet(){
		
	}
	
	private void test(){
	}
}
