/*
 * One bottom tab: an icon, a label and a red-point container picked up from its children as they
 * are added. Selected and unselected drawables come from XML attributes and the text colours from
 * skin colours; refresh can override both with server image URLs, colours and a label. onSelected
 * switches the style by comparing the given index with the tab's own, and onAttachedToWindow
 * reapplies the last one. The red point shows while the summed counts in tabPointNums are above
 * zero.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageOptions;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.TabViewController;

import java.util.HashMap;
import java.util.Set;

public class BubbleTabView extends RelativeLayout implements ITabView {
	private TextView tabText;
	private ImageView tabIcon;
	/**
	 * Default icons from XML, also used as the loading and failure images for server URLs.
	 */
	private Drawable unSelectedTabDrawable;
	private Drawable selectedTabDrawable;
	private RelativeLayout tabPoint;

	private int selectedTextColor;
	private int unSelectedTextColor;

	private int index;
	/**
	 * Last index passed to onSelected; starts at 0.
	 */
	private int selectedIndex;
	private Context mContext;

	private String imgUrl;
	private String afterClickImgUrl;
	private String workflowName;

	public static final String UPDATEAPP = "UPDATEAPP"; // 更新app

	/**
	 * Red-point counts per key; only UPDATEAPP is ever stored.
	 */
	private HashMap<String, Integer> tabPointNums = new HashMap<String, Integer>();

	private AnimationSet mHomeAnimationSet;

	/**
	 * This constructor only calls super, so no drawables, colours, index or animation are set up.
	 */
	public BubbleTabView(Context context) {
		super(context);
	}

	public BubbleTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupAttribute(context, attrs);
		setupView(context);
	}

	public BubbleTabView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupAttribute(context, attrs);
		setupView(context);
	}

	private void setupAttribute(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.BubbleTabView);
		selectedTabDrawable = typedArray
				.getDrawable(R.styleable.BubbleTabView_bt_selectedIcon);
		unSelectedTabDrawable = typedArray
				.getDrawable(R.styleable.BubbleTabView_bt_unSelectedIcon);

		selectedTextColor = context.getResources().getColor(R.color.skin_color_tab_select);
		unSelectedTextColor = context.getResources().getColor(
				R.color.skin_color_tab_unselect);
		// -1 when bt_index is absent from the XML.
		index = typedArray.getInteger(R.styleable.BubbleTabView_bt_index, -1);
		typedArray.recycle();

		ImageOptions unSelectOptions = new ImageOptions.Builder()
				.showImageOnFail(unSelectedTabDrawable)
				.showImageOnLoading(unSelectedTabDrawable)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageOptions selectOptions = new ImageOptions.Builder()
				.showImageOnFail(selectedTabDrawable)
				.showImageOnLoading(selectedTabDrawable)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Options are registered under names built from getId, which returns index, so tabs
		// sharing an index share these options.
		ImageLoader.bindDisplayImageOptions(getUnSelectOptionsName(),
				unSelectOptions);
		ImageLoader.bindDisplayImageOptions(getSelectOptionsName(),
				selectOptions);
	}

	private String getUnSelectOptionsName() {
		// e.g. a tab with index 2 uses "2unselected".
		return this.getId() + "" + "unselected";
	}

	private String getSelectOptionsName() {
		return this.getId() + "" + "selected";
	}

	private void setupView(Context context) {
		mContext = context;
		initAnimation();
	}

	/**
	 * 获取tab的下标
	 * 
	 * @return 返回下标
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reapplies the last selection without animation once the view is shown.
		onSelected(selectedIndex, false);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Rescans all children after each add, so the last ImageView, TextView and RelativeLayout
		// children become the icon, label and point; this works as children arrive one by one
		// during inflation.
		super.addView(child, index, params);
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof ImageView) {
				tabIcon = (ImageView) view;
			} else if (view instanceof TextView) {
				tabText = (TextView) view;
			} else if (view instanceof RelativeLayout) {
				tabPoint = (RelativeLayout) view;
			}
		}
	}

	public void onSelected(int id, boolean isAnim) {
		selectedIndex = id;
		if (id == getIndex()) {
			if (tabIcon != null) {
				// A server URL overrides the XML drawable; the selected options show that drawable
				// while loading or on failure.
				if (TextUtils.isEmpty(afterClickImgUrl)) {
					tabIcon.setImageDrawable(selectedTabDrawable);
				} else {
					ImageLoader.displayImage(tabIcon, afterClickImgUrl,
							getSelectOptionsName());
				}

				if (isAnim) {
					tabIcon.startAnimation(mHomeAnimationSet);
				}
			}
			if (tabText != null) {
				tabText.setTextColor(selectedTextColor);
				// The server label is applied only when set, leaving the XML text otherwise.
				if (!TextUtils.isEmpty(workflowName)) {
					tabText.setText(workflowName);
				}
			}

		} else {
			if (tabIcon != null) {
				if (TextUtils.isEmpty(imgUrl)) {
					tabIcon.setImageDrawable(unSelectedTabDrawable);
				} else {
					ImageLoader.displayImage(tabIcon, imgUrl,
							getUnSelectOptionsName());
				}
			}
			if (tabText != null) {
				tabText.setTextColor(unSelectedTextColor);
				if (!TextUtils.isEmpty(workflowName)) {
					tabText.setText(workflowName);
				}
			}
		}
	}

	public void onSelected(int id) {
		onSelected(id, true);
	}

	private void initAnimation() {

		Animation animator1 = AnimationUtils.loadAnimation(mContext,
				R.anim.home_icon_rotate);

		Animation animator2 = AnimationUtils.loadAnimation(mContext,
				R.anim.home_icon_scale);
		// Rotation starts at once, the first scale after 300 ms and the second after 800 ms; the
		// set's false flag lets each keep its own interpolator.
		animator2.setStartOffset(300);
		animator2.setInterpolator(interpolator);

		Animation animator3 = AnimationUtils.loadAnimation(mContext,
				R.anim.home_icon_scale1);
		animator3.setStartOffset(800);
		animator3.setInterpolator(interpolator);

		mHomeAnimationSet = new AnimationSet(false);
		mHomeAnimationSet.addAnimation(animator1);
		mHomeAnimationSet.addAnimation(animator2);
		mHomeAnimationSet.addAnimation(animator3);
	}

	/**
	 * Parabola that is 0 at the start and end and 1 at the midpoint, so each scale rises and falls
	 * back; e.g. input 0.25 gives x = -0.25 and 0.75.
	 */
	Interpolator interpolator = new Interpolator() {
		// y = -4 * (x - 0.5)^2 + 1;
		public float getInterpolation(float input) {
			float x = input - 0.5f;
			return -4 * (float) Math.pow(x, 2) + 1;
		}
	};

	public void setRedPoint(String itemKeyName, int count) {
		// Keys other than UPDATEAPP are ignored but still refresh the point.
		switch (itemKeyName) {
		case UPDATEAPP:
			tabPointNums.put(itemKeyName, count);
			break;
		}
		updateRedPointView();
	}

	public void setItemRedPointGone(String itemKeyName) {
		switch (itemKeyName) {
		case UPDATEAPP:
			tabPointNums.put(itemKeyName, 0);
			break;
		}
		updateRedPointView();
	}

	/**
	 * Shows the point when the counts sum above zero, hides it otherwise.
	 */
	private void updateRedPointView() {
		int pointNum = 0;
		Set<String> keySet = tabPointNums.keySet();
		for (String key : keySet) {
			pointNum += tabPointNums.get(key);
		}
		if (pointNum > 0) {
			if (tabPoint != null) {
				tabPoint.setVisibility(View.VISIBLE);
			}
		} else {
			if (tabPoint != null) {
				tabPoint.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getId() {
		return index;
	}

	@Override
	public void refresh(String imgUrl, String afterClickImgUrl,
			String fontColor, String cliclFontColor, String workflowName) {

		this.imgUrl = imgUrl;
		this.afterClickImgUrl = afterClickImgUrl;
		this.workflowName = workflowName;

		// Unrecognised lengths keep the current colour; Color.parseColor throws
		// IllegalArgumentException for text it cannot parse.
		if (getColorString(fontColor) != null) {
			unSelectedTextColor = Color.parseColor(getColorString(fontColor));
		}

		if (getColorString(cliclFontColor) != null) {
			selectedTextColor = Color
					.parseColor(getColorString(cliclFontColor));
		}

		// Unlike onSelected, the server URL is passed to ImageLoader even when empty, and tabIcon
		// and tabText must already have been found among the children.
		if (index == selectedIndex) {
			ImageLoader.displayImage(tabIcon, afterClickImgUrl,
					getSelectOptionsName());

			tabText.setTextColor(selectedTextColor);

		} else {

			ImageLoader.displayImage(tabIcon, imgUrl, getUnSelectOptionsName());
			tabText.setTextColor(unSelectedTextColor);
		}
		// The label is replaced even when workflowName is empty or null.
		tabText.setText(workflowName);
	}

	public void removeFromController() {
		TabViewController.getInstance().removeTabView(this);
	}

	private String getColorString(String src) {
		StringBuilder sBuilder = new StringBuilder();
		// Accepts 6 to 9 characters: 6 or 8 gain a leading '#', e.g. "FF0000" becomes "#FF0000",
		// while 7 or 9 are returned as they are.
		if (TextUtils.isEmpty(src) || (src.length() < 6 || src.length() > 9)) {
			return null;
		}
		if (src.length() == 6 || src.length() == 8) {
			sBuilder.append("#");
			sBuilder.append(src);
			return sBuilder.toString();
		}
		return src;
	}
}
