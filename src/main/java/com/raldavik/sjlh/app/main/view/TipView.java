/*
 * A two-slot vertical ticker that shows message tips from a list one at a time. Every ten seconds
 * the visible slot slides up and out while the other slides in from below with the next item.
 * setTipList resets state and starts the loop. TaskHandler messages drive each step: NEXT_PAGE
 * reschedules itself, and HIDE_OUT_PAGE hides the slot that left. curTipIndex is shared, since
 * getNextTip advances it and its parity then picks which slot is filled, slides out and is hidden.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MsgAisle;
import com.raldavik.sjlh.common.base.NewPageGenerator;

import java.lang.ref.WeakReference;
import java.util.List;

public class TipView extends FrameLayout {
	private Animation anim_out;
	private Animation anim_in;
	private static final int ANIM_DELAYED_MILLIONS = 10 * 1000;
	private static final int ANIM_DURATION = 500;
	private View tv_tip_out;
	private View tv_tip_in;
	private List<MartShowCell> tipList;
	private int curTipIndex = 0;
	private TaskHandler mTaskHandler;
	
	
	public TipView(Context context){
		this(context, null);
	}
	
	public TipView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	public TipView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs , defStyle);
		initTipFrame();
		initAnimation();
		mTaskHandler = new TaskHandler(this);
	}
	
	private void initTipFrame() {
		tv_tip_out = newTipView();
		tv_tip_in = newTipView();
		addView(tv_tip_out);
		addView(tv_tip_in);
	}

	public void setTipList(List<MartShowCell> tipList) {
        if(isListEmpty(tipList)){
            return;
        }

		// Pending steps from an earlier list are dropped, so a second call does not run two loops
		// at once.
		mTaskHandler.removeMessages(TaskHandler.NEXT_PAGE);
        mTaskHandler.removeMessages(TaskHandler.HIDE_OUT_PAGE);
		this.tipList = tipList;
		curTipIndex = 0;
		// A single item never scrolls: it is shown in tv_tip_in and no NEXT_PAGE is posted.
		if(tipList.size() == 1){
			updateTip(tv_tip_in);
			tv_tip_in.setVisibility(View.VISIBLE);
			bringChildToFront(tv_tip_in);
			tv_tip_out.setVisibility(View.GONE);
		}else{
			updateTip(tv_tip_out);
			tv_tip_out.setVisibility(View.VISIBLE);
			bringChildToFront(tv_tip_out);
			tv_tip_in.setVisibility(View.GONE);
			// updateTip has already advanced curTipIndex to 1, so the first slide fills tv_tip_in
			// with item 1.
			startScrollFrom(curTipIndex);
		}
	}

	private void startScrollFrom(int index) {
		curTipIndex = index;
		mTaskHandler.sendEmptyMessageDelayed(TaskHandler.NEXT_PAGE, ANIM_DELAYED_MILLIONS);
	}

	private void initAnimation() {
		this.anim_out = newAnimation(0f, -1f);
		anim_out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				hindPageAfterAnimStart();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		this.anim_in = newAnimation(1f, 0f);
		anim_in.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				hindPageAfterAnimStart();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	private void hindPageAfterAnimStart() {
		// The message is posted 300 ms into the 500 ms slide. Both animations call this on start,
		// so two messages hide the same outgoing slot.
		mTaskHandler.sendEmptyMessageDelayed(TaskHandler.HIDE_OUT_PAGE, ANIM_DURATION - 200);
	}

	private void hideOutView() {
		// This runs after curTipIndex has advanced: even means tv_tip_out just slid out, odd means
		// tv_tip_in did.
		if(curTipIndex % 2 == 0){
			tv_tip_out.setVisibility(View.GONE);
		}else{
			tv_tip_in.setVisibility(View.GONE);
		}
	}
	
	private void showAll(){
		tv_tip_out.setVisibility(View.VISIBLE);
		tv_tip_in.setVisibility(View.VISIBLE);
	}

	private void updateTipAndPlayAnimation() {

		// Both slots must be visible for both animations to show, because one of them was hidden
		// after the previous slide.
		showAll();
		
		// At index 1, item 1 goes into tv_tip_in, tv_tip_out slides up from 0 to -1 of its height,
		// and tv_tip_in rises from 1 to 0. The index is then 2, so the next slide reverses the
		// roles.
		if (curTipIndex % 2 == 0) {
			updateTip(tv_tip_out);
			tv_tip_in.startAnimation(anim_out);
			tv_tip_out.startAnimation(anim_in);
			bringChildToFront(tv_tip_in);
		} else {
			updateTip(tv_tip_in);
			tv_tip_out.startAnimation(anim_out);
			tv_tip_in.startAnimation(anim_in);
			bringChildToFront(tv_tip_out);
		}
	}


	private void updateTip(View layout ) {
		// Each item must be a MsgAisle.MsgRowItem, or this cast throws ClassCastException; each
		// call consumes one item.
		final MsgAisle.MsgRowItem cell = (MsgAisle.MsgRowItem) getNextTip();
        if(cell == null){
            return;
        }
    	TextView msg_title = (TextView) layout.findViewById(R.id.msg_title); 
    	TextView msg_info = (TextView) layout.findViewById(R.id.mst_info); 
		msg_title.setText(cell.getMsgFlag());
		msg_info.setText(cell.getTitle());
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    if (tipList.size() > 0 ) {
			        NewPageGenerator.startNewPage(getContext(), cell.getUrl());
			    }
			}
		});
	}

    /**
	 * 得到下一个TIP数据
	 * 
	 * @return
	 */
	private MartShowCell getNextTip() {
		if (isListEmpty(tipList)) {
			return null;
		}
		// The index wraps around the list: with three items, indexes 0, 1, 2, 3 give items 0, 1,
		// 2, 0.
		return tipList.get((curTipIndex++) % tipList.size());
	}

	/**
	 * 获取TIP视图
	 * 
	 * @return
	 */
	private View newTipView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.lh_msg_screen_item, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
		return view;

	}

	private Animation newAnimation(float from, float to) {
		// The Y values are fractions of the view's own height, so -1 moves it up by exactly its
		// height.
		Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, from,
				TranslateAnimation.RELATIVE_TO_SELF, to);
		anim.setDuration(ANIM_DURATION);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	public static boolean isListEmpty(List list) {
		return (list == null || list.isEmpty());
	}

    public boolean isRun() {
    	return !isListEmpty(this.tipList) && this.tipList.size() > 1;
    }

	public static class TaskHandler extends Handler {

		static public int NEXT_PAGE = 1;
		static public int HIDE_OUT_PAGE = 2;

		/**
		 * The view is held weakly, so queued messages do nothing once it has been collected.
		 */
		private WeakReference<TipView> parent;

		public TaskHandler(TipView tipView) {
			parent = new WeakReference<TipView>(tipView);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NEXT_PAGE) {
				if (parent.get() != null) {
					parent.get().updateTipAndPlayAnimation();
					// The message reschedules itself, so the loop stops only when setTipList
					// removes it or the view is collected.
					sendEmptyMessageDelayed(NEXT_PAGE, ANIM_DELAYED_MILLIONS);
				}
			} else if (msg.what == HIDE_OUT_PAGE) {
				if (parent.get() != null) {
					parent.get().hideOutView();
				}
			}
		}
	}
}
