/*
 * Lets the user pick a landmark near a map point and hands the choice to LocationAlloter before
 * closing. The start point comes, in order of preference, from a location passed in through the
 * bridge, then from the home-page landmark, then from a device fix. Each point is sent to the
 * nearby-landmark query in loadNewLocationInfo, and getLocationUpdataList filters the reply into
 * the list. A city picker, filled first with defaults and then from the open-city request, moves
 * the map by city. titleString, locationCity and isCanSearch are shared by the title, the picker,
 * the search button and the location callbacks. onCreate must run initView, initBaidu, initDate
 * and initListener in that order, because each step uses fields created by the one before it.
 */
package com.raldavik.sjlh.app.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.ILocate;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.ChoiceLocationAdapter;
import com.raldavik.sjlh.app.main.model.AddLandmarkDate;
import com.raldavik.sjlh.app.main.model.CityInfor;
import com.raldavik.sjlh.app.main.model.LocationsData;
import com.raldavik.sjlh.app.main.model.OpenCityResponse;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.NetworkManager;
import com.raldavik.sjlh.app.main.module.connection.toolkit.SignatureTool;
import com.raldavik.sjlh.app.main.util.LocationAlloter;
import com.raldavik.sjlh.app.main.view.STitle;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.sjlh.common.model.LocationInfor;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.utils.NetworkUtils;
import com.raldavik.utils.SLog;
import com.raldavik.widget.pickerview.OptionsPickerView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SActionWatcher so that onTrigger receives the channels this page registers for:
 * FINISH_ADDRESS, "finish_map" and NETWORK_CHANNEL.
 */
public class MapActivity extends BaseFragmentActivity implements SActionManager.SActionWatcher {
    private SDialog noNetSDialog;
    //城市选择
    private OptionsPickerView pvOptions;
    private ArrayList<String> cityList;
    private OnlyLocationListenner onlyLocationListenner;
    /**
     * These message strings stay empty until initDate loads them from resources, so any toast or
     * text shown before that point is blank.
     */
    private String SUBMITFAIL = "";
    private String SERVICEERROR = "";
    private String NONETWORK = "";
    private String CITYISNOTSERVICE = "";
    private String NOSHOPS = "";
    private String CHOICECITY = "";
    private String SUBMITWITHOUTCITY = "";
    /**
     * Lets one list tap through at a time. A tap sets it false, and saveAndFinish, both
     * addLandmark callbacks and the search-edit tap set it back to true.
     */
    private boolean isClickItemResponsed = true;
    private LocationClient onlyLocClient;
    private NetworkManager networkManager;
    /**
     * The last coordinates sent to the landmark query. A repeat request for the same point is
     * skipped when the last one succeeded, and onTrigger retries with these values after a network
     * change. They start at 0, so no retry happens before a first query.
     */
    private double longitudeCache;
    private double latitudeCache;
    /**
     * False while a load is running. It decides the search button's background and whether tapping
     * the edit opens the search page.
     */
    private boolean isCanSearch = true;
    /**
     * Stays true until the first landmark reply or failure, so that the "switched to" toast in
     * isNotServiceCity does not appear during the first load.
     */
    private boolean isFirst = true;
    /**
     * The city reported by the current location source. It is matched against open-city names with
     * contains, so "上海市" matches a title of "上海".
     */
    private String locationCity = "";
    /**
     * The city shown in the title bar. "选择城市" is the placeholder for no city, and the search-edit
     * tap refuses to open search while it is shown.
     */
    private String titleString = "选择城市";
    /**
     * Set once the user picks from the picker. After that, getOpenCitySuccess no longer rewrites
     * the title from locationCity.
     */
    private boolean isUserSetCity;
    private static final String FINISH_ADDRESS = "finish_address";
    private static final String NETWORK_CHANNEL = "NetWorkChange";
    /**
     * 最后一次查询是否成功
     */
    private boolean isLastSuc;
    /**
     * Bridge key for the JSON start location. initDate reads it once and then deletes it.
     */
    private static final String SHARED_PREF_MAP_INFO = "native_store_maprefer";

    private STitle title;
    private TextView edit;
    private ImageView searchHere;
    private ListView locationListView;
    private LinearLayout mapWarm;
    private TextView mapWarmContent;
    private LinearLayout mapLoadingFather;
    private ImageView mapLoading;
    private MapView mMapView;
    private LocationClient mLocClient;
    private BaiduMap mBaiduMap;

    private View choicelocationEdit;
    private LocationListenner locationListenner;
    /**
     * Taken from the bridged location. REFER_HOME selects the FINISH_ADDRESS channel and the
     * broadcast in saveAndFinish; every other value uses "finish_map".
     */
    private int referType;
    private String referUrl;
    private LocationInfor mapInfo;
    /**
     * Set only by a drag on the map, so updateMapState queries only after the user has moved the
     * camera, and not after the animations from updateMap or changeCity.
     */
    private boolean isMapTouched;
    /**
     * Set when the location-failure dialog sends the user to system settings, so that onResume
     * locates again once.
     */
    private boolean isShowNoLocationDialog;
    private SDialog noLocationDialog;
    /**
     * Set after the first valid device fix. From then on, a late open-city reply can recompute the
     * title from locationCity.
     */
    private boolean isGetLocationCity;
    /**
     * The starting location. getLocationUpdataList moves the matching reply entry to the top of
     * the list as the current position.
     */
    private LocationInfor mInitialLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_map);
        this.initView();
        this.initBaidu();
        this.initDate();
        this.initListener();
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getMapPage();
    }

    private void initView() {
        title = (STitle) findViewById(R.id.choiceLocation_title);
        title.setBackImage(R.drawable.skin_cancel_gray);
        title.setBackImageSizedp(21,21);
        
        edit = (TextView) findViewById(R.id.choiceLocation_edit);
        searchHere = (ImageView) findViewById(R.id.choiceLocation_searchHere);

        locationListView = (ListView) findViewById(R.id.choiceLocation_locationListView);

        mapWarm = (LinearLayout) findViewById(R.id.map_warm);
        mapWarmContent = (TextView) findViewById(R.id.map_warm_content);
        mapLoadingFather = (LinearLayout) findViewById(R.id.map_loading_father);
        mapLoading = (ImageView) findViewById(R.id.map_loading);

        choicelocationEdit = findViewById(R.id.choicelocation_edit);
    }

    /**
     * Only swaps the background to show the state. The click itself is gated by isCanSearch in
     * ChoiceLocationOnClickListener.
     */
    private void setOKButtonClickable(){
        if(isCanSearch){
            choicelocationEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.choicelocation_edit_shape));
        }else{
            choicelocationEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.choicelocation_edit_shape_gray));
        }
    }

    /**
     * 显示文字提示
     *
     * @param contentString
     */
    private void showTextContent(String contentString) {
        locationListView.setVisibility(View.GONE);
        mapWarm.setVisibility(View.VISIBLE);
        mapWarmContent.setText(contentString);
        hideMapLoading();

        isLastSuc = false;
    }

    /**
     * 显示ListView
     */
    private void showListView() {
        locationListView.setVisibility(View.VISIBLE);
        mapWarm.setVisibility(View.GONE);
        choiceLocationAdapter.notifyDataSetChanged();
        locationListView.setSelection(0);
        hideMapLoading();

        isLastSuc = true;
    }

    /**
     * 显示加载动画
     */
    private void showMapLoading() {
        mapLoadingFather.setVisibility(View.VISIBLE);
        locationListView.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        mapLoading.startAnimation(animation);
        mapWarm.setVisibility(View.GONE);
        isCanSearch = false;
        setOKButtonClickable();
    }

    /**
     * 隐藏加载动画
     */
    private void hideMapLoading() {
        mapLoading.clearAnimation();
        mapLoadingFather.setVisibility(View.GONE);
        isCanSearch = true;
        setOKButtonClickable();

    }

    /**
     * One instance serves both searchHere and edit, and it tells them apart by comparing view
     * references.
     */
    class ChoiceLocationOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == searchHere) {
                // Starts a new device fix. The result arrives in LocationListenner.
                getLocation();
            } else if (v == edit) {
                isClickItemResponsed = true;
                if (TextUtils.isEmpty(titleString) || titleString.equals("选择城市")) {
                    Toast.makeText(MapActivity.this, SUBMITWITHOUTCITY, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (isCanSearch) {
                        // The watcher is registered before the search page starts, so a later
                        // trigger on that channel also finishes this page. onActivityResult checks
                        // only the result code, not request code 1.
                        if (referType == LocationAlloter.REFER_HOME) {
                            SActionManager.getInstance().registerActionWatch(MapActivity.this, FINISH_ADDRESS);
                        } else {
                            SActionManager.getInstance().registerActionWatch(MapActivity.this, "finish_map");
                        }
                        Intent intent = new Intent(MapActivity.this,
                                SearchPlaceActivity.class);
                        intent.putExtra("title", titleString);
                        intent.putExtra("referType", referType);
                        intent.putExtra("referrer", referUrl);
                        startActivityForResult(intent, 1);
                        //不使用页面切换动画
                        overridePendingTransition(0, 0);
                    }
                }
            }
        }
    }

    /**
     * 弹出城市选择框
     */
    private void showCitySelect() {
        for (int i = 0; i < cityList.size(); i++) {
            String city = cityList.get(i);

            if (!TextUtils.isEmpty(titleString) && !TextUtils.isEmpty(city) && city.contains(titleString)) {
                pvOptions.setSelectOptions(i);
                break;
            }
        }

        pvOptions.show();
    }

    /**
     * Holds the same cities in the same order as cityList, so a picker index and a CityInforList
     * index name the same city. changeCity reads coordinates from here.
     */
    private ArrayList<CityInfor> CityInforList;

    /**
     * 默认的已上架城市
     */
    private void addCity(){
        cityList.add("北京市");
        cityList.add("上海市");
        cityList.add("广州市");
        cityList.add("深圳市");
        cityList.add("杭州市");

        CityInfor info0 = new CityInfor();
        info0.setName("北京市");
        info0.setCenter(getResources().getString(R.string.beijing_center));

        CityInfor info1 = new CityInfor();
        info1.setName("上海市");
        info1.setCenter(getResources().getString(R.string.shanghai_center));

        CityInfor info2 = new CityInfor();
        info2.setName("广州市");
        info2.setCenter(getResources().getString(R.string.guangzhou_center));

        CityInfor info3 = new CityInfor();
        info3.setName("深圳市");
        info3.setCenter(getResources().getString(R.string.shenzhen_center));

        CityInfor info4 = new CityInfor();
        info4.setName("杭州市");
        info4.setCenter(getResources().getString(R.string.hangzhou_center));

        CityInforList.add(info0);
        CityInforList.add(info1);
        CityInforList.add(info2);
        CityInforList.add(info3);
        CityInforList.add(info4);

    }

    private void initDate() {

        // referrer is read from the routed URI. It stays null when the page was not opened through
        // a route, and is passed on to the search page and to LocationAlloter.
        Uri uri = Router.getUri(this);
        if (uri != null) {
            referUrl = uri.getQueryParameter("referrer");
        }

        SUBMITFAIL = getResources().getString(R.string.submit_fail);
        SERVICEERROR = getResources().getString(R.string.service_error);
        NONETWORK = getResources().getString(R.string.no_network);
        CITYISNOTSERVICE = getResources().getString(R.string.city_is_not_service);
        NOSHOPS = getResources().getString(R.string.no_shops);
        CHOICECITY = getResources().getString(R.string.choice_city);
        SUBMITWITHOUTCITY = getResources().getString(R.string.submit_without_city);

        title.setTitleMaxLength(12);
        title.setTitle(titleString);

        locationInfors = new ArrayList<>();
        choiceLocationOnClickListener = new ChoiceLocationOnClickListener();
        choiceLocationAdapter = new ChoiceLocationAdapter(MapActivity.this, locationInfors);
        locationListView.setAdapter(choiceLocationAdapter);

        //城市选择器
        pvOptions = new OptionsPickerView(this);
        cityList = new ArrayList<>();
        CityInforList = new ArrayList<>();

        addCity();

        pvOptions.setPicker(cityList);
        pvOptions.setTitle("选择城市");
        pvOptions.setCyclic(false);
        pvOptions.setCancelable(true);
        //初始选中上海
        pvOptions.setSelectOptions(1);
        // When there is no network at start, a dialog is built whose buttons all finish the page.
        // LocationListenner checks whether it is showing so that it does not stack the
        // location-failure UI on top.
        if (!NetworkUtils.isAvailable(MapActivity.this)) {
            noNetSDialog = new SDialog(MapActivity.this, SDialog.DIALOG_CONTENT);
            noNetSDialog.setTitle("温馨提示");
            noNetSDialog.setDialogContent("您的网络未开启");
            noNetSDialog.setDialogListener(new SDialog.DialogListener() {
                @Override
                public void whichClick(int position) {
                    finish();
                }
            });
        }

        // An asynchronous request. If it succeeds, its list replaces the defaults from addCity.
        getOpenCity();

        //获取桥接的json数据
        BridgeProvider bridge = BridgeProvider.instance(this);
        if (!isFinishing()) {

            String mapInfoString = bridge.get(SHARED_PREF_MAP_INFO);

            // Any exception here, including a failed parse or a null parse result, falls back to
            // the home-page landmark.
            if (!TextUtils.isEmpty(mapInfoString)) {
                try {
                    mapInfo = JSON.parseObject(mapInfoString, LocationInfor.class);
                    mInitialLocation = mapInfo;

                    referType = mapInfo.getReferType();
                    // REFER_HOME starts from the home-page landmark. Other types start from the
                    // passed location when both coordinates are positive, and otherwise from the
                    // home-page landmark.
                    if (referType == LocationAlloter.REFER_HOME) {
                        getHomePageLocation();
                    } else {
                        locationCity = mapInfo.getCity();
                        // Sets origin 1, the same value getLocationUpdataList gives to reply
                        // entries that arrive with origin 0.
                        mapInfo.setOrigin(1);
                        setTitleCity();

                        double lng = mapInfo.getLng();
                        double lat = mapInfo.getLat();

                        // Zero, negative or missing coordinates count as absent. For example, lng
                        // 0 and lat 0 fall back to the home-page landmark.
                        if (lng > 0 && lat > 0) {
                            Log.d("xex", "initDate: " + String.valueOf(lng) + "  " + String.valueOf(lat));
                            updateMap(lng, lat);
                            loadNewLocationInfo(true, lng, lat);
                        } else {
                            getHomePageLocation();
                        }

                    }

                } catch (Exception e) {
                    SLog.w("nyb", "地图页进入时，获取桥接数据失败");
                    getHomePageLocation();
                }


            } else {
                getHomePageLocation();
            }
        }
        // Runs even when the page is finishing, so the next entry to this page does not read this
        // payload again.
        bridge.delete(SHARED_PREF_MAP_INFO);
    }

    /**
     * The map has zoom controls and rotate and overlook gestures turned off. Both location clients
     * share one option set in bd09ll coordinates. mLocClient repeats every 5000 ms until it is
     * stopped, and onlyLocClient stops itself after its first callback.
     */
    private void initBaidu() {
        mMapView = new MapView(this, new BaiduMapOptions().zoomControlsEnabled(false).rotateGesturesEnabled(false).overlookingGesturesEnabled(false));
        mBaiduMap = mMapView.getMap();

        locationListenner = new LocationListenner();

        RelativeLayout map_father = (RelativeLayout) findViewById(R.id.choiceLocation_map);
        map_father.addView(mMapView);

        mBaiduMap.setMyLocationEnabled(true);

        // 持续定位的客户端
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(locationListenner);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        option.setProdName("garsabex");
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
        //只获取一次地理位置
        onlyLocationListenner = new OnlyLocationListenner();
        onlyLocClient = new LocationClient(this);
        onlyLocClient.registerLocationListener(onlyLocationListenner);
        onlyLocClient.setLocOption(option);

    }

    /**
     * Tapping the title text and tapping its arrow both open the city picker; back closes the
     * page.
     */
    private void initListener() {
        initBaiduListener();

        title.setTitleRightImageView(getResources().getDrawable(R.drawable.title_bar_arrow_down_black), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCitySelect();
            }
        });

        title.setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCitySelect();
            }
        });
        title.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        edit.setOnClickListener(choiceLocationOnClickListener);
        searchHere.setOnClickListener(choiceLocationOnClickListener);

        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The bounds check protects against a picker index left over from a longer list.
                // The city changes only when the current title does not already contain the
                // choice: picking "上海市" while the title is "上海市" does nothing, and an empty title
                // blocks the change.
                if(options1 < cityList.size() ){
                    isUserSetCity = true;
                    if(!TextUtils.isEmpty(titleString) && !titleString.contains(cityList.get(options1))){
                        titleString = cityList.get(options1);
                        setTitle(titleString);
                        // Moves the map to the city centre and queries landmarks there.
                        changeCity(titleString);
                    }
                }
            }
        });

        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                LocationInfor infor = locationInfors.get(position);
                // Drops further taps until saveAndFinish resets the guard. The picked item takes
                // the title city before it is saved.
                if(isClickItemResponsed){
                    isClickItemResponsed = false;
                    double lng = infor.getLng();
                    double lat = infor.getLat();
                    String name = infor.getName();
                    String address = infor.getAddress();
                    long landmarkId = infor.getLandmarkId();
                    infor.setCity(titleString);
                    saveAndFinish(infor);
                }
            }
        });

    }

    private ChoiceLocationAdapter choiceLocationAdapter;
    private ArrayList<LocationInfor> locationInfors;

    private ChoiceLocationOnClickListener choiceLocationOnClickListener;

    /**
     * The search page's finish result is checked by result code alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search page's finish result closes this page too.
        if (resultCode == SearchPlaceActivity.FINISH_SEARCHPLACE) {
            finish();
        }

    }

    /*
     * 提交用户选择的位置
     */
    private void addLandmark(final LocationInfor infor, double lng, double lat, String address, String name){

        String url = UrlProvider.getFullUrl("api/rest/addLandmark.do");

        StringBuffer sb = new StringBuffer();
        sb.append("lng="+lng);
        sb.append("&lat="+lat);
        sb.append("&address="+URLEncoder.encode(address));
        sb.append("&name="+URLEncoder.encode(name));
        sb.append("&ak="+URLEncoder.encode(SignatureTool.getInstance().getPublicKey(MapActivity.this)));

        RequestBuilder.obtain()
            .postJson()
            .setUrl(url)
            .addParam("lng", lng)
            .addParam("lat", lat)
            .addParam("address", URLEncoder.encode(address))
            .addParam("name", URLEncoder.encode(name))
            .addParam("ak", URLEncoder.encode(SignatureTool.getInstance().getPublicKey(MapActivity.this)))
            .addParam("sn", URLEncoder.encode(SignatureTool.getInstance().getParamSN(this, sb.toString())))
            .addParam("t", 5)
            .into(MapActivity.this, "addLandmark", infor)
            .buildJsonRequest(AddLandmarkDate.class)
            .send();

    }

    /**
     * On a true status, the returned parent ID becomes the landmark ID and the location is saved.
     * Otherwise the server message is shown. Either way, taps are accepted again.
     */
    @NetworkCallback(name = "addLandmark", type = ResponseType.SUCCESS)
    public void addLandmarkSuccess(AddLandmarkDate response, LocationInfor infor){
        if(response.isStatus()){
            long parentId = response.getData().getParentID();
            infor.setLandmarkId(parentId);
            saveAndFinish(infor);
        }else {
            Toast.makeText(MapActivity.this,response.getMessage(), Toast.LENGTH_SHORT).show();
        }

        isClickItemResponsed = true;
    }

    @NetworkCallback(name = "addLandmark", type = ResponseType.FAILED)
    public void addLandmarkFailed(CommonError error, LocationInfor infor){
        Toast.makeText(MapActivity.this ,error.getMessage(),Toast.LENGTH_SHORT).show();
        isClickItemResponsed = true;
    }


    /**
     * LocationAlloter.alloc hands the location to whatever referType and referUrl select. For
     * REFER_HOME, FINISH_ADDRESS is also triggered so that other pages watching it close. This
     * page finishes in every case.
     */
    private void saveAndFinish(LocationInfor location){

        LocationAlloter.alloc(MapActivity.this, referType, referUrl, location);

        isClickItemResponsed = true;
        // REFER_HOME also broadcasts the finish channel so other pages watching it close too.
        if(referType == LocationAlloter.REFER_HOME) {
            SActionManager.getInstance().triggerAction(FINISH_ADDRESS, null);
        }
        finish();
    }

    /*
     * 通过经纬度获取新界面显示的位置
     *
     */
    private void loadNewLocationInfo(boolean isPrivate, double longitude, double latitude) {
        mLocClient.stop();
        // Exact double comparison. Returning to the very same point after a successful load
        // redisplays the current list without a request.
        if(longitude == longitudeCache
            && latitude == latitudeCache
            && isLastSuc){
            showListView();
            return;
        }
        isLastSuc = false;

        showMapLoading();

        longitudeCache = longitude;
        latitudeCache = latitude;


        String url =  UrlProvider.getLandmarkUrl()+"?count=20&lat="+latitude+"&lng="+longitude;
        RequestBuilder.obtain()
                .setUrl(url)
                .into(MapActivity.this, "loadNewLocationInfo", isPrivate)
                .buildJsonRequest(LocationsData.class)
                .send();
    }

    /**
     * The spinner stops before the list is built. isFirst is cleared only afterwards, so a city
     * switch during the first build shows no toast.
     */
    @NetworkCallback(name = "loadNewLocationInfo", type = ResponseType.SUCCESS)
    public void loadNewLocationInfoSuccess(LocationsData response, boolean isPrivate){

        hideMapLoading();

        if (isPrivate) {
            List<LocationInfor> locationInfors = response.getEntry();
        }
        getLocationUpdataList(response.getEntry());
        isFirst = false;
    }

    /**
     * With a network, a failure shows the service-error text. Without one, it shows the no-network
     * text and registers NETWORK_CHANNEL, so onTrigger retries with the cached coordinates.
     */
    @NetworkCallback(name = "loadNewLocationInfo", type = ResponseType.FAILED)
    public void loadNewLocationInfoError(CommonError error, boolean isPrivate){
        hideMapLoading();
        if (NetworkUtils.isAvailable(MapActivity.this)) {
            showTextContent(SERVICEERROR);
        } else {
            showTextContent(NONETWORK);
            SActionManager.getInstance().registerActionWatch(this, NETWORK_CHANNEL);
        }

        isFirst = false;
    }


    /**
     * Asks for the open cities of the current organize ID. The reply is handled by
     * getOpenCitySuccess.
     */
    private void getOpenCity(){
        //获取已上架的城市
        String url = UrlProvider.getUrlPrefix() + "shop/city/getOpenCity?organizeId=" + Constants.getOidParam();
        RequestBuilder.obtain()
                .setUrl(url)
                .into(MapActivity.this, "getOpenCity")
                .buildJsonRequest(OpenCityResponse.class)
                .send();
    }

    @NetworkCallback(name = "getOpenCity", type = ResponseType.SUCCESS)
    public void getOpenCitySuccess(OpenCityResponse response){
            // The defaults are replaced only on a true status with a non-empty entry list. Entries
            // with blank names are skipped in both lists, so the indices stay aligned. If every
            // name is blank, both lists end up empty.
            if( response.isStatus()
                    && response.getEntry()!= null
                    && response.getEntry().size() > 0){
                cityList.clear();
                CityInforList.clear();
                for(CityInfor infor : response.getEntry()){
                    if(TextUtils.isEmpty(infor.getName())){
                        continue;
                    }
                    cityList.add(infor.getName());
                    CityInforList.add(infor);
                }
                pvOptions.setPicker(cityList);

                // The title is recomputed only after a device fix and only while the user has not
                // picked a city.
                if (locationCity != null && isGetLocationCity && !isUserSetCity){
                    setTitleCity();
                }
            }
    }

    @NetworkCallback(name = "getOpenCity", type = ResponseType.FAILED)
    public void getOpenCityFailed(CommonError error){
        SLog.w(MapActivity.class.getName(), "getOpenCity_onError");
    }


    /**
     * Every title change goes through this method, so titleString and the title view stay in step.
     */
    private void setTitle(String title) {
        titleString = title;
        this.title.setTitle(titleString);
    }


    /**
     * 返回组装完成的List
     *
     * @param entrys
     */
    private void getLocationUpdataList(List<LocationInfor> entrys) {

        locationInfors.clear();
        if (entrys != null &&  entrys.size() != 0) {
            if(isNotServiceCity(titleString, entrys.get(0).getCity())){
                setTitle("选择城市");
                showTextContent(CITYISNOTSERVICE);
                return;
            }

            LocationInfor locationInfor;
            int firstPosition = 0;
            boolean isContainFirst = false;
            for (int i = 0; i < entrys.size(); i++) {
                locationInfor = entrys.get(i);
                String name = locationInfor.getName();
                String address = locationInfor.getAddress();
                double lng = locationInfor.getLng();
                double lat = locationInfor.getLat();
                long landmarkID = locationInfor.getLandmarkId();
                //来自后台数据的改为新地标
                if(locationInfor.getOrigin() ==  0){
                    locationInfor.setOrigin(1);
                }
                // Entries without a name or address, or with a coordinate that is not positive,
                // are dropped.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address) || !(lng > 0) || !(lat > 0)){
                    continue;
                }
                // A match needs the starting location's ID to equal the decimal form of the
                // landmark ID and both coordinates to be exactly equal. If several entries match,
                // the last one sets firstPosition.
                if (mInitialLocation != null && !TextUtils.isEmpty(mInitialLocation.getId())
                        && mInitialLocation.getLng() == lng && mInitialLocation.getLat() == lat
                        && mInitialLocation.getId().equals(String.valueOf(landmarkID))){
                    isContainFirst = true;
                    firstPosition = i;
                }

                // New entries are compared only with the first kept entry. An entry is dropped
                // when it shares either the name or the address with it. For example, with "A /
                // road 1" kept, a later "A / road 2" is dropped. Later entries are not compared
                // with each other.
                if(locationInfors.size() < 1){
                    locationInfors.add(entrys.get(i));
                }else{
                    if(!(locationInfors.get(0).getName().equals(locationInfor.getName())) && !(locationInfors.get(0).getAddress().equals(locationInfor.getAddress()))){
                        locationInfors.add(entrys.get(i));
                    }
                }
            }

            if (isContainFirst){
                // firstPosition 是原始数据中的位置，需换算成筛选后列表中的位置
                int index = locationInfors.indexOf(entrys.get(firstPosition));
                if (index >= 0) {
                    // The matched entry moves to position 0, is labelled "当前位置" and takes the
                    // starting location's address. Its index is -1 when filtering removed it, and
                    // then the order stays as it is.
                    LocationInfor removeInfor = locationInfors.remove(index);
                    removeInfor.setTypeViewName("当前位置");
                    removeInfor.setAddress(mInitialLocation.getAddress());
                    locationInfors.add(0, removeInfor);
                }
            }
        }

        //动画反馈
        showListView();

        // showListView has already run, so these branches overwrite it. A null reply gives the
        // service error. An empty reply, or one with nothing left after filtering, gives the
        // no-shops text. Either way isLastSuc ends false.
        if (entrys == null) {
            showTextContent(SERVICEERROR);
        } else if (entrys.size() == 0 || locationInfors.size() == 0) {
            showTextContent(NOSHOPS);
        }
    }

    /**
     * Returns true when the reply city is empty. If that city contains the current title, for
     * example "上海市" containing "上海", the title stays. Otherwise the reply city is stored in the
     * locationCity field and setTitleCity decides: on a match it reports a served city, with a
     * toast after the first load.
     */
    private boolean isNotServiceCity(String currentCity, String locationCity) {
        if (TextUtils.isEmpty(locationCity)) {
            return true;
        }

        if (locationCity.contains(currentCity)) {//包含，则是地方站点城市，用该地方站点名称
            return false;
        }

        this.locationCity = locationCity;

        boolean isServiceCity = setTitleCity();
        if(isServiceCity){
            if(!isFirst) {
                Toast.makeText(MapActivity.this, "已切换至:" + titleString, Toast.LENGTH_SHORT).show();
            }
            return false;
        }else {
            return true;
        }
    }

    /**
     * The current title is kept when locationCity contains it. Otherwise the first city in
     * cityList that locationCity contains becomes the title. When the loop runs past every city,
     * index equals the list size: for example, with [北京市, 上海市] and "深圳市", index becomes 2 and the
     * placeholder and the not-served text are shown. An empty cityList leaves index 0 and returns
     * true without changing anything.
     */
    private boolean setTitleCity() {
        if (!TextUtils.isEmpty(locationCity) && !TextUtils.isEmpty(titleString) && locationCity.contains(titleString)) {
            setTitle(titleString);
            return true;
        }
        int index = 0;
        for (String city : cityList) {
            if (!TextUtils.isEmpty(locationCity) && locationCity.contains(city)) {
                setTitle(city);
                break;
            }
            index++;
        }
        if (index != 0 && index == cityList.size()) {
            setTitle("选择城市");
            showTextContent(CITYISNOTSERVICE);
            return false;
        } else {
            return true;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        //如果是从系统设置返回，重新定位
        if(isShowNoLocationDialog){
            isShowNoLocationDialog = false;
            getLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView. onPause (),实现地图生命周期管理
        mMapView.onPause();

    }


    @Override
    protected void onDestroy() {
        SActionManager.getInstance().unregisterActionWatch(this);
        mLocClient.unRegisterLocationListener(locationListenner);
        onlyLocClient.unRegisterLocationListener(onlyLocationListenner);

        mLocClient.stop();
        onlyLocClient.stop();

        mBaiduMap.setMyLocationEnabled(false);
        // 在activity执行onDestroy时执行mMapView. onDestroy(),实现地图生命周期管理
        mMapView.onDestroy();

        mBaiduMap = null;
        mMapView = null;
        mLocClient = null;

        onlyLocClient = null;
        networkManager = null;
        super.onDestroy();
    }

    /**
     * Used only on the home-landmark path. It shows the device position as the location marker and
     * stores the coordinates in preferences, without moving the camera or querying. It stops its
     * client after the first callback.
     */
    public class OnlyLocationListenner implements BDLocationListener {
        //每当地理位置改变后，该回调会被调用
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)
                    .latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            onlyLocClient.stop();

            PreferenceProvider.instance(MapActivity.this).setBaiduLocation(bdLocation.getLongitude() + "", bdLocation.getLatitude() + "");
        }

    }

    /**
     * Each finished camera change goes to updateMapState. A drag sets isMapTouched and stops the
     * continuous client, so a periodic fix cannot snap the camera back while the user is dragging.
     */
    private void initBaiduListener() {
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                updateMapState(mapStatus);
            }

        });
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_MOVE) {
                    isMapTouched = true;
                    mLocClient.stop();
                }
            }
        });
    }

    /**
     * Queries only when the change followed a drag and both coordinates are positive. The flag is
     * cleared only when a query is actually sent.
     */
    private void updateMapState(MapStatus status) {
        LatLng ll = status.target;
        if (ll != null && isMapTouched) {
            double longitude = ll.longitude;
            double latitude = ll.latitude;
            if (longitude > 0 && latitude > 0) {
                loadNewLocationInfo(false, ll.longitude, ll.latitude);
                isMapTouched = false;
            }
        }
    }

    /**
     * 当前定位
     */
    private void getLocation() {
        if (mLocClient == null) {
            return;
        }
        mLocClient.start();
        if (networkManager != null) {
            networkManager.cancel();
        }
        isCanSearch = false;
        setOKButtonClickable();

        isMapTouched = false;
        showMapLoading();
    }


    /**
     * 首页位置
     */
    private void getHomePageLocation() {
        BridgeProvider provider = BridgeProvider.instance(this);
        String landmarkJson = ModuleManager.getModule(ILocate.class).getLandmarkStr();
        Landmark landmark = getLandMarkInfo(landmarkJson);
        if (landmark != null) {
            String lat = landmark.getLat();
            String lng = landmark.getLng();

            double latitude = 0;
            double longitude = 0;
            if (!TextUtils.isEmpty(lat)) {
                latitude = Double.parseDouble(lat);
            }
            if (!TextUtils.isEmpty(lng)) {
                longitude = Double.parseDouble(lng);
            }

            if (latitude > 0 && longitude > 0) {
                updateMap(longitude, latitude);
                mapInfo = new LocationInfor();
                mapInfo.set(landmark);
                mapInfo.setOrigin(1);
                mInitialLocation = mapInfo;
                locationCity = mapInfo.getCity();
                boolean isServiceCity = setTitleCity();
                loadNewLocationInfo(true, longitude, latitude);
                //首页定位，不用弹窗
                onlyLocClient.start();
            } else {
                getLocation();
                SLog.d("nyb", "首页地理信息异常，改为定位物理地址");
            }

        } else {
            getLocation();
            SLog.d("nyb", "首页地理信息异常，改为定位物理地址");
        }
    }

    /**
     * Any parse exception gives null, which makes getHomePageLocation fall back to a device fix.
     */
    private Landmark getLandMarkInfo(String landmarkJson) {
        Landmark landmark;
        try {
            landmark = JSON.parseObject(landmarkJson, Landmark.class);
        } catch (Exception e) {
            e.printStackTrace();
            landmark = null;
        }
        return landmark;
    }

    /**
     * Animates to the point at zoom 17. LatLng takes latitude first. Nothing happens once the map
     * has been released.
     */
    private void updateMap(double longitude, double latitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(17.0f);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        if (mBaiduMap != null) {
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        }
    }

    /**
     * 地图往指定城市移动
     * @param city 城市名称
     */
    private void changeCity(String city){
        for(CityInfor cityInfor : CityInforList){
            if(cityInfor != null && cityInfor.getName().contains(city)){

                double longitude = cityInfor.getLng();
                double latitude = cityInfor.getLat();

                LatLng latLng = new LatLng(latitude, longitude);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(13.0f);
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
                mBaiduMap.animateMapStatus(mapStatusUpdate);
                loadNewLocationInfo(false, longitude, latitude);
                break;
            }
        }
    }



    /**
     * 定位监听器
     *
     *
     */
    public class LocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            isCanSearch = true;
            setOKButtonClickable();
            if (bdLocation == null || mMapView == null) {
                hideMapLoading();
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)
                    .latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            double longitude = bdLocation.getLongitude();
            double latitude = bdLocation.getLatitude();
            updateMap(longitude, latitude);
            // Coordinates equal to Double.MIN_VALUE mean there is no usable fix. A valid fix
            // queries landmarks when both values are positive, then stops the client, so each
            // getLocation call accepts one fix.
            if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
                isShowNoLocationDialog = false;
                isGetLocationCity = true;
                if (longitude > 0 && latitude > 0) {
                    loadNewLocationInfo(false, longitude, latitude);
                }

                mLocClient.stop();
                PreferenceProvider.instance(MapActivity.this).setBaiduLocation(bdLocation.getLongitude() + "", bdLocation.getLatitude() + "");
            } else {
                SLog.d("nyb", "updateLocation error, 4.9E-324");
                // While the no-network dialog is showing, the page is left as it is.
                if (noNetSDialog != null && noNetSDialog.isShowing()) {
                    return;
                }
                mLocClient.stop();
                setTitle("选择城市");
                showTextContent(CHOICECITY);

                // Only one location-failure dialog is built at a time.
                if (noLocationDialog != null && noLocationDialog.isShowing()) {
                    return;
                }
                noLocationDialog = new SDialog(MapActivity.this, SDialog.DIALOG_LOCATE_ERROR);
                noLocationDialog.setDialogListener(new SDialog.DialogListener() {
                    @Override
                    public void whichClick(int which) {
                        // OK opens the system location settings. The flag makes onResume
                        // locate again once on return.
                        if (which == SDialog.OK) {
                            isShowNoLocationDialog = true;
                            NewPageGenerator.startSystemLocation(MapActivity.this);
                        }
                    }
                });
            }
        }

    }


    /**
     * 重写返回键关闭 city picker
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if (pvOptions != null && pvOptions.isShowing()) {
                pvOptions.dismiss();
                return false;
            }else {
                return super.onKeyDown(keyCode, event);
            }

        }else {
            return super.onKeyDown(keyCode, event);
        }


    }

    @Override
    public void onTrigger(String channel, SActionMessage msg) {
        if (FINISH_ADDRESS.equals(channel)) {
            finish();
        } else if (NETWORK_CHANNEL.equals(channel)) {
            if(longitudeCache > 0 && latitudeCache > 0 && !isFinishing()){
                loadNewLocationInfo(false, longitudeCache,latitudeCache);
            }
        } else if ("finish_map".equals(channel)) {
            finish();
        }
    }
}
