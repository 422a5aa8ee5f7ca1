/*
 * Lets the user search shops by keyword within a chosen city, and shows search history while the
 * keyword box is empty. onCreateView first gets the SearchViewModel and subscribes to its
 * LiveData, then builds the views, fills the city data and attaches listeners. User actions call
 * view-model requests, and results come back through the observers, which update the adapter or
 * the error container. The fields pageIndex, hasMoreData and curWord are shared between the search
 * observer, doSearch and loadMoreShopData, and together they decide whether a response replaces or
 * extends the list.
 */
package com.raldavik.locate.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.locate.R;
import com.raldavik.locate.ShopSelectActivity;
import com.raldavik.locate.aac.SearchViewModel;
import com.raldavik.locate.adapter.SearchListAdapter;
import com.raldavik.locate.bean.CityInfo;
import com.raldavik.locate.bean.HistoryShop;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;
import com.raldavik.sjlh.common.model.ShopList;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.toast.ToastUtils;
import com.raldavik.widget.pickerview.OptionsPickerView;
import com.raldavik.widget.pickerview.listener.OnDismissListener;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    private TextView cityNameTv;
    private EditText keywordEt;
    private ImageView cancelIv;
    private ImageView searchIv;
    private LinearLayout selectCityLy;
    private OptionsPickerView cityPv;
    private RecyclerView contentRv;
    private ViewGroup errorContainer;
    private View headerView;
    private TextView cancelTv;
    private SearchListAdapter adapter;

    private Context context;
    /**
     * Display names for the city picker. It is kept index-aligned with cityInfoList, so a picker
     * position names the entry at the same position in both lists.
     */
    private ArrayList<String> cityList = new ArrayList<>();
    private ArrayList<CityInfo> cityInfoList = new ArrayList<>();
    /**
     * One-based page of the current results. Value 1 makes the search observer replace the list,
     * and any higher value makes it append.
     */
    private int pageIndex = 1;
    /**
     * Set by the search observer when the last page held at least 10 shops. Only then does
     * scrolling to the end request another page.
     */
    private boolean hasMoreData;
    private String curCityName;
    private CityInfo curCity;
    /**
     * The keyword of the last accepted search. Later pages reuse it, so editing the box without
     * searching again does not change what loadMoreShopData asks for.
     */
    private String curWord;
    private int curCityCode;
    private SearchViewModel searchViewModel;
    private int errorCode;

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_search, container, false);
        // Must run before initView, because the adapter is built with searchViewModel. The
        // observers touch adapter, but LiveData delivers only once this fragment is started, which
        // is after initView has run.
        setupLiveData();
        initView(view);
        // initData needs cityNameTv and cityPv from initView, and initListener needs keywordEt and
        // cityPv, so this order is required.
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        contentRv = (RecyclerView) view.findViewById(R.id.rv_content);
        headerView = view.findViewById(R.id.layout_header);
        errorContainer = view.findViewById(R.id.rl_error_container);
        contentRv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SearchListAdapter(searchViewModel, getContext());
        contentRv.setAdapter(adapter);
        // Pages on scroll. When scrolling stops with the final item fully visible, and results
        // rather than history are shown, the next page is requested.
        contentRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1 && !adapter.isShowHistory()) {
                        loadMoreShopData();
                    }
                }
            }
        });
        cityNameTv = (TextView) view.findViewById(R.id.tv_city_name);
        keywordEt = (EditText) view.findViewById(R.id.et_content);
        cancelIv = (ImageView) view.findViewById(R.id.iv_cancel);
        searchIv = (ImageView) view.findViewById(R.id.iv_search);
        selectCityLy = (LinearLayout) view.findViewById(R.id.ll_city_select);
        selectCityLy.setVisibility(View.VISIBLE);
        selectCityLy.setOnClickListener(this);
        cancelTv = view.findViewById(R.id.tv_cancel);
        cancelTv.setVisibility(View.VISIBLE);
        cancelTv.setOnClickListener(this);
        cityPv = new OptionsPickerView(context);
    }

    private void setupLiveData() {
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        searchViewModel.getHistoryShopLiveData().observe(this, new Observer<ArrayList<HistoryShop>>() {
            @Override
            public void onChanged(@Nullable ArrayList<HistoryShop> historyShops) {
                adapter.setHistoryData(historyShops);
                hideError();
            }
        });

        searchViewModel.getSearchShopLiveData().observe(this, new Observer<ArrayList<ShopList.Shop>>() {
            @Override
            public void onChanged(@Nullable ArrayList<ShopList.Shop> shops) {
                // Example: doSearch sets pageIndex to 1, so the first response replaces the list.
                // loadMoreShopData then raises it to 2, so the next response is appended.
                if (pageIndex == 1) {
                    adapter.setShopData(shops);
                } else {
                    adapter.addShopData(shops);
                }
                // A page with fewer than 10 shops, or a null list, is taken as the last one and
                // stops further paging.
                hasMoreData = shops !=null && shops.size() >=10;
                hideError();
            }
        });

        searchViewModel.getShopClickLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer shopCode) {
                // Any click on a shop closes the host activity, whatever the code passed.
                getActivity().finish();
            }
        });

        searchViewModel.getOpenCityLiveData().observe(this, new Observer<ArrayList<CityInfo>>() {
            @Override
            public void onChanged(@Nullable ArrayList<CityInfo> cityInfos) {
                initPickView(cityInfos);
            }
        });

        searchViewModel.getSearchCodeLiveData().observe(this, new Observer<ConnectionCode>() {
            @Override
            public void onChanged(@Nullable ConnectionCode connectionCode) {
                onBindErrorView(connectionCode);
            }
        });
    }

    private void initListener() {
        cityPv.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Guards against a stale index if the picker list was replaced. A new city resets
                // paging, clears old results and reloads history.
                if (options1 < cityList.size()) {
                    curCityName = cityList.get(options1);
                    // Looked up by name rather than by index, so a name that is missing falls back
                    // to the first city.
                    curCity = getCurCity();
                    cityNameTv.setText(curCityName);
                    searchViewModel.getHistory();
                    pageIndex = 1;
                    adapter.clearSearchData();
                }
            }
        });

        cityPv.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // Brings the keyboard back after the picker closes. onClick hides it when the
                // picker opens.
                handleKeyBoard(context, true);
            }
        });

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    cancelIv.setVisibility(View.GONE);
                } else {
                    cancelIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the text switches back to history mode. It hides any error, reloads
                // history, drops old results and resets paging, so the next search starts fresh.
                if ("".equals(editable.toString())) {
                    adapter.showHistory(true);
                    hideError();
                    searchViewModel.getHistory();
                    adapter.clearSearchData();
                    pageIndex = 1;
                } else {
                    adapter.showHistory(false);
                }
            }
        });

        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                }

                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        cancelIv.setOnClickListener(this);
        searchIv.setOnClickListener(this);
    }

    private void initData() {
        addDefaultCity();
        // Example: when no stored name matches a default city, getCurCity returns the first entry.
        // If the stored name is also empty, the label then shows that entry's name.
        curCityName = BridgeProvider.instance(context).get("city");
        curCity = getCurCity();
        if (TextUtils.isEmpty(curCityName) && curCity !=null) {
            curCityName = curCity.getName();
        }
        cityNameTv.setText(curCityName);
        cityPv.setPicker(cityList);
        cityPv.setTitle("选择城市");
        cityPv.setCyclic(false);
        cityPv.setCancelable(true);
        cityPv.setSelectOptions(1);
        // The open-city response later replaces the default lists in initPickView.
        searchViewModel.getOpenCity();
        searchViewModel.getHistory();
    }

    private void addDefaultCity() {
        // The order of these names must match the order of the cityInfoList entries added below,
        // because the two lists share indexes.
        cityList.add("杭州市");
        cityList.add("北京市");
        cityList.add("上海市");
        cityList.add("广州市");
        cityList.add("深圳市");

        CityInfo beijingInfo = new CityInfo();
        beijingInfo.setName("北京市");
        beijingInfo.setCenter(getResources().getString(R.string.beijing_center));
        beijingInfo.setCode(110000);

        CityInfo shanghaiInfo = new CityInfo();
        shanghaiInfo.setName("上海市");
        shanghaiInfo.setCenter(getResources().getString(R.string.shanghai_center));
        shanghaiInfo.setCode(310000);

        CityInfo guangzhouInfo = new CityInfo();
        guangzhouInfo.setName("广州市");
        guangzhouInfo.setCenter(getResources().getString(R.string.guangzhou_center));
        guangzhouInfo.setCode(440100);

        CityInfo shenzhenInfo = new CityInfo();
        shenzhenInfo.setName("深圳市");
        shenzhenInfo.setCenter(getResources().getString(R.string.shenzhen_center));
        shenzhenInfo.setCode(440300);

        CityInfo hangzhouInfo = new CityInfo();
        hangzhouInfo.setName("杭州市");
        hangzhouInfo.setCenter(getResources().getString(R.string.hangzhou_center));
        hangzhouInfo.setCode(330100);

        cityInfoList.add(hangzhouInfo);
        cityInfoList.add(beijingInfo);
        cityInfoList.add(shanghaiInfo);
        cityInfoList.add(guangzhouInfo);
        cityInfoList.add(shenzhenInfo);

    }

    private void initPickView(ArrayList<CityInfo> cityInfos) {
        // Both lists are rebuilt together and skip entries with empty names. This keeps them
        // aligned and keeps the getName().equals call in getCurCity free of null names.
        cityList.clear();
        cityInfoList.clear();
        for (CityInfo cityInfo:cityInfos) {
            if (TextUtils.isEmpty(cityInfo.getName())) {
                continue;
            }
            cityList.add(cityInfo.getName());
            cityInfoList.add(cityInfo);
        }
        cityPv.setPicker(cityList);
    }

    /**
     * Retries whichever mode was shown when the connection failed: history or the current keyword
     * search.
     */
    @Override
    public void onReconnectNetwork() {
        if (adapter.isShowHistory()) {
            searchViewModel.getHistory();
        } else {
            doSearch();
        }
    }

    @Override
    public void onReconnectServer() {
        if (adapter.isShowHistory()) {
            searchViewModel.getHistory();
        } else {
            doSearch();
        }
    }

    private void doSearch() {
        curWord = keywordEt.getText().toString();
        // Rejects empty and whitespace-only input. For example, "  " trims to an empty string and
        // only shows a toast, with no request sent.
        if (!TextUtils.isEmpty(curWord) && !TextUtils.isEmpty(curWord.trim())) {
            // Resetting to 1 makes the observer replace the list instead of appending the first
            // page of a new keyword.
            pageIndex = 1;
            searchViewModel.searchShopList(curCity, curWord);
        } else {
            ToastUtils.show(context, ToastUtils.FAIL, "请输入关键词");
        }

    }

    private void loadMoreShopData() {
        // pageIndex is raised before the request, so the observer sees a value above 1 and
        // appends.
        if (hasMoreData) {
            pageIndex ++;
            searchViewModel.searchShopList(curCity, curWord, pageIndex);
        }
    }

    /**
     * Returns the entry whose name equals curCityName, or else the first entry. It expects
     * cityInfoList to be non-empty, because get(0) throws on an empty list.
     */
    public CityInfo getCurCity() {
        for (CityInfo city: cityInfoList) {
            if (city.getName().equals(curCityName)) {
                return city;
            }
        }
        return cityInfoList.get(0);
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getShopSearchPage();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_city_select) {
            cityPv.show();
            handleKeyBoard(context, false);//隐藏软件盘
        } else if (id == R.id.iv_cancel) {
            // Resets the same state as clearing the text. Setting the text to "" also fires
            // afterTextChanged, which repeats these steps.
            pageIndex = 1;
            adapter.clearSearchData();
            keywordEt.setText("");
            searchViewModel.getHistory();
        } else if (id == R.id.iv_search) {
            doSearch();
        } else if (id == R.id.tv_cancel) {
            backToSelect();
        }
    }

    /**
     * Shows the keyboard for keywordEt when isOpen is true and hides it otherwise. The window
     * token of keywordEt is used for hiding.
     */
    public void handleKeyBoard(Context context, boolean isOpen) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.isActive();
            if (isOpen) {
                imm.showSoftInput(keywordEt, InputMethodManager.SHOW_FORCED);
            } else {
                imm.hideSoftInputFromWindow(keywordEt.getWindowToken(),0);
            }
        }
    }

    /**
     * Goes back to ShopSelectActivity and finishes the host with a slide transition. It does
     * nothing once the fragment is detached from its activity.
     */
    private void backToSelect() {
        if (getActivity() == null) {
            return;
        }
        startActivity(new Intent(context, ShopSelectActivity.class));
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Replaces any previous error view with the one built by getErrorView for this code. It fills
     * the container and hides the results list.
     */
    public void onBindErrorView(ConnectionCode connectionCode) {
        int code = connectionCode.getCode();
        final View errorView = getErrorView(connectionCode);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        errorContainer.removeAllViews();
        errorContainer.addView(errorView, params);

        showError(code);
    }

    private void showError(int errorCode) {
        errorContainer.setVisibility(View.VISIBLE);
        contentRv.setVisibility(View.GONE);
    }

    private void hideError() {
        errorContainer.setVisibility(View.GONE);
        contentRv.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the city picker if it is showing. Otherwise it leaves the screen the same way as
     * the cancel text does. The result is always false.
     */
    public boolean onKeyDown() {
        if (cityPv != null && cityPv.isShowing()){
            cityPv.dismiss();
        } else {
            backToSelect();
        }
        return false;
    }

}
