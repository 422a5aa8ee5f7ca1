/*
 * Lets the user type a place keyword, searches landmarks in the city passed as the intent's
 * "title" extra, and lists the usable results. Every edit of the text box calls
 * loadNewLocationInfo. Its NetworkCallback success and failure handlers switch between the result
 * list, the hint panel, the lazily inflated no-result view and the spinner. Tapping a result
 * either saves a known landmark at once or first registers it through addLandmark and saves once
 * the server returns an id. isClickItemResponsed lets only one selection be in flight at a time;
 * the callbacks, saveAndFinish and new typing set it back to true.
 */
package com.raldavik.sjlh.app.main.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.ChoiceLocationAdapter;
import com.raldavik.sjlh.app.main.model.AddLandmarkDate;
import com.raldavik.sjlh.app.main.model.LocationsData;
import com.raldavik.sjlh.app.main.module.connection.toolkit.SignatureTool;
import com.raldavik.sjlh.app.main.util.LocationAlloter;
import com.raldavik.sjlh.app.main.view.STitle;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.LocationInfor;
import com.raldavik.utils.NetworkUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址
 */
public class SearchPlaceActivity extends BaseFragmentActivity{

    /**
     * Backing list shared with choiceLocationAdapter. searchUpdateList changes it in place and
     * then notifies the adapter, so the reference must stay the one handed to the adapter in
     * initDate.
     */
    private ArrayList<LocationInfor> locationInfors;

    private ChoiceLocationAdapter choiceLocationAdapter;

    /**
     * Result code set just before finishing after a place is saved, so the caller can tell a
     * selection from a plain back press.
     */
    public static final int FINISH_SEARCHPLACE = 1;

    private STitle title;
    private ImageView searchLoading;
    private ImageView searchPlaceCancel;
    private View contentView;
    /**
     * Inflated from a ViewStub the first time a search yields nothing and null until then, so
     * every show or hide path checks for null first.
     */
    private View choiceLocationNoLocation;
    /** 此为搜索内容 */
    private EditText edit;
    private ListView locationListView;
    private LinearLayout searchWarm;

    /**
     * Loaded from string resources in initDate; the search failure callback shows SERVICEERROR or
     * NONETWORK depending on connectivity.
     */
    private String SUBMITFAIL = "";
    private String SERVICEERROR = "";
    private String NONETWORK = "";

    private InputMethodManager imm;
    private int delayTime=300;

    /**
     * Search scope, copied from the "title" extra so the header and the city query parameter
     * always name the same city; it is URL-encoded when sent.
     */
    private String city = "";

    /**
     * Trimmed text of the latest edit, also written into the no-result view so the user sees which
     * keyword found nothing.
     */
    private String searchContent;

    /** 用于判断item点击后是否回调 */
    private boolean isClickItemResponsed = true;

    /**
     * Handed to LocationAlloter together with referType when a place is saved.
     */
    private String referUrl;

    private String titleString = "选择城市";
    private int referType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initDate uses the views bound by initView, so the order of these three calls matters;
        // listeners are attached last, after the adapter exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_place);
        initView();
        initDate();
        initListener();
    }

    private void initView() {
        title = (STitle)findViewById(R.id.choiceLocation_title);
        edit = (EditText) findViewById(R.id.choiceLocation_edit);
        locationListView = (ListView)findViewById(R.id.choiceLocation_locationListView);
        searchWarm = (LinearLayout)findViewById(R.id.search_warm);
        searchLoading = (ImageView) findViewById(R.id.search_loading);
        searchPlaceCancel = (ImageView) findViewById(R.id.search_place_cancel);
        contentView = findViewById(R.id.layout_notify_map);
    }

    /**
     * Expects the launching intent to carry extras with a "title" string, which becomes both the
     * header text and the search city; referType falls back to 0 when absent.
     */
    private void initDate() {
        referUrl = getIntent().getStringExtra("referrer");
        SUBMITFAIL = getResources().getString(R.string.submit_fail);
        SERVICEERROR = getResources().getString(R.string.service_error);
        NONETWORK = getResources().getString(R.string.no_network);
        title.setTitleMaxLength(12);
        title.setTitle(titleString);
        locationInfors = new ArrayList<>();
        choiceLocationAdapter = new ChoiceLocationAdapter(this, locationInfors);
        locationListView.setAdapter(choiceLocationAdapter);

        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        // Replaces the initial header text with the extra's value, so the title set just above is
        // shown only until this point.
        titleString = getIntent().getExtras().getString("title");
        city = titleString;
        referType = getIntent().getExtras().getInt("referType", 0);
        title.setTitle(titleString);
        // 小红点
        addNotify();
    }

    private void initListener() {
        title.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput();
                finish();
            }
        });

        // 列表滑动时候，隐藏输入法
        locationListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInput();
                // Returns false so the list still gets the touch for scrolling and item clicks;
                // the keyboard is only dismissed.
                return false;
            }
        });

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typing hides the first-run notice and re-enables item clicks. A new search
                // is sent on every change; whitespace-only text trims to empty and shows the hint
                // panel instead.
                contentView.setVisibility(View.GONE);
                isClickItemResponsed = true;
                searchContent = s.toString().trim();
                loadNewLocationInfo(searchContent);
            }
        });

        searchPlaceCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through afterTextChanged with an empty string, which
                // routes to showTextContent.
                edit.setText("");
            }
        });

        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position can index locationInfors directly because the adapter is built on the
                // same list.
                final LocationInfor locationInfo = locationInfors.get(position);
                if(isClickItemResponsed)
                {
                    // The flag is dropped before any save or request so a second tap during the
                    // addLandmark round trip is ignored; it comes back in the addLandmark
                    // callbacks or saveAndFinish.
                    isClickItemResponsed = false;
                    double baiduLng = locationInfo.getLng();
                    double baiduLat = locationInfo.getLat();
                    String address= locationInfo.getAddress();
                    String name = locationInfo.getName();
                    long landmarkId = locationInfo.getLandmarkId();
                    // Origin 1 with a positive landmarkId means the landmark already exists and is
                    // saved at once; anything else, for example origin 1 with landmarkId 0, is
                    // registered first. searchUpdateList already turns origin 0 into 1, so for
                    // search results the id usually decides.
                    if(locationInfo.getOrigin() == 1 && landmarkId > 0L){
                        saveAndFinish(locationInfo);
                    }
                    else{
                        //这时候需要去添加地标
                        addLandmark(locationInfo,baiduLng,baiduLat,address,name);
                    }
                }

            }
        });

    }

    /**
     * 添加地标
     */
    private void addLandmark(LocationInfor schoolInfor, double baiduLng, double baiduLat, String address, String name) {
        // Builds a query string from the same fields, in the same order and encoding, as the JSON
        // body, and signs it with SignatureTool.getParamSN to produce the sn parameter. A field
        // changed in one place but not the other would make the signature cover different data
        // than is sent. The LocationInfor goes through into() so both callbacks receive it back.
        String addLandmarkUrl = UrlProvider.getFullUrl("api/rest/addLandmark.do");
        StringBuffer buffer = new StringBuffer();
        buffer.append("lng=" + baiduLng)
                .append("&lat=" + baiduLat)
                .append("&address=" + URLEncoder.encode(address))
                .append("&name=" + URLEncoder.encode(name))
                .append("&ak=" + URLEncoder.encode(SignatureTool.getInstance().getPublicKey(this)));
        RequestBuilder.obtain().postJson().setUrl(addLandmarkUrl)
                        .addParam("lng",baiduLng)
                        .addParam("lat",baiduLat)
                        .addParam("address",URLEncoder.encode(address))
                        .addParam("name",URLEncoder.encode(name))
                        .addParam("ak",URLEncoder.encode(SignatureTool.getInstance().getPublicKey(this)))
                        .addParam("sn",URLEncoder.encode(SignatureTool.getInstance().getParamSN(this, buffer.toString())))
                        .addParam("t", 5)
                .into(this,"addLandmark",schoolInfor)
                .buildJsonRequest(AddLandmarkDate.class)
                .send();
    }

    @NetworkCallback(name= "addLandmark", type = ResponseType.SUCCESS)
    public void addLandmarkSuccess(AddLandmarkDate tip, LocationInfor inFor){
        // On a true status the returned parent id becomes the landmark id, so LocationAlloter gets
        // a registered landmark. Otherwise the server message is shown and the same item can be
        // tapped again.
        if (tip.isStatus()) {
            inFor.setLandmarkId(tip.getData().getParentID());
            saveAndFinish(inFor);
        } else {
            Toast.makeText(this, tip.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Reset on both outcomes so a rejected add does not leave the list unresponsive.
        isClickItemResponsed = true;

    }

    @NetworkCallback(name= "addLandmark", type = ResponseType.FAILED)
    public void addLandmarkFailed(CommonError commonError, LocationInfor inFor){

        // Network-level failure shows the error's own message and re-enables item clicks so the
        // user can retry.
        Toast.makeText(this, commonError.getMessage(), Toast.LENGTH_SHORT).show();
        isClickItemResponsed = true;
    }

    // 小红点
    private void addNotify() {
        // getPreferences is scoped to this activity. The "isFirst" flag is written with commit
        // before the notice is shown, so the notice appears at most once even if it is never
        // dismissed.
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        boolean isFirst = sp.getBoolean("isFirst", true);
        if (isFirst) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isFirst", false);
            editor.commit();
            contentView.setVisibility(View.VISIBLE);
            TextView textView = ((TextView)contentView.findViewById(R.id.map_notify_text));
            String cityContent = getCityContent(titleString);
            textView.setText(cityContent);
            findViewById(R.id.map_notify_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentView.setVisibility(View.GONE);
                }
            });
        }
    }

    // 根据城市加载对应的小红点文案
    private String getCityContent(String cityName) {
        // An empty name gives empty notice text. Names are matched with contains in a fixed order,
        // so the first city found in the title wins and any other title falls back to the
        // other_city string.
        if (TextUtils.isEmpty(cityName)) {
            return "";
        }
        if (cityName.contains("北京")) {
            return getResources().getString(R.string.beijing);
        } else if (cityName.contains("上海")) {
            return getResources().getString(R.string.shanghai);
        } else if (cityName.contains("广州")) {
            return getResources().getString(R.string.guangzhou);
        } else if (cityName.contains("深圳")) {
            return getResources().getString(R.string.shenzhen);
        } else if (cityName.contains("杭州")) {
            return getResources().getString(R.string.hangzhou);
        } else if (cityName.contains("苏州")) {
            return getResources().getString(R.string.suzhou);
        } else {
            return getResources().getString(R.string.other_city);
        }
    }

    private void loadNewLocationInfo(String content) {

        // Empty content sends nothing and shows the hint panel. Otherwise the spinner starts and a
        // request for up to 20 matches is sent, with city and key URL-encoded into the query
        // string.
        if (!TextUtils.isEmpty(content)) {
            showMapLoading();
            String url=UrlProvider.getLandmarkByKeyUrl()+"?count=20&city="+URLEncoder.encode(city)+"&key="+URLEncoder.encode(content);
            RequestBuilder.obtain().setUrl(url)
                    .into(this, "loadNewLocationInfo")
                    .buildJsonRequest(LocationsData.class).send();
        }else {
            showTextContent();
        }
    }

    @NetworkCallback(name= "loadNewLocationInfo", type = ResponseType.SUCCESS)
    public void loadNewLocationInfoSuccess(LocationsData dataInfo){
        // The list is refreshed before the spinner is hidden; hideMapLoading also shows the clear
        // button again.
        searchUpdateList(dataInfo.getEntry());
        hideMapLoading();

    }

    @NetworkCallback(name= "loadNewLocationInfo", type = ResponseType.FAILED)
    public void loadNewLocationInfoError(CommonError commonError){
        hideMapLoading();
        // Connectivity is checked when the failure arrives: with a network available the
        // service-error text is shown, otherwise the no-network text.
        if (NetworkUtils.isAvailable(getApplicationContext())) {
            Toast.makeText(this, SERVICEERROR, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, NONETWORK, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The old results are replaced only when the response has entries. For a null or empty
     * response the previous list is left as it is, and the no-result view hides it.
     */
    private void searchUpdateList(List<LocationInfor> data) {
        if(data != null && data.size() != 0)
        {
            locationInfors.clear();
            for(int i=0; i<data.size(); i++){
                LocationInfor inFor = data.get(i);
                String locName = inFor.getName();
                String locAddr = inFor.getAddress();
                double lng = inFor.getLng();
                double lat = inFor.getLat();
                // Origin 0 is rewritten to 1 on the response object itself, before filtering, so a
                // later tap sees origin 1 and the landmark id alone decides whether addLandmark is
                // needed.
                if(inFor.getOrigin() == 0){
                    inFor.setOrigin(1);
                }
                // Entries without a name or address, or with coordinates not above zero, are
                // dropped. Writing !(lng > 0) rather than lng <= 0 also rejects NaN. For example,
                // 3 entries with one at lat 0 leave 2 in the list.
                if(TextUtils.isEmpty(locName) || TextUtils.isEmpty(locAddr) || !(lng > 0) || !(lat > 0)){
                    continue;
                }
                locationInfors.add(data.get(i));
            }
            showListView();
        }
        // Also covers the case where every entry was filtered out: showListView has already run,
        // and the no-result view then hides the empty list again.
        if(data == null || data.size() == 0 || (locationInfors.size() == 0))
        {
            showNoLocationView();
        }
    }

    private void showNoLocationView() {
        // A ViewStub can be inflated only once, so the inflated view is kept and later just made
        // visible, with its keyword text refreshed each time.
        if (choiceLocationNoLocation == null) {

            // 展示缺省状态
            choiceLocationNoLocation = ((ViewStub) findViewById(R.id.choiceLocation_noLocation)).inflate();
            // 反馈按钮点击处理
            choiceLocationNoLocation.findViewById(R.id.state_choiceLocation_noLocation_ok).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewPageGenerator.startNativePage(SearchPlaceActivity.this, UrlProvider.URI_FEEDBACK);
                        }
                    });
            ((TextView)choiceLocationNoLocation.findViewById(R.id.state_choiceLocation_noLocation_name)).
                    setText(searchContent);
        } else {
            choiceLocationNoLocation.setVisibility(View.VISIBLE);
            ((TextView)choiceLocationNoLocation.findViewById(R.id.state_choiceLocation_noLocation_name)).
                    setText(searchContent);
        }

        // Hides the list, the hint panel and the spinner so only the no-result view remains; the
        // spinner's animation is not cleared here.
        locationListView.setVisibility(View.GONE);
        searchWarm.setVisibility(View.GONE);
        searchLoading.setVisibility(View.GONE);
    }

    //显示说明文字
    private void showTextContent() {
        if (choiceLocationNoLocation != null) {
            choiceLocationNoLocation.setVisibility(View.GONE);
        }
        locationListView.setVisibility(View.GONE);
        searchWarm.setVisibility(View.VISIBLE);
        hideMapLoading();
        // Must follow hideMapLoading, which shows the clear button; with empty text there is
        // nothing to clear, so it ends hidden.
        searchPlaceCancel.setVisibility(View.GONE);
    }

    //显示加载状态，正在搜索
    private void showMapLoading() {
        searchLoading.setVisibility(View.VISIBLE);
        // The rotate animation is loaded fresh on each search and given a linear interpolator so
        // it spins at a steady speed; the clear button is hidden while loading.
        Animation operatingAnim = AnimationUtils.loadAnimation(
                SearchPlaceActivity.this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        searchLoading.startAnimation(operatingAnim);
        searchPlaceCancel.setVisibility(View.GONE);
    }

    //隐藏加载状态，停止搜索
    private void hideMapLoading() {
        // Clearing the animation before hiding stops the spinner from running while the view is
        // invisible.
        searchLoading.clearAnimation();
        searchLoading.setVisibility(View.GONE);
        searchPlaceCancel.setVisibility(View.VISIBLE);
    }

    private void hideInput() {
        // Uses the edit box's window token to close the soft keyboard.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    private void showListView() {
        if (choiceLocationNoLocation != null) {
            choiceLocationNoLocation.setVisibility(View.GONE);
        }
        locationListView.setVisibility(View.VISIBLE);
        searchWarm.setVisibility(View.GONE);
        // The adapter is notified only after the list is visible, and the selection is reset so
        // new results start at the top.
        choiceLocationAdapter.notifyDataSetChanged();
        locationListView.setSelection(0);
    }

    /** 保存当前数据并finish */
    private void saveAndFinish(LocationInfor inFor){
        // Hands the chosen place to LocationAlloter along with the referType and referUrl read in
        // initDate, then sets the result code and closes the screen.
        LocationAlloter.alloc(this, referType, referUrl, inFor);
        setResult(FINISH_SEARCHPLACE);
        isClickItemResponsed = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called on both the back and the save path, turning off the exit animation.
        overridePendingTransition(0,0);
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getSearchPlacePage();
    }
}
