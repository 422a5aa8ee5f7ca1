/*
 * Shows one of two lists, shops or saved addresses, chosen by the int type argument and fed by a
 * SelectViewModel shared at activity scope. onCreate reads the type and gets the view model;
 * onCreateView builds the views, picks the adapter, registers LiveData observers and asks for the
 * first shop page, while onResume asks for addresses. The observers fill the adapters, drive one
 * shared loading dialog, swap the list for an error container and redraw the login bar. Scrolling
 * to the end of the shop list pages in more shops, tracked by pageIndex, loadingMore and
 * hasMoreData.
 */
package com.raldavik.locate.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.locate.R;
import com.raldavik.locate.aac.SelectViewModel;
import com.raldavik.locate.adapter.AddrListAdapter;
import com.raldavik.locate.adapter.ShopListAdapter;
import com.raldavik.sjlh.app.main.model.Address;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;
import com.raldavik.sjlh.common.model.ShopList;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.widget.dialog.LoadingDialog;

import java.util.ArrayList;

public class PagerFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Type values stored under KEY_TYPE by newInstance; every branch in this class compares
     * curType against these two, so any other value shows neither list.
     */
    public final static int TYPE_SHOP_POS = 0;

    public final static int TYPE_ADDRESS_POS = 1;

    public final static String KEY_TYPE = "type";

    /**
     * Stays -1 when no arguments were set, which skips every type branch below.
     */
    private int curType = -1;

    /**
     * Set from BridgeProvider in initView and, for the address type, updated by the login-state
     * LiveData; decides both the login bar layout and where the add-address click goes.
     */
    private boolean isLogin = false;

    private ShopListAdapter shopListAdapter;
    private AddrListAdapter addrListAdapter;

    private RecyclerView recyclerView;
    private TextView addAddrTv;

    private ViewGroup errorContainer;
    private LoadingDialog loadingDialog;

    private SelectViewModel selectViewModel;
    /**
     * Last ConnectionCode value bound by onBindErrorView; starts at 0.
     */
    private int errorCode;

    //请求更多数据分页
    private int pageIndex = 1;
    /** 是否有更多数据 **/
    private boolean hasMoreData;
    /** 是否正在加载更多商品 **/
    private boolean loadingMore;

    private LinearLayout goLoginLl;
    private LinearLayout loginRootView;

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);

    }

    public static PagerFragment newInstance(int type) {

        // Putting the type in the arguments Bundle means onCreate finds it again when the system
        // recreates the fragment.
        PagerFragment fragment = new PagerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            curType = arguments.getInt(KEY_TYPE);
        }
        // Scoping to the activity makes every PagerFragment in that activity share one
        // SelectViewModel, so a shop click or back signal posted by one page reaches the other.
        selectViewModel = ViewModelProviders.of(getActivity()).get(SelectViewModel.class);
    }

    private void initAdapter() {

        // Must run after initView, because recyclerView is assigned there.
        if (curType == TYPE_SHOP_POS) {
            shopListAdapter = new ShopListAdapter(selectViewModel, getContext());

            String shopIds = BridgeProvider.instance(getContext()).getOneHourShopIds();

            // The stored ids are comma separated and only the first counts as selected, e.g.
            // "12,34" selects shop 12; an empty string splits to one empty element, which the
            // isEmpty check below skips.
            String[] shopIdArray = shopIds.split(",");
            String curShopId = shopIdArray[0];

            recyclerView.setAdapter(shopListAdapter);
            if (!TextUtils.isEmpty(curShopId)) {
                shopListAdapter.setCurShopId(Integer.parseInt(curShopId));
            }
        } else if (curType == TYPE_ADDRESS_POS) {
            addrListAdapter = new AddrListAdapter(selectViewModel, getContext());
            recyclerView.setAdapter(addrListAdapter);
        }
    }

    private void setupLiveData() {
        if (curType == TYPE_SHOP_POS) {
            setupShopLiveData();
        } else if (curType == TYPE_ADDRESS_POS) {
            setupAddrLiveData();
        }

        //关闭页面
        selectViewModel.getBackLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean shouldClose) {
                // A true value posted to the shared back signal closes the hosting activity.
                if (shouldClose) {
                    finish();
                }
            }
        });
    }
    
    /**
     * 地址列表页面数据
     */
    private void setupAddrLiveData() {
        //地址列表的数据
        selectViewModel.getAddressLiveData().observe(this, new Observer<ArrayList<Address>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Address> addresses) {

                // A fresh address list replaces the adapter contents, shows the login bar and
                // clears any error view left by an earlier failure.
                addrListAdapter.setDataListAndRefresh(addresses);

                loginRootView.setVisibility(View.VISIBLE);

                hideError();
            }
        });

        //登录状态的信息
        selectViewModel.getLoginStateLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loginSuc) {
                // The login bar is rebuilt only when the state actually changes.
                if (isLogin != loginSuc) {
                    isLogin = loginSuc;
                    initLoginView();
                }
            }
        });

        selectViewModel.getAddrCodeLiveData().observe(this, new Observer<ConnectionCode>() {
            @Override
            public void onChanged(@Nullable ConnectionCode connectionCode) {
                onBindErrorView(connectionCode);
            }
        });

        //等待框
        selectViewModel.getAddrLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                handleLoading(isLoading);
            }
        });
    }

    /**
     * 商家列表页面相关数据
     */
    private void setupShopLiveData() {

        //覆盖商家列表的数据
        selectViewModel.getCoverShopLiveData().observe(this, new Observer<ArrayList<ShopList.Shop>>() {
            @Override
            public void onChanged(@Nullable ArrayList<ShopList.Shop> shops) {

                shopListAdapter.setCoverShopList(shops);

            }
        });

        //所有商家列表的数据
        selectViewModel.getAllShopLiveData().observe(this, new Observer<ArrayList<ShopList.Shop>>() {
            @Override
            public void onChanged(@Nullable ArrayList<ShopList.Shop> shops) {

                // A null list is otherwise ignored, and hasMoreData keeps its previous value; a
                // pending load-more is rolled back so it can be retried.
                if (shops == null) {
                    cancelLoadMore();
                    return;
                }

                // Page 1 replaces the distance-sorted list and later pages append to it, so a
                // reconnect that calls requestShopData starts the list over.
                if (pageIndex == 1) {
                    shopListAdapter.setDistanceShopList(shops);
                } else {
                    shopListAdapter.addDistanceShopList(shops);
                }
                shopListAdapter.notifyDataSetChanged();

                hideError();

                // A page shorter than 20 marks the end: 20 shops keep paging enabled, 13 shops
                // stop further scroll loads until requestShopData runs again.
                if (shops.size() < 20) {
                    hasMoreData = false;
                } else {
                    hasMoreData = true;
                }
                // Clearing the flag here, after a page arrived, lets the next bottom scroll
                // request the following page.
                loadingMore = false;
            }
        });

        selectViewModel.getLmNameLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String name) {
                shopListAdapter.setLandmarkName(name);
            }
        });

        //shop点击的回调
        selectViewModel.getShopClickLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer shopId) {

                // The clicked id, posted by either page through the shared view model, becomes the
                // highlighted shop.
                shopListAdapter.setCurShopId(shopId);
            }
        });

        selectViewModel.getShopLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {

                handleLoading(isLoading);

            }
        });

        selectViewModel.getShopCodeLiveData().observe(this, new Observer<ConnectionCode>() {
            @Override
            public void onChanged(@Nullable ConnectionCode connectionCode) {
                // Rolling back first keeps pageIndex on the last page that actually loaded, so the
                // next scroll retries the failed page.
                cancelLoadMore();
                onBindErrorView(connectionCode);
            }
        });

    }

    private void handleLoading(@Nullable Boolean isLoading) {
        // Both list types route their loading signal here, so the two share the single dialog
        // field.
        if (isLoading) {
            showLoadingDialog();
        } else {
            dissmissLoadingDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Addresses are requested on every resume, while the shop list is requested once per view
        // creation in onCreateView.
        requestAddressData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Views are found first, then the adapter and observers that use them, and only then is
        // the first shop page requested.
        View view = inflater.inflate(R.layout.fragment_page_list, container, false);
        initView(view);
        initAdapter();

        setupLiveData();

        requestShopData();

        return view;
    }

    private void initView(View view) {
        errorContainer = view.findViewById(R.id.rl_error_container);

        recyclerView = view.findViewById(R.id.rv_main);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        addAddrTv = view.findViewById(R.id.tv_addr_add);

        loginRootView = view.findViewById(R.id.ll_add_root);

        goLoginLl = view.findViewById(R.id.ll_go_login);

        addAddrTv.setOnClickListener(this);
        goLoginLl.setOnClickListener(this);

        //上拉加载更多的监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Paging fires only when scrolling stops with the last item fully shown, e.g. 20
                // items and last completely visible position 19.
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // 判断是否滚动到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == (totalItemCount - 1) && curType == TYPE_SHOP_POS) {
                    //加載更多功能的代碼
                    loadMoreShopData();
                }
            }
        });

        // The initial login state comes from BridgeProvider when the view is built; later changes
        // arrive through the login LiveData.
        isLogin = BridgeProvider.instance(getContext()).isLogin();

        initLoginView();
    }


    private void initLoginView() {

        Resources resources = getContext().getResources();

        // The shop page never shows the login bar; on the address page a logged-in user gets a
        // plain bar without the go-login row, and a logged-out user gets the rounded background
        // plus the go-login row.
        if (curType == TYPE_SHOP_POS) {

            loginRootView.setVisibility(View.GONE);

        } else if (isLogin) {
            loginRootView.setBackground(null);
            loginRootView.setVisibility(View.VISIBLE);
            goLoginLl.setVisibility(View.GONE);
        } else {
            loginRootView.setBackground(resources.getDrawable(R.drawable.bg_corner_round_addr_add));

            goLoginLl.setVisibility(View.VISIBLE);

            loginRootView.setVisibility(View.VISIBLE);
        }
    }

    private void loadMoreShopData() {
        // loadingMore blocks a second request until the page or an error code clears it, because
        // idle scroll events at the bottom can fire repeatedly.
        if (hasMoreData && !loadingMore) {
            // pageIndex moves forward before the request so the result observer can tell a later
            // page from page 1; cancelLoadMore undoes it, e.g. 2 back to 1 on failure.
            pageIndex++;
            selectViewModel.getAllShopData(pageIndex);
            loadingMore = true;
        }
    }

    private void cancelLoadMore() {
        // Rolling back only while a load-more is pending keeps a first-page error from pushing
        // pageIndex down to 0.
        if (loadingMore) {
            pageIndex--;
            loadingMore = false;
        }
    }

    private void requestShopData() {

        if (curType == TYPE_SHOP_POS) {
            // A fresh request always starts from page 1 and forgets any pending load-more.
            pageIndex = 1;
            loadingMore = false;
            selectViewModel.getShopListData();

        }
    }

    private void requestAddressData() {
        if (curType == TYPE_ADDRESS_POS) {
            selectViewModel.getAddressList();
        }
    }

    /**
     *  请求数据
     */
    private void requestData() {

        // Each helper checks curType, so only the list matching this page is requested; both
        // reconnect callbacks use this.
        requestShopData();

        requestAddressData();

    }

    @Override
    public void showLoadingDialog() {

        // At most one dialog exists; repeated true loading signals while it is open are ignored.
        if (loadingDialog != null) {
            return;
        }

        loadingDialog = new LoadingDialog(getContext());
        // Not cancelable, so only a false loading signal through dissmissLoadingDialog closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void dissmissLoadingDialog() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field lets the next showLoadingDialog create a new dialog.
            loadingDialog = null;
        }
    }

    private void finish() {
        // getActivity returns null once the fragment is detached, so a late back signal is
        // dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    public void gotoNewAddress() {
        Router.openUri(UrlProvider.getConfigUrl("insert_address"), getContext());
    }

    public void gotoLogin() {
        Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, getContext());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_addr_add) {

            // The add-address button sends a logged-out user to captcha login instead of the
            // new-address page.
            if (isLogin) {
                gotoNewAddress();
            } else {
                gotoLogin();
            }

        } else if (id == R.id.ll_go_login) {
            gotoLogin();

        }
    }

    @Override
    public String getReferrerId() {

        // An unknown type yields an empty referrer id.
        String refId = "";
        if (curType == TYPE_SHOP_POS) {
            refId = UrlProvider.getShopListPage();
        } else if (curType == TYPE_ADDRESS_POS) {
            refId = UrlProvider.getAddressListPage();
        }
        return refId;
    }

    @Override
    public void onReconnectNetwork() {
        //重新请求数据

        requestData();
    }

    @Override
    public void onReconnectServer() {
        requestData();
    }

    /**
     * The error view is rebuilt only when the code differs from the last one seen or the error view
     * is hidden, so repeated failures with the same code leave the current error view in place.
     * errorCode is recorded either way.
     */
    public void onBindErrorView(ConnectionCode code) {
        int codeValue = code.getCode();
        // E.g. a second failure with the same code while the error view is already visible leaves
        // it untouched; the same code after hideError rebuilds it.
        if (codeValue != errorCode || errorContainer.getVisibility() != View.VISIBLE) {
            View errorView = getErrorView(code);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            errorContainer.removeAllViews();
            errorContainer.addView(errorView, layoutParams);
            showError(codeValue);
        }
        errorCode = codeValue;
    }

    private void showError(int errorcode) {

        // For CODE_NOT_LOGIN_OR_DELIVERY the login bar follows the normal login rules; for any
        // other code it is hidden along with the list.
        if (errorcode == ConnectionCode.CODE_NOT_LOGIN_OR_DELIVERY) {
            initLoginView();
        } else {
            loginRootView.setVisibility(View.GONE);
        }

        // The error container takes the list's place; hideError swaps them back.
        errorContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void hideError() {
        errorContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Recomputing the login bar here restores it after showError hid it.
        initLoginView();
    }

    public boolean onBack() {

        // Returns true when it handled back itself: on the shop page, if the landmark was ever
        // changed, it reposts the current shop id as a click instead of letting back proceed; the
        // address page always returns false.
        if (curType == TYPE_SHOP_POS) {

            if (shopListAdapter.isLandmarkEverChanged()) {
                selectViewModel.onShopItemClick(shopListAdapter.getCurShopId());
                return true;
            }
        }

        return false;
    }

}
