/*
 * Backs the mall home screen: it fetches the home page for the current shop id, then fetches
 * activity pages per tab, and publishes the results through live-data fields that the UI observes.
 * A home response is used three ways: it is parsed through the optional ITangram module into card
 * data at page index 0, its background image and color are extracted, and its style entries are
 * turned into an ordered tab list. Activity pages are requested by tab index and stored under that
 * same index in one shared map. Failures and empty results are reported as ErrorCode values tagged
 * with the page index they belong to.
 */
package com.garsabex.mall.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.ITangram;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.utils.BitmapUtils;
import com.raldavik.utils.ColorUtils;
import com.raldavik.utils.NetworkUtils;
import com.garsabex.mall.bean.MallBrickStyle;
import com.garsabex.mall.bean.MallCategoryResponse;
import com.garsabex.mall.bean.MallHomeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 商城首页ViewModel
 */
public class MallViewModel extends GeneralViewModel {

    /**
     * Sent as shopIds on every request, so it must be set through setShopId before getMallPage or
     * getActivityPage run, or the default 0 is sent.
     */
    private long mShopId;

    /**
     * Reads mallContentStyleV1 as brick position to brick style; a LinkedHashMap keeps the
     * server's brick order when the bricks are walked.
     */
    private TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, MallBrickStyle>>() {
    };
    /**
     * Reads one layout entry as item key to a string-to-string attribute map, such as a tab's
     * setId or channelTitle.
     */
    protected TypeReference typeLayoutValue = new TypeReference<HashMap<Integer, HashMap<String, String>>>() {
    };

    private static final String STYLE_MALL_HOME_ENTRANCE = "mallHomeEntrance";
    private static final String STYLE_MALL_CATEGORY_CHANNEL = "mallCategoryChannel";
    private static final String STYLE_MALL_BACKGROUND = "mallBackground";

    private GeneralLiveData<String> mHomeBackgroundLiveData = new GeneralLiveData<>();
    /**
     * Card data per page index: 0 is the home page and other keys are the tab indexes passed to
     * getActivityPage.
     */
    private GeneralLiveData<Map<Integer, JSONArray>> mHomeJsonArray = new GeneralLiveData<>();
    private GeneralLiveData<ErrorCode> mCodeLiveData = new GeneralLiveData<>();
    private GeneralLiveData<List<HashMap<String, String>>> mHomeTabLiveData = new GeneralLiveData<>();
    private GeneralLiveData<Integer> mCurrentPageIndex = new GeneralLiveData<>();
    private GeneralLiveData<Integer> mBgColorLiveData = new GeneralLiveData<>();
    private GeneralLiveData<Bitmap> mHeaderBitmapLiveData = new GeneralLiveData<>();
    private GeneralLiveData<Bitmap> mFollowBitmapLiveData = new GeneralLiveData<>();


    public MallViewModel(Application application) {
        super(application);
    }

    public void setShopId(long shopId){
        // The id is stored before the fetch because getMallPage reads it from this field.
        mShopId = shopId;
        getMallPage();
    }

    public void getMallPage() {
        String url = UrlProvider.getUrlPrefix() + "content/page.jsonp";
        RequestBuilder.obtain().get().setUrl(url)
                .addParam("pageCode", "lianhuaMallHomepage")
                .addParam("shopIds", mShopId)
                .into(this, "MallPage").buildByteArrayRequest().send();
    }

    @NetworkCallback(name = "MallPage", type = ResponseType.SUCCESS)
    private void getMallPageSuccess(byte[] res) {
        // A null or empty body counts as "loaded but no data", not as a service error.
        if (res != null && res.length > 0) {
            ITangram iTangram = ModuleManager.getModule(ITangram.class);
            // Without the ITangram module no card data or error is posted for page 0, but the
            // background and tabs are still parsed below.
            if(iTangram != null) {
                JSONArray array = iTangram.parse(res, MallHomeResponse.class);
                if (array != null) {
                    setHomeData(0, array);
                } else {
                    serviceError(0, mCodeLiveData);
                }
            }
            // Background parsing is best effort: a missing entry, a missing "0" item or bad JSON
            // throws, is swallowed, and leaves the background and color unset.
            try {
                String strRes = new String(res);
                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) JSONObject.parse(strRes);
                com.alibaba.fastjson.JSONObject urlObj = jsonObject.getJSONObject("entry").getJSONObject("mallHomeBackground");
                JSONObject backgroundObject = urlObj.getJSONObject("0");

                String urlString = backgroundObject.getString("mallHomebg");
                String bgColor = backgroundObject.getString("mallHomebgColor");

                mHomeBackgroundLiveData.setValue(urlString);

                try {
                    // An unparseable color falls back to the fixed default, either through
                    // parserColor or through the catch below.
                    int parseColor = ColorUtils.parserColor(bgColor,"#001B79");

                    mBgColorLiveData.setValue(parseColor);
                } catch (IllegalArgumentException e) {
                    mBgColorLiveData.setValue(Color.parseColor("#001B79"));
                }
            } catch (Exception e) {
            }
            // Runs whatever happened to the background, because it parses the same bytes on its
            // own.
            parseMallChannel(res);
        } else {
            emptyError(0, mCodeLiveData);
        }
    }

    public GeneralLiveData<Integer> getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    public void setCurrentPageIndex(int index) {
        mCurrentPageIndex.setValue(index);
    }


    private void setHomeData(int index, JSONArray data) {
        // Reuses the existing map so results for other page indexes are kept; setting it again
        // notifies observers even though the map object is the same.
        Map<Integer, JSONArray> value = mHomeJsonArray.getValue();
        if (value == null) {
            value = new HashMap<>();
        }
        value.put(index, data);
        mHomeJsonArray.setValue(value);
    }

    private void parseMallChannel(byte[] res) {
        try {
            MallHomeResponse response = JSON.parseObject(res, MallHomeResponse.class);
            if (response == null) {
                return;
            }
            Map<String, String> entry = response.getEntry();
            if (entry != null) {
                String mallContentStyleV1 = entry.get("mallContentStyleV1");
                // mallContentStyleV1 lists the bricks; each brick names a sibling entry
                // (getLayoutName) that holds its actual layout data.
                Map<Integer, MallBrickStyle> styleMap = (Map<Integer, MallBrickStyle>) JSON.parseObject(mallContentStyleV1, typeReference);
                if (styleMap != null) {
                    Map<Integer, HashMap<String, String>> tabMap = new HashMap<>();
                    for (Object key : styleMap.keySet()) {
                        MallBrickStyle brickStyle = styleMap.get(key);
                        if (brickStyle != null) {
                            if (STYLE_MALL_CATEGORY_CHANNEL.equals(brickStyle.getLayoutStyle())) {
                                // Category channel bricks add their items under their own integer
                                // keys, so a later brick with the same key replaces an earlier
                                // one.
                                Map<Integer, HashMap<String, String>> tabLayout = (Map<Integer, HashMap<String, String>>) JSON.parseObject(entry.get(brickStyle.getLayoutName()), typeLayoutValue);
                                if (tabLayout != null) {
                                    tabMap.putAll(tabLayout);
                                }
                            } else if (STYLE_MALL_HOME_ENTRANCE.equals(brickStyle.getLayoutStyle())) {
                                // Only item 0 of the home entrance brick is used, and it is stored
                                // under key -1 so it sorts before every category tab.
                                Map<Integer, HashMap<String, String>> tabLayout = (Map<Integer, HashMap<String, String>>) JSON.parseObject(entry.get(brickStyle.getLayoutName()), typeLayoutValue);
                                if (tabLayout != null && tabLayout.get(0) != null) {
                                    tabMap.put(-1, tabLayout.get(0));
                                }
                            }
                        }
                    }
                    // Key -1 is always filled, so the first tab in the list is always the home
                    // tab.
                    if (!tabMap.containsKey(-1)) {
                        //首页没有配置tab,使用默认的tab信息
                        HashMap<String, String> tab = new HashMap<>();
                        tab.put("imgUrl", "");
                        tab.put("channelTitle", "鲸选特卖");
                        tabMap.put(-1, tab);
                    }
                    List<HashMap<String, String>> tabList = new ArrayList<>();
                    // Keys are read in order from -1 to 19; keys outside that range are dropped
                    // and gaps close up, so entrance plus category keys 0 and 2 give the list
                    // [entrance, key 0, key 2] at indexes 0, 1, 2.
                    for (int i = -1; i < 20; i++) {
                        HashMap<String, String> tab = tabMap.get(i);
                        if (tab != null) {
                            tabList.add(tab);
                        }
                    }
                    mHomeTabLiveData.setValue(tabList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NetworkCallback(name = "MallPage", type = ResponseType.FAILED)
    private void getMallPageFailed(CommonError error) {
        // A failure while the device has a connection is reported as a service error, and
        // otherwise as a network error.
        if (NetworkUtils.isAvailable(getApplication())) {
            serviceError(0, mCodeLiveData);
        } else {
            networkError(0, mCodeLiveData);
        }
    }

    public void getActivityPage(int index) {
        List<HashMap<String, String>> categoryTags = mHomeTabLiveData.getValue();
        // The index is a position in the published tab list, not a tab map key; out-of-range calls
        // and calls made before the tabs arrive do nothing.
        if(categoryTags == null || index < 0 || index >= categoryTags.size()){
            return;
        }
        String setId = mHomeTabLiveData.getValue().get(index).get("setId");
        getActivityPage(index, setId);
    }

    /**
     * 根据setId拉取营销页面数据
     *
     * @param setId 营销活动ID
     */
    public void getActivityPage(int index, String setId) {
        // The current page is marked before the request goes out, so the UI switches at once and
        // does not wait for the response.
        mCurrentPageIndex.setValue(index);
        String url = UrlProvider.getUrlPrefix() + "market/api/specialprice/activityPage.jsonp";
        RequestBuilder.obtain().get()
                .setUrl(url)
                .addParam("setId", setId)
                .addParam("shopIds", mShopId)
                .addParam("withoutCategory",true)
                .into(this, "ActivityPage", index)
                .buildByteArrayRequest().send();
    }

    @NetworkCallback(name = "ActivityPage", type = ResponseType.SUCCESS)
    private void getActivityPageSuccess(byte[] res, int pos) {
        ITangram iTangram = ModuleManager.getModule(ITangram.class);
        if(iTangram != null) {
            JSONArray array = iTangram.parse(res, MallCategoryResponse.class);
            if (array != null) {
                setHomeData(pos, array);
            } else {
                // Unlike the home page, a parse result of null here is reported as empty data
                // rather than as a service error.
                emptyError(pos, mCodeLiveData);
            }
        }
    }

    @NetworkCallback(name = "ActivityPage", type = ResponseType.FAILED)
    private void getActivityPageFailed(CommonError error, int pos) {
        if (NetworkUtils.isAvailable(getApplication())) {
            serviceError(pos, mCodeLiveData);
        } else {
            networkError(pos, mCodeLiveData);
        }
    }


    //其中-9是用来表示服务器拉取成功,但是数据为空的特殊标示
    private void emptyError(int pos, GeneralLiveData<ErrorCode> liveData) {
        // Each error helper builds a fresh ConnectionCode and differs only in the code it sets;
        // pos tells observers which page failed.
        ConnectionCode connectionCode = new ConnectionCode();
        connectionCode.setCode(ConnectionCode.CODE_HOME_NO_DATA);
        ErrorCode errorCode = new ErrorCode(pos, connectionCode);
        liveData.setValue(errorCode);
    }

    private void serviceError(int pos, GeneralLiveData<ErrorCode> liveData) {
        ConnectionCode connectionCode = new ConnectionCode();
        connectionCode.setCode(ConnectionCode.CODE_SERVICE_ERROR);
        ErrorCode errorCode = new ErrorCode(pos, connectionCode);
        liveData.setValue(errorCode);
    }

    public GeneralLiveData<Map<Integer, JSONArray>> getHomeJsonArray() {
        return mHomeJsonArray;
    }

    public GeneralLiveData<ErrorCode> getCodeLiveData() {
        return mCodeLiveData;
    }

    private void networkError(int pos, GeneralLiveData<ErrorCode> liveData) {
        ConnectionCode connectionCode = new ConnectionCode();
        connectionCode.setCode(ConnectionCode.CODE_NETWORK_ERROR);
        ErrorCode errorCode = new ErrorCode(pos, connectionCode);
        liveData.setValue(errorCode);

    }

    public GeneralLiveData<List<HashMap<String, String>>> getHomeTabLiveData() {
        return mHomeTabLiveData;
    }

    public GeneralLiveData<Bitmap> getHeaderBitmapLiveData() {
        return mHeaderBitmapLiveData;
    }

    public GeneralLiveData<Bitmap> getFollowBitmapLiveData() {
        return mFollowBitmapLiveData;
    }

    public GeneralLiveData<Integer> getBgColorLiveData() {
        return mBgColorLiveData;
    }

    public GeneralLiveData<String> getHomeBackgroundLiveData() {
        return mHomeBackgroundLiveData;
    }

    /**
     * Splits a loaded background image into two horizontal pieces; with a height of 1000 the tab
     * part is (int)(0.277 * 1000) = 277, so the pieces are 723 and 277 pixels high.
     */
    public void setMallBackground(Bitmap result) {
        if (result == null) {
            return;
        }
        int imageHeight = result.getHeight();
        int tabHeight = (int) (0.277 * imageHeight);
        Bitmap[] bitmaps = BitmapUtils.cropInBitmaps(result, new int[]{imageHeight - tabHeight, tabHeight});
        // If the crop does not yield exactly two pieces, neither live data is updated.
        if (bitmaps.length == 2) {
            mFollowBitmapLiveData.setValue(bitmaps[0]);
            mHeaderBitmapLiveData.setValue(bitmaps[1]);
        }
    }

    /**
     * An inner (non-static) class, so each instance holds a reference to the view model that
     * created it; pos is 0 for the home page and the tab index for activity pages.
     */
    public class ErrorCode {
        int pos;
        ConnectionCode code;

        public ErrorCode(int pos, ConnectionCode code) {
            this.pos = pos;
            this.code = code;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public ConnectionCode getCode() {
            return code;
        }

        public void setCode(ConnectionCode code) {
            this.code = code;
        }
    }

}
