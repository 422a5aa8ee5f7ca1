/*
 * Shows the user's saved addresses over a dimmed backdrop and lets them pick one as the current
 * landmark, or go to the map or an add-address page. onCreate binds the views, starts the address
 * request and wires the listeners, and each onResume repeats the request. The response callback
 * fills the shared list and switches between the list and a status panel that shows a spinner, an
 * error message or a login prompt. Picking an item broadcasts a Landmark built from the Address,
 * reports the choice to the server and plays a slide-and-fade exit before finishing. The finish
 * override always sends an open-address action.
 */
package com.raldavik.sjlh.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.AutoTraceItemClickListener;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.ChoiceAddressAdapter;
import com.raldavik.sjlh.app.main.model.Address;
import com.raldavik.sjlh.app.main.model.AddressData;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.MainNetworkUtil;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.OnResponseListener;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.utils.NetworkUtils;

import java.util.ArrayList;

public class ChoiceAddressActivity extends BaseFragmentActivity {
	private View openMap, addAddress, choiceAddressBgWhite, choiceAddressBgBlack, choiceAddressWarm;
	private ListView choiceAddressListView;
	private ChoiceAddressAdapter choiceAddressAdapter;
	private ImageView choiceAddressWarmIcon;
	private TextView choiceAddressWarmContent;

	/**
	 * Status texts for the panel, both filled in initData: the first is fixed and the second comes
	 * from string resources.
	 */
	private String SERVICEERROR = "", NONETWORK = "";

	/**
	 * Backing list shared with the adapter; the response callback clears and refills it, and item
	 * clicks index into it by position.
	 */
	private ArrayList<Address> list = new ArrayList<Address>();

	/**
	 * Set on the first closeWithAnimation call so that later calls return at once and the exit
	 * animation runs only once.
	 */
	private boolean isExiting;

	/**
	 * Guards item clicks: it is cleared before saveAndFinish runs and set back to true at the end
	 * of that method.
	 */
	private boolean isClickItemResponsed = true;

	public static final int OPEN_CHOICE_ADDRESS = 200;
	/**
	 * Result codes passed to setResult by openMSG and openSearch before finishing.
	 */
	public static final int OPEN_MSG = 300;
	public static final int OPEN_SEARCH = 301;

	/**
	 * Server response code that makes the error panel open the captcha login page when tapped.
	 */
	public static final int ERROR_CODE_IS_NOT_LOGIN = 10212;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_address);
		// Order matters: initView binds the views before initData starts animations and the
		// request, and initListener uses the adapter that initData creates.
		initView();
		initData();
		initListener();

	}

	private void initView() {
		openMap = findViewById(R.id.choice_address_open_map);
		addAddress = findViewById(R.id.choice_address_add_address);
		choiceAddressListView = (ListView) this.findViewById(R.id.choice_address_listView);

		choiceAddressBgWhite = findViewById(R.id.choice_address_bg_white);
		choiceAddressBgBlack = findViewById(R.id.choice_address_bg_black);
		choiceAddressWarm = findViewById(R.id.choice_address_warm);
		choiceAddressWarmContent = (TextView) findViewById(R.id.choice_address_warm_content);
		choiceAddressWarmIcon = (ImageView) findViewById(R.id.choice_address_warm_icon);
		// Lets onResume refetch; because the flag is set here during onCreate, the first onResume
		// fetches as well.
		isAlreadyCreated = true;
	}

	private void initData() {
		// Fades the dark backdrop in from transparent to opaque over 300 ms; fillAfter keeps it
		// opaque afterwards.
		Animation animation = new AlphaAnimation(0, 1f);
		animation.setDuration(300);
		animation.setFillAfter(true);
		choiceAddressBgBlack.startAnimation(animation);

		SERVICEERROR = "服务器被玩坏了!!!";

		NONETWORK = this.getResources().getString(R.string.no_network);
		// The adapter reads this same list instance, so later changes only need
		// notifyDataSetChanged.
		choiceAddressAdapter = new ChoiceAddressAdapter(this, list);
		choiceAddressListView.setAdapter(choiceAddressAdapter);
		getAddress();

	}

	private void getAddress() {
		// The spinner panel stays up until a response or an error replaces it.
		showLoading();
		MainNetworkUtil.getAddress(this, BridgeProvider.instance(getApplicationContext()).getJSLandmarkId(),
				new OnResponseListener<AddressData>(AddressData.class) {
			@Override
			public void onResponse(AddressData addressData) {
				// The list is cleared on every response, so a failed status or a null body also
				// empties it before the adapter is notified.
				list.clear();
				if (addressData != null && addressData.isStatus()) {			
					for (Address entry : addressData.getEntry()) {
						list.add(entry);
					}				
					choiceAddressAdapter.notifyDataSetChanged();
					showListView();
				} else if(addressData != null && !addressData.isStatus()){					
					choiceAddressAdapter.notifyDataSetChanged();
					showTextContent(addressData.getMessage(), addressData.getResponseCode());
				}else {
					choiceAddressAdapter.notifyDataSetChanged();
					showTextContent(SERVICEERROR);
				}
			}

			@Override
			public void onError(String error) {		
				// Network errors keep the current list and only choose the message: the server
				// error when a network is available, the no-network text otherwise.
				if (NetworkUtils.isAvailable(getApplicationContext())) {
					showTextContent(SERVICEERROR);
				} else {
					showTextContent(NONETWORK);
				}

			}
		});
	}

	private void initListener() {
		choiceAddressListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Flags the adapter on any touch; returning false lets the list still scroll and
				// deliver clicks.
				choiceAddressAdapter.setTouched(true);
				return false;
			}
		});
		openMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChoiceAddressActivity.this, MapActivity.class);
				ChoiceAddressActivity.this.startActivity(intent);
				// Finishing here runs the finish override, so the open-address action fires as
				// this page closes.
				ChoiceAddressActivity.this.finish();
			}
		});

		choiceAddressListView.setOnItemClickListener(new AutoTraceItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				super.onItemClick(parent, view, position, id);
				// Reads the shared list by position, so this relies on the adapter showing that
				// same list.
				Address address = list.get(position);
				if (isClickItemResponsed) {
					isClickItemResponsed = false;
					saveAndFinish(address);
				}
			}
		});
		addAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The insert page URL comes from config under the key insert_address; this page
				// stays open and refetches in onResume when the user returns.
				String url = UrlProvider.getConfigUrl(ChoiceAddressActivity.this, "insert_address");
				NewPageGenerator.startNewPage(ChoiceAddressActivity.this, url);
			}
		});
	}

	boolean isAlreadyCreated = false;

	@Override
	public void onResume() {
		super.onResume();
		if (isAlreadyCreated) {
			getAddress();
		}
	}

	private void showTextContent(String content, int errorcode) {
		choiceAddressListView.setVisibility(View.GONE);
		choiceAddressWarm.setVisibility(View.VISIBLE);
		// Stops the loading spin before the error icon is shown.
		choiceAddressWarmIcon.clearAnimation();
		choiceAddressWarmIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.choice_address_error));
		choiceAddressWarmContent.setText(content);
		// Only the not-logged-in code makes the panel clickable; any other code, including 0 from
		// the one-argument overload, removes an earlier listener so no stale login link remains.
		switch (errorcode) {
		case ERROR_CODE_IS_NOT_LOGIN:					
			choiceAddressWarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, ChoiceAddressActivity.this);
					ChoiceAddressActivity.this.finish();			
				}
			});
			break;
		default:
			choiceAddressWarm.setOnClickListener(null);
			break;
		}
	}

	private void showTextContent(String content) {
		showTextContent(content, 0);
	}

	@Override
	public void showLoading() {
		choiceAddressListView.setVisibility(View.GONE);
		choiceAddressWarm.setVisibility(View.VISIBLE);
		choiceAddressWarmIcon.setImageDrawable(ChoiceAddressActivity.this.getResources().getDrawable(R.drawable.map_loading));
		choiceAddressWarmContent.setText("正在获取地址簿 ...");
		// Spins the loading icon with the rotate animation at constant speed; showListView and
		// showTextContent clear it.
		Animation animation = AnimationUtils.loadAnimation(ChoiceAddressActivity.this, R.anim.rotate);
		animation.setInterpolator(new LinearInterpolator());
		choiceAddressWarmIcon.setAnimation(animation);
	}

	/**
	 * 显示列表
	 */
	private void showListView() {
		choiceAddressListView.setVisibility(View.VISIBLE);
		choiceAddressWarm.setVisibility(View.GONE);
		choiceAddressWarmIcon.clearAnimation();
	}

	/**
	 * 跳转到消息中心
	 *
	 * @param view
	 */
	public void openMSG(View view) {
		setResult(OPEN_MSG);
		finish();
	}

	/**
	 * 打开搜索页面
	 *
	 * @param view
	 */
	public void openSearch(View view) {
		setResult(OPEN_SEARCH);
		finish();
	}

	/**
	 * 关闭本页面
	 *
	 * @param view
	 */
	public void close(View view) {
		finish();
	}

	private void saveAndFinish(Address address) {
		Landmark landmark = new Landmark();
		// The corrected id serves as both the numeric and the string id, the city fills both city
		// fields, the full address joins part1 and part2, and part1 alone is the name.
		landmark.setId(address.getBdll_corrected_id());
		landmark.setLandmarkId(address.getBdll_corrected_id() + "");
		landmark.setCity(address.getCity());
		landmark.setLandmarkCity(address.getCity());
		landmark.setAddress(address.getAddress_part1() + address.getAddress_part2());
		landmark.setName(address.getAddress_part1());
		landmark.setLandmarkName(address.getAddress_part1());
		// Coordinates are turned into strings by concatenation.
		landmark.setLat(address.getLat() + "");
		landmark.setLng(address.getLng() + "");
		landmark.setDistance(address.getDistance());
		// Hands the landmark to whatever is registered for action_update_landmark through the
		// message's argObject.
		SActionMessage message = SActionMessage.obtain();
		message.argObject =landmark;
		SActionManager.getInstance().triggerAction("action_update_landmark", message);

		// The exit animation only posts work to a Handler, so the server update and the flag reset
		// below run before the page finishes one second later.
		closeWithAnimation();
		updateAddress(address.getId());
		isClickItemResponsed = true;
	}

	/**
	 * 锁定地址簿
	 * @param id
	 */
	private void updateAddress(long id) {
		// No listener is passed, so the result of reporting the chosen id is not handled here.
		MainNetworkUtil.choicedAddress(this, id + "");
	}

	/**
	 * Moves the white panel's scroll from scrollFromY to scrollToY over one second, reposting
	 * itself on the Handler about every 16 ms until the interpolated position reaches the target
	 * or stop is called.
	 */
	final class SmoothScrollRunnable implements Runnable {
		static final int ANIMATION_DURATION_MS = 1000;
		/**
		 * 1000 / 60 = 16 ms by integer division.
		 */
		static final int ANIMATION_FRAME_INTERVAL_MS = 1000 / 60;

		private final Handler handler;

		private final int scrollToY;
		private final int scrollFromY;

		private boolean continueRunning = true;
		/**
		 * -1 means not started; currentY stays -1 until the first computed frame.
		 */
		private long startTime = -1;
		private int currentY = -1;

		private Interpolator interpolator;

		public SmoothScrollRunnable(Handler handler, int fromY, int toY) {
			this.handler = handler;
			scrollFromY = fromY;
			scrollToY = toY;
		}

		public void setInterpolator(Interpolator interpolator) {
			this.interpolator = interpolator;
		}

		/**
		 * Falls back to a new accelerate-decelerate interpolator on each call when none was set.
		 */
		private Interpolator getInterpolator() {
			if (interpolator == null) {
				return new AccelerateDecelerateInterpolator();
			}
			return interpolator;
		}

		@Override
		public void run() {
			/**
			 * If the animation hasn't started yet, update the start time to
			 * track from now.
			 */
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			}

			else {
				/**
				 * We've already been running, so calculate the fraction of time
				 * that has passed. Clamp it to 1f so that we don't get more
				 * that 100%
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - startTime))
						/ ANIMATION_DURATION_MS;
				// Elapsed milliseconds clamped to 0..1000; for example, 500 ms elapsed gives 500,
				// so the interpolator receives 0.5 below, and anything past 1000 ms gives 1.
				normalizedTime = Math.max(Math.min(normalizedTime, ANIMATION_DURATION_MS),
						0);

				// With fromY 0 and toY 400, a fraction f gives deltaY = round(-400 × f) and
				// currentY = 400 × f; an overshooting interpolator pushes it past 400 before it
				// lands on exactly 400 when f is 1.
				final int deltaY = Math.round((scrollFromY - scrollToY)
						* getInterpolator().getInterpolation(normalizedTime / 1000f));
				currentY = scrollFromY - deltaY;
				setHeaderScroll(currentY);

			}

			// If we're not at the target Y, keep going...
			if (continueRunning && scrollToY != currentY) {
				// Reposts until currentY equals the target; the first run leaves currentY at -1,
				// so it reposts unless stopped or the target is -1.
				handler.postDelayed(this, ANIMATION_FRAME_INTERVAL_MS);
			}
		}

		public void stop() {
			continueRunning = false;
			// Also removes any frame already pending, not only future reposts.
			handler.removeCallbacks(this);
		}

	}

	/**
	 * 关闭页面
	 */
	private void closeWithAnimation() {
		if (isExiting) {
			return;
		}
		isExiting = true;
		// The panel's height is the scroll target, so its content scrolls up by its full height;
		// if the view has not been laid out, this is 0.
		int close_height = choiceAddressBgWhite.getHeight();
		Log.d("nyb", "close_height:" + close_height);
		Handler handler = new Handler();
		// 标题栏的关闭动画
		SmoothScrollRunnable close = new SmoothScrollRunnable(handler, 0, close_height);
		// Tension 2 makes the scroll overshoot the height before settling.
		close.setInterpolator(new OvershootInterpolator(2));
		handler.post(close);

		// Fades the backdrop from 0.6 to transparent over the same 1000 ms the scroll takes, and
		// finish is delayed by that same second so both animations complete first.
		Animation animation = new AlphaAnimation(0.6f, 0);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		choiceAddressBgBlack.startAnimation(animation);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ChoiceAddressActivity.this.finish();
			}
		}, 1000);
	}

	private void setHeaderScroll(int y) {
		choiceAddressBgWhite.scrollTo(0, y);
	}

	@Override
	public String getReferrerId() {
		return UrlProvider.getChoiceAddressPage();
	}

	@Override
	public void finish() {
		// Every exit path, including openMSG, openSearch, close and the map button, fires
		// action_open_address before the activity finishes.
		SActionManager.getInstance().triggerAction("action_open_address", null);
		super.finish();
		// Passing 0 for both disables the enter and exit window animations.
		overridePendingTransition(0, 0);
	}
}
