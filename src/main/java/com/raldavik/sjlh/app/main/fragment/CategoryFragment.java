/*
 * Shows the category page by handing view building, loading state and list selection to a
 * CategoryPresenterV2 created in onCreate. A category id reaches the presenter in two ways: once
 * from the "category_url" argument at creation, and later through updateArguments, which parks it
 * as "category_id" until the fragment is next shown. Both reconnect callbacks show loading and
 * reload categories through the shared Director. Each resume re-checks login through the ILogin
 * module and listens for its "check_login_status" action until onDestroy unregisters the watcher.
 */
package com.raldavik.sjlh.app.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.presenter.CategoryPresenter;
import com.raldavik.sjlh.app.main.presenter.CategoryPresenterV2;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.toast.ToastUtils;

public class CategoryFragment extends BaseFragment implements SActionManager.SActionWatcher{
    private CategoryPresenter categoryPresenter;
    private Director director;

    /**
     * A "referrer" argument equal to this value makes onCreate pass true to the presenter; any
     * other value passes false.
     */
    public static final int CATEGORY_VERSION_V1 = 1;
    public static final int CATEGORY_VERSION = 2;

    public static BaseFragment instance(){
        BaseFragment fragment = new CategoryFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryPresenter = new CategoryPresenterV2(getActivity());

        Bundle bundle = getArguments();
        // Arguments can be null when the fragment was not built through instance(), so an empty
        // bundle is attached to give the reads and the clearing below something to work on.
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        // Absent referrer reads as 0, which is not CATEGORY_VERSION_V1, so the presenter gets
        // false.
        int preType = bundle.getInt("referrer", 0);
        categoryPresenter.setPrePage(preType);
        categoryPresenter.setErrorGuard(this);
        categoryPresenter.onCreate(CATEGORY_VERSION_V1 == preType);

        director = Director.getInstance(getActivity());

        // -1 from getCatId means no usable id was found, so no selection is made.
        long catId = getCatId(bundle.getString("category_url", ""));
        if (catId != -1) {
            categoryPresenter.setCategoryListSelection(catId, false);
        }
        // The URL is blanked after use so this creation-time selection is applied from these
        // arguments only once.
        bundle.putString("category_url", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return categoryPresenter.getCategoryContainer(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (!hidden) {
                // A pending id stored by updateArguments is applied on the next show and then
                // reset to -1, so showing the fragment again does not reselect it; -1 means
                // nothing pending.
                long catId = bundle.getLong("category_id", -1);
                if (catId != -1) {
                    categoryPresenter.setCategoryListSelection(catId, false);
                    bundle.putLong("category_id", -1);
                }
            }
        }
        // Called on every visibility change, hide or show, after any pending selection has been
        // applied.
        categoryPresenter.onHiddenChanged();
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getCategoryReferrer();
    }

    @Override
    public void updateArguments(String url) {
        Bundle bundle = getArguments();
        // The id is stored even when it is -1, which cancels any selection still pending from an
        // earlier call.
        long id = getCatId(url);

        if (bundle != null) {
            bundle.putLong("category_id", id);
        }
    }

    /**
     * Parses the "firstId=" value: if getParam returns "42" the result is 42L; if it returns null
     * or text such as "4a", the result is -1L.
     */
    private Long getCatId(String url) {
        String firstIdStr = getParam(url, "firstId=");
        if (firstIdStr != null && TextUtils.isDigitsOnly(firstIdStr)) {
            return Long.valueOf(firstIdStr);
        }
        return -1L;
    }

    private String getCatSPM(String url) {
        return getParam(url, "spm=");
    }

    @Override
    public void onReconnectNetwork() {
        // Shows the loading state before asking the Director to fetch categories again; the
        // network and server reconnect paths do the same.
        categoryPresenter.showLoading();
        director.loadCategory();
    }

    @Override
    public void onReconnectServer() {
        categoryPresenter.showLoading();
        director.loadCategory();
    }

    @Override
    public void onResume() {
        super.onResume();
        categoryPresenter.onResume();

        // Runs on every resume, so a login check is issued each time the page comes back to the
        // front.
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
        SActionManager.getInstance().unregisterActionWatch(this);
        categoryPresenter.onDestroy();
    }

    private void checkLoginStatus() {
        PreferenceProvider preferenceProvider = PreferenceProvider.instance(getActivity());
        // Only logged-in users are checked; the watcher is registered before the check starts so
        // the result action can reach onTrigger, and onDestroy removes it.
        if (preferenceProvider.getIsLogin()) {
            SActionManager sActionManager = SActionManager.getInstance();
            sActionManager.registerActionWatch(this, "check_login_status");

            ILogin iLogin = ModuleManager.getModule(ILogin.class);
            if (null != iLogin) {
                iLogin.checkLoginStatus("");
            }
        }
    }

    @Override
    public void onTrigger(String action, SActionMessage msg) {
        if (TextUtils.equals(action, "check_login_status")) {
            // Only results whose what is above 1 show msg.msg as a toast; for example what 2 shows
            // the message, while 0 or 1 stay silent.
            if (msg.what > 1) {
                ToastUtils.show(getActivity().getApplicationContext(), -1, msg.msg);
            }
        }
    }

    @Override
    public String getSPM() {
        return "a_lianhuajingxuan.b_index.c_bottom.d_1";
    }
}
