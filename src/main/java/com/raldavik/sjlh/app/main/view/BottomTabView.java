/*
 * Bottom navigation bar holding three BubbleTabView tabs, an optional clickable scene image and a
 * red reminder point on the user tab. On creation it inflates its layout, registers itself with
 * Director for home-page data and wires one shared click listener to every tab;
 * onDetachedFromWindow unregisters it. Director pushes HomeBean data through onBindOperationInfo,
 * which shows or hides the scene and restyles the tabs from server icon info. Tab clicks are
 * logged to analytics and trace tools, then handed to the BottomTabListener by tab index.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageLoadingListener;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.IconInfo;
import com.raldavik.sjlh.app.main.model.IconList;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.controller.ReminderViewController;
import com.raldavik.sjlh.common.view.ReminderView;
import com.raldavik.sjlh.common.view.ReminderViewFactory;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BottomTabView extends LinearLayout implements
		Director.BottomTabCallBacks {

	private Context mContext;
	private BubbleTabView tabHome;
	private BubbleTabView tabCategory;
	private BubbleTabView tabUser;
	private ReminderView mTabReminder;

	private BottomTabListener mListener;

	private ImageView mBgImage;
	private View rootView;

	private RelativeLayout screenContainer;
	private ImageView sceneView;
	/**
	 * Last scene image requested, so playScene skips reloading the same URL.
	 */
	private String lastImageUrl;

	/**
	 * Tabs in display order home, category, user; refreshTab relies on this order matching the
	 * server icon list.
	 */
	private List<ITabView> mTabViewList;

	public interface BottomTabListener {
		/**
		 * @param index
		 *            Tab的下标
		 */
		void onClick(int index);
	}

	public void setListener(BottomTabListener listener) {
		this.mListener = listener;
	}

	public BottomTabView(Context context) {
		super(context);
		initView(context);
	}

	public BottomTabView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BottomTabView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		// Registration here is paired with the removal in onDetachedFromWindow.
		Director.getInstance(context).setBottomTabCallback(this);
		mTabViewList = new ArrayList<ITabView>();

		// Passing this as root attaches the inflated children to this layout, so rootView is this
		// view itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.bottom_bar,
				this);
		mBgImage = (ImageView) rootView.findViewById(R.id.bg_img);
		TabClickListener tabClickListener = new TabClickListener();
		tabHome = (BubbleTabView) rootView.findViewById(R.id.tab_home);
		tabHome.setOnClickListener(tabClickListener);
		mTabViewList.add(tabHome);

		tabCategory = (BubbleTabView) rootView.findViewById(R.id.tab_category);
		tabCategory.setOnClickListener(tabClickListener);
		mTabViewList.add(tabCategory);

		tabUser = (BubbleTabView) rootView.findViewById(R.id.tab_user);
		tabUser.setOnClickListener(tabClickListener);
		mTabViewList.add(tabUser);

		// The reminder point starts hidden and is placed in the user tab's tab_point container.
		mTabReminder = ReminderViewFactory.produceNewTabPoint(context);
		RelativeLayout layout = (RelativeLayout) tabUser
				.findViewById(R.id.tab_point);
		addCouponReminder(layout, mTabReminder);

		screenContainer = (RelativeLayout) rootView
				.findViewById(R.id.scene_container);
		sceneView = (ImageView) rootView.findViewById(R.id.scene_logo);
	}

	/**
	 * 
	 * @param imgUrl
	 * @param contentUrl
	 */
	public void playScene(final String imgUrl, final String contentUrl) {

		// Either URL missing hides the whole scene.
		if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(contentUrl)) {
			screenContainer.setVisibility(GONE);
			sceneView.setVisibility(GONE);
			return;
		}
		screenContainer.setVisibility(VISIBLE);
		sceneView.setVisibility(VISIBLE);
		// The listener is replaced on every call, so a click opens the latest content URL even
		// when the image itself is not reloaded.
		sceneView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				NewPageGenerator.startNewPage(mContext, contentUrl);
			}
		});
		// 图片地址未变时不重复加载
		if (!TextUtils.equals(lastImageUrl, imgUrl)) {
			lastImageUrl = imgUrl;
			ImageLoader.displayImage(sceneView, imgUrl);
		}
	}

	/**
	 * Each tab compares id with its own index and applies the selected or unselected style; only
	 * the matching tab can animate.
	 */
	public void onSelected(int id, boolean isAnim) {
		tabHome.onSelected(id, isAnim);
		tabCategory.onSelected(id, isAnim);
		tabUser.onSelected(id, isAnim);
	}

	public void refreshTab(IconList iconList) {

		if (iconList == null) {
			return;
		}
		List<IconInfo> iconInfos = iconList.getIconInfos();
		if (iconInfos == null || iconInfos.size() == 0) {
			return;
		}

		// Icon info is applied by position, so a list whose length differs from the tab count is
		// ignored entirely; the background comes from the first entry only.
		if (mTabViewList.size() != iconInfos.size()) {
			return;
		}
		setBackground(iconInfos.get(0).getBackImg());

		for (int i = 0; i < iconInfos.size(); i++) {
			IconInfo info = iconInfos.get(i);
			mTabViewList.get(i).refresh(info.getImgUrl(),
					info.getAfterClickImgUrl(), info.getFontColor(),
					info.getClickFontColor(), info.getWorkflowName());
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		rootView.setBackgroundColor(color);
	}

	public void setBackground(String backImg) {
		if (TextUtils.isEmpty(backImg)) {
			return;
		}
		// Loads the bitmap asynchronously and sets it only on success; a failure leaves the
		// current background unchanged.
		ImageLoader.loadImage(backImg, new ImageLoadingListener() {
			@Override
			public void onLoadingFailure(String imageUri, View view) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				mBgImage.setImageBitmap(loadedImage);
			}
		});
	}

	private void addCouponReminder(ViewGroup parent, ReminderView pointView) {
		// Before Lollipop the theme-less getDrawable overload is used; newer versions pass a null
		// theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			pointView.setImageDrawable(getResources().getDrawable(
					R.drawable.new_message_point));
		} else {
			pointView.setImageDrawable(getResources().getDrawable(
					R.drawable.new_message_point, null));
		}
		pointView.setVisibility(GONE);

		int width = getResources().getDimensionPixelSize(
				R.dimen.reminder_point_size);
		// Square point, reminder_point_size pixels on each side.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		parent.addView(pointView, params);
	}

	public class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!(v instanceof BubbleTabView)) {
				return;
			}

			BubbleTabView tab = (BubbleTabView) v;
			// Any index other than 0 or 1 is logged as tab_user.
			int index = tab.getIndex();
			// 点击统计的事件名
			String name = "";
			if (index == 0) {
				name = "tab_home";
			} else if (index == 1) {
				name = "tab_category";
			} else {
				name = "tab_user";
			}

			Properties p = new Properties();
			p.setProperty("name", name);
			UMGameAgent.onEvent(mContext, name);

			// The listener receives the tab's XML index, not its position in mTabViewList.
			if (mListener != null) {
				mListener.onClick(index);
			}

			if (v == tabHome) {
				AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_index");
			} else if (v == tabCategory) {
				AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_index.c_bottom.d_1");
			} else if (v == tabUser) {
				AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_index.c_bottom.d_2");
				boolean isLogin;
				// Opening the user tab while logged in hides the reminder through the shared
				// controller and stops it from showing again.
				isLogin = PreferenceProvider.instance(mContext).getIsLogin();
				if (isLogin) {
					ReminderViewController.getInstance().syncVisibility(
							mTabReminder.getViewType(), View.GONE);
					mTabReminder.setNeverShow(true);
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabReminder != null) {
			mTabReminder.removeReminderView();
		}
		// Unregisters from Director to match the registration in initView.
		Director.getInstance(mContext).onBottomTabCallbackDestroy(this);
	}

	@Override
	public void onBindOperationInfo(HomeBean homeBean) {

		// Runs before the null check so a null homeBean still clears the scene.
		onPlayScene(homeBean);

		if (homeBean == null || homeBean.getData() == null
				|| homeBean.getData().getOperation() == null) {
			return;
		}
		refreshTab(homeBean.getData().getOperation().getIconList());
	}

	/**
	 * 播放场景动画
	 * 
	 * @param homeBean
	 */
	private void onPlayScene(HomeBean homeBean) {
		// Data for another home page leaves the scene as it is; a null bean falls through and
		// hides it, as does a bean with no scene or an error code.
		if (homeBean != null && 1 != homeBean.getHomePageIndex()) {
			return;
		}
		
		if (homeBean != null && homeBean.getScene() != null && !homeBean.getCodeBean().error()) {
			playScene(homeBean.getScene().getImgUrl(), homeBean.getScene()
					.getContentUrl());
		} else {
			playScene(null, null);
		}
	}

}
