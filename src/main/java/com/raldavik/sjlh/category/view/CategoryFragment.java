/*
 * Shows the category page by handing view creation and every lifecycle event to a
 * CategoryPresenterV2. In onCreate it reads the shop id and category id from the arguments, then
 * gives the activity-scoped CategoryViewModel a live data holding a ShopList with only that shop.
 * It preselects the category when the id is not -1. Category jumps that arrive later go into the
 * arguments through updateArguments and are applied the next time the fragment becomes visible. On
 * resume it also starts a login-status check, and failures from that check are shown as a toast
 * through onTrigger.
 */
package com.raldavik.sjlh.category.view;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.sjlh.category.viewmodel.CategoryPresenter;
import com.raldavik.sjlh.category.viewmodel.CategoryPresenterV2;
import com.raldavik.sjlh.category.viewmodel.CategoryViewModel;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;
import com.raldavik.sjlh.common.model.ShopList;
import com.raldavik.toast.ToastUtils;

public class CategoryFragment extends BaseFragment implements SActionManager.SActionWatcher {

	/**
	 * version 1
	 */
	public static final int CATEGORY_VERSION_V1 = 1;

	/**
	 * version2
	 */
	public static final int CATEGORY_VERSION = 2;

	/**
	 * Created in onCreate, so no lifecycle callback may run before it.
	 */
	private CategoryPresenter categoryPresenter;

	/**
	 * Stays 0 when the arguments were null, and also with the no-argument instance(), because
	 * getLong on an empty Bundle returns 0, which is not -1 and so is still sent to
	 * setCategoryListSelection.
	 */
	private long mCategoryId;

	private long mShopId;

	public static BaseFragment instance() {
		BaseFragment fragment = new CategoryFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	/**
	 * A category id of -1 means no category is preselected.
	 */
	public static BaseFragment instance(long shopId) {
		return instance(shopId, -1);
	}

	public static BaseFragment instance(long shopId, long categoryId) {
		BaseFragment fragment = new CategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("shopId", shopId);
		bundle.putLong("category_id", categoryId);

		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryPresenter = new CategoryPresenterV2(getActivity());
		Bundle bundle = getArguments();
		/**
		 * 需要判断 arguments 是否为 null
		 */
		if (null == bundle) {
			bundle = new Bundle();
			setArguments(bundle);
		} else {
			mShopId = bundle.getLong("shopId");
			mCategoryId = bundle.getLong("category_id");
		}
		// The ViewModel is scoped to the activity, so a new ShopList source replaces whatever
		// another fragment of that activity had set.
		CategoryViewModel model = ViewModelProviders.of(getActivity()).get(CategoryViewModel.class);
		GeneralLiveData<ShopList> liveData = new GeneralLiveData<>();
		model.setHomeShopListSource(liveData);
		ShopList shopList = new ShopList();
		shopList.addShopId(mShopId);
		liveData.setValue(shopList);

		// A referrer of 1 switches on the presenter's last onCreate flag; a missing key gives 0.
		int prePage = bundle.getInt("referrer", 0);
		categoryPresenter.setPrePage(prePage);
		categoryPresenter.setErrorGuard(this);
		categoryPresenter.onCreate(this, model, prePage == 1);
		Long catId = getCatId();
		if (catId != -1) {
			categoryPresenter.setCategoryListSelection(catId, false);// 初始化去除动画效果
		}
		bundle.putString("category_url", "");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return categoryPresenter.getCategoryContainer(inflater, container, savedInstanceState);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Bundle bundle = getArguments();
		// The category id is reset to -1 after it is applied, so each jump selects only once, and
		// a plain hide/show with no pending jump changes nothing.
		if(null != bundle && !hidden) {
			// 分类跳转有可能是在页面已经隐藏的状态下，此时数据改变了，要更新页面显示
			long categoryId = bundle.getLong("category_id", -1);
			if(-1 != categoryId) {
				categoryPresenter.setCategoryListSelection(categoryId, false);// 去除动画效果
				bundle.putLong("category_id", -1);
			}
		}
		categoryPresenter.onHiddenChanged();
	}

	@Override
	public String getReferrerId() {
		return UrlProvider.getCategoryPage();
	}

	/**
	 * Takes the "firstId=" parameter from the URL; for example "12" stores 12, while "12a" or a
	 * missing value stores -1, which onHiddenChanged then skips.
	 */
	@Override
	public void updateArguments(String url) {
		Bundle bundle = getArguments();

		String firstId = getParam(url, "firstId=");
		Long id = firstId != null && TextUtils.isDigitsOnly(firstId) ? Long.valueOf(firstId) : -1L;

		if (bundle != null) {
			bundle.putLong("category_id", id);
		}
	}

	/**
	 * @return category id
	 */
	private Long getCatId() {
		return mCategoryId;
	}

	/**
	 * @return category spm
	 */
	private String getCatSPM(String url) {
		return getParam(url, "spm=");
	}

	@Override
	public void onReconnectNetwork() {
		categoryPresenter.showLoading();
		categoryPresenter.getmCategoryViewModel().loadCategory();
	}

	@Override
	public void onReconnectServer() {
		categoryPresenter.showLoading();
		categoryPresenter.getmCategoryViewModel().loadCategory();
	}

	@Override
	public void onResume() {
		super.onResume();
		categoryPresenter.onResume();
		checkLoginStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
		categoryPresenter.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		categoryPresenter.onDestroy();
		// Removes the watcher that checkLoginStatus registers.
		SActionManager.getInstance().unregisterActionWatch(this);
	}

	private void checkLoginStatus() {
		// Runs only when the preferences say the user is logged in; the watcher is registered
		// before the check starts so the result can reach onTrigger.
		if (PreferenceProvider.instance(getActivity()).getIsLogin()) {
			SActionManager.getInstance().registerActionWatch(this, "check_login_status");
			ILogin iLogin = ModuleManager.getModule(ILogin.class);
			if(null != iLogin) {
				iLogin.checkLoginStatus("");
			}
		}
	}

	@Override
	public void onTrigger(String action, SActionMessage message) {
		if (TextUtils.equals(action, "check_login_status")) {
			// Codes 0 and 1 show nothing; any code above 1 shows the message text as an error
			// toast.
			if (message.what > 1) {
				ToastUtils.show((getActivity().getApplicationContext()), ToastUtils.ERROR, message.msg);
			}
		}
	}
	
}
