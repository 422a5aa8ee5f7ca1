/*
 * Director is a process-wide coordinator. It holds the device location and the selected landmark,
 * sends the app's network requests for home, category, shop, order, check-in, message-centre and
 * welcome-ad data, and hands each result to registered UI callbacks on the main thread. Home,
 * category and order results that arrive while no matching callback is registered are stored as
 * runnables in pending lists and replayed when a callback registers. URL building and request
 * dispatch for the category, shop and promotion tasks run on a shared "business" HandlerThread.
 * Responses come back through methods annotated with @NetworkCallback, matched by name. Location
 * fixes from the Baidu LocationClient flow through updateLocation, which answers a waiting
 * WebView's JavaScript callback and falls back to the stored landmark record when the fix is
 * invalid.
 */
package com.raldavik.sjlh.app.main.module.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.TraceBuilder;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.TotopBtnController;
import com.raldavik.sjlh.app.main.model.Category;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.NewMessage;
import com.raldavik.sjlh.app.main.model.NoServiceResponse;
import com.raldavik.sjlh.app.main.model.OrderResponse;
import com.raldavik.sjlh.app.main.model.Promotion;
import com.raldavik.sjlh.app.main.model.WelcomeAds;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.MainNetworkUtil;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.ResponseListener;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeMore;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeNotify;
import com.raldavik.sjlh.app.main.module.connection.parser.RecommendBean;
import com.raldavik.sjlh.app.main.module.glue.WebActionManager;
import com.raldavik.sjlh.app.main.util.Utils;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.controller.ReminderViewController;
import com.raldavik.sjlh.common.model.CheckInInfo;
import com.raldavik.sjlh.common.model.CheckInStatus;
import com.raldavik.sjlh.common.model.CheckLuckGame;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.sjlh.common.model.ShopList;
import com.raldavik.sjlh.common.utils.DateTimeConvertUtil;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.location.Location;
import com.raldavik.utils.SLog;
import com.tencent.smtt.sdk.WebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * Implements both watcher interfaces. watch(key) reacts to area data published by web pages, and
 * onTrigger handles the "clear_cache" and "login_status_changed" actions registered in the
 * constructor.
 */
public class Director implements WebActionManager.WebActionWatcher, SActionManager.SActionWatcher {

    /**
     * Delay in milliseconds that onHomeResume waits on the worker thread before a forced refresh
     * reload.
     */
    private static final int WAIT_TIME = 1000;
    private static Director mInstance;

    /**
     * Lazy singleton keyed to the application context, so no Activity is retained. Only the first
     * caller's context is used; later calls ignore their argument.
     */
    public static Director getInstance(Context context) {
        if (mInstance == null)
            mInstance = new Director(context.getApplicationContext());
        return mInstance;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    /**
     * Persists the city name to preferences as well as keeping it in memory, so the constructor
     * can restore it on the next launch.
     */
    public void setCityName(String city) {
        mCityName = city;
        mPreference.setHomeCityName(city);
        updateStatistic();
    }

    // 定位
    private Location mLocation;
    /**
     * Created lazily by startLocation(boolean) and reused afterwards; null until the first
     * location request.
     */
    private LocationClient mLocationClient;
    private DirectorLocationListener mLocationListener;
    /**
     * Holds a single pending JavaScript location request. Guarded by Director.class, and cleared
     * after each fix or failure, so a callback is answered at most once and a newer request
     * replaces an older one.
     */
    private WebView bridgeWebView;
    private String locationCallback = "";

    // director
    private Context mContext;
    private Huskies mHuskies;
    private SActionManager mActionManager;
    /**
     * Version name read from preferences at construction time.
     */
    private String mLaunchingName;
    private PreferenceProvider mPreference;
    protected SharedPreferences.Editor mJsEditor;
    private BridgeProvider mBridgeProvider;
    private TotopBtnController mTotopBtnController;

    public String getLaunchingName() {
        return mLaunchingName;
    }

    /**
     * Each of these three holders is set by the constructor of its task to the most recently
     * created instance, and clear() drops them.
     */
    private CheckSpecialPrice mSpecialPrice = null;
    private CategoryInitTask mCategoryTaskHolder = null;
    private CategoryLoadMoreTask mCategoryMoreTaskHolder = null;
    /**
     * Shared background thread for building and sending category, shop and promotion requests, and
     * for the delayed refresh in onHomeResume.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("business");
    static {
        // Must run before sWorker is initialised below. Static initialisers execute in textual
        // order, and HandlerThread.getLooper() returns null for a thread that has not been
        // started.
        sWorkerThread.start();
    }
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    // Home
    private ShopList mShopList;
    private ShopList mMallShopList;
    /**
     * Stored home position. Callers pass positions one higher, so a request for homeIndex 1
     * matches when mHomeIndex is 0 (see startLoader and bindFocusShow).
     */
    private int mHomeIndex;
    /**
     * Last error code given to setHomeErrorCode; negative values are also forwarded to the
     * category screens.
     */
    private int mHomeErrorCode;
    private HomeCallbacks mHomeCallback;
    /**
     * Home updates queued while mHomeCallback is null. Guarded by mLock and replayed in insertion
     * order by setHomeCallback.
     */
    private List<Runnable> mHomePaddingRunnable;
    /**
     * Last focus cell shown, restored from the "home_focus" bridge entry so an unchanged focus
     * show is not shown again after a restart.
     */
    private FocusShow.FocusCell mFocusCell;
    /**
     * Whether a focus show has already been handled in this session; reset by the "clear_cache"
     * action.
     */
    private boolean mShowFocus;
    private Object mLock;
    /**
     * The single Landmark instance. It is never reassigned, only updated in place through set(),
     * so a reference returned by getLandmark sees later changes.
     */
    private Landmark mLandmark = new Landmark();
    private HomeBean mAutoLocateHome;

    public boolean isDismissCouponToast() {
        return dismissCouponNotify;
    }

    public void setDismissCouponToast(boolean dismiss) {
        dismissCouponNotify = dismiss;
    }

    public boolean isLocateAvailable() {
        // True when a usable GPS fix exists and no usable landmark is selected, meaning loading
        // should be driven by location rather than by landmark.
        return mLocation != null && mLocation.isAvailable() && (mLandmark == null || !mLandmark.isAvailable());
    }

    public String getLandmarkId() {
        return mLandmark != null ? mLandmark.getLandmarkId() : "";
    }


    /**
     * 获取当前地标内的所有商家 id
     */
    public String getShopIds() {
        // Joins the one-hour shops of mShopList with every shop of mMallShopList into one
        // comma-separated id string; either list may be absent.
        List<ShopList.Shop> list = new ArrayList<>();
        if (mShopList != null) {
            list.addAll(mShopList.getOneHourShops());
        }
        if (mMallShopList != null) {
            list.addAll(mMallShopList.getShops());
        }
        return getShopsParam(list);
    }

    /**
     * get one hour shop ids
     */
    public String getOneHourShopIds() {
        // Returns an empty string when no shop list has been loaded; otherwise the one-hour shops
        // are read under mLock and joined.
        if (mShopList == null)
            return "";
        List<ShopList.Shop> shops;
        synchronized (mLock) {
            shops = mShopList.getOneHourShops();
        }
        return getShopsParam(shops);
    }
    /**
     * get global shop ids
     */
    public String getGlobalShopIds() {
        // Same as getOneHourShopIds but for the global shops of the current shop list.
        if (mShopList == null)
            return "";
        List<ShopList.Shop> shops;
        synchronized (mLock) {
            shops = mShopList.getGlobalShops();
        }
        return getShopsParam(shops);
    }

    public Location getLocation() {
        return mLocation;
    }

    public void onTerminate() {
        // Undoes the broadcast and action registrations made in the constructor; call it when the
        // application is shutting down.
        mHuskies.unregisterBroadcast();
        mActionManager.unregisterActionWatch(this);
    }

    public boolean isSplashResume() {
        return mSplashResume;
    }

    public void setSplashResume(boolean resume) {
        this.mSplashResume = resume;
    }

    public void setCurrentHomeIndex(int index) {
        // Skips the preference write when the position is unchanged.
        if (mHomeIndex == index)
            return;
        mHomeIndex = index;
        mPreference.setHomeIndex(mHomeIndex);
    }

    public boolean isTouchedGlobalSale() {
        return mTouchGlobal;
    }

    public void setTouchGlobal(boolean touch) {
        mTouchGlobal = touch;
        mPreference.setTouchGlobalSale(mTouchGlobal);
    }

    public int getCurrentHomeIndex() {
        return mHomeIndex;
    }

    /**
     * 设置首页回调, 并执行挂起的任务
     */
    public void setHomeCallback(HomeCallbacks callback) {
        // Under mLock, posts every queued home runnable to the main handler in the order it was
        // queued, then empties the queue. Passing null only detaches the callback; updates queued
        // after that wait for the next non-null callback.
        synchronized (mLock) {
            mHomeCallback = callback;
            if (mHomeCallback != null) {
                for (Runnable runnable : mHomePaddingRunnable) {
                    mMainHandler.post(runnable);
                }
                mHomePaddingRunnable.clear();
            }
        }
    }

    public void onHomeCallbackDestroy(HomeCallbacks callback) {
        // Detaches only when the destroyed callback is the current one, so a screen torn down
        // after its replacement registered does not clear the replacement.
        if (mHomeCallback != callback)
            return;
        setHomeCallback(null);
    }

    private BottomTabCallBacks mBottomTabCallBacks;

    public void setBottomTabCallback(BottomTabCallBacks callback) {
        mBottomTabCallBacks = callback;
    }

    /**
     * Same identity check as onHomeCallbackDestroy, for the bottom tab.
     */
    public void onBottomTabCallbackDestroy(BottomTabCallBacks callback) {
        if (mBottomTabCallBacks != callback)
            return;
        setBottomTabCallback(null);
    }

    public void clear() {
        // Detaches the home, bottom-tab and order callbacks and drops the task holders. Pending
        // queues are kept and replay to the next callbacks.
        setHomeCallback(null);
        setBottomTabCallback(null);
        setOrderCallback(null);
        mSpecialPrice = null;
        mCategoryMoreTaskHolder = null;
    }

    public void updateLocation(double lat, double lng) {
        // Double.MIN_VALUE, the smallest positive double, marks a failed fix. Because of the 1e-7
        // tolerance, any coordinate within 1e-7 of zero also counts as a failure; for example, a
        // latitude of 0.00000005 takes this branch.
        if (Math.abs(lat - Double.MIN_VALUE) < 0.0000001 ||
            Math.abs(lng - Double.MIN_VALUE) < 0.0000001) {
            SLog.d("simply", "updateLocation error, " + Double.MIN_VALUE);
            synchronized (Director.class) {
                // The waiting web page gets ('-1', '-1'). The pending request is then cleared, so
                // the page is not answered again by the next fix.
                if (bridgeWebView != null && !TextUtils.isEmpty(locationCallback)) {
                    final String loadUrl = "javascript:" + locationCallback + "('-1', '-1')";
                    bridgeWebView.loadUrl(loadUrl);
                }
                bridgeWebView = null;
                locationCallback = null;
            }
            // With real-time location on and no usable landmark selected, the landmark is restored
            // from the stored JSON record. Load is true only when the parsed landmark is usable; a
            // parse failure leaves it null and nothing is loaded.
            if (rtLocationOn && (mLandmark == null || !mLandmark.isAvailable())) {
                String landRecord = mBridgeProvider.getLocalAreaData();
                Landmark landmark = null;
                try {
                    landmark = JSON.parseObject(landRecord, Landmark.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean available = landmark != null && landmark.isAvailable();
                setLandmark(landmark, available);
            }

            return;
        }
        // The first valid fix creates the Location object; later fixes update it in place, so
        // holders of getLocation() see the new coordinates.
        if (mLocation == null) {
            mLocation = new Location(lat, lng);
        } else {
            mLocation.update(lat, lng);
        }
        // record
        setupAppTraceLocation(lat, lng);

        synchronized (Director.class) {
            if (bridgeWebView != null && !TextUtils.isEmpty(locationCallback)) {
                // The JavaScript callback receives longitude first and latitude second, both as
                // quoted strings.
                final String loadUrl = "javascript:" + locationCallback + "('" + lng + "', '" + lat + "')";
                bridgeWebView.loadUrl(loadUrl);
            }
            bridgeWebView = null;
            locationCallback = null;
        }

        // A fix starts a load by location only when no usable landmark is selected; a chosen
        // landmark takes precedence over GPS.
        if (mLandmark == null || !mLandmark.isAvailable()) {
            SLog.d("cache landmark is empty");
            startLoaderByLocation(true, 1, true);
        }

        // checkLocation is set by doLocate, onHomeResume or refreshLocation to ask for a
        // location-change notification on the next fix.
        if (checkLocation) {
            notifyLocationChanged(lat, lng);
        }
    }

    public void getLocationNotify(final Context context, final double lat, final double lng, String nlid, final ResponseListener listener) {
        // A null URL means no request can be built, and the method returns without calling the
        // listener.
        final String url = MainNetworkUtil.getLocateNotifyUrl(context, lat, lng, 1, nlid);
        if (url == null)
            return;
        SLog.d("locateUrl", url);
        // The arguments after the callback name are handed back, in the same order, to the
        // "getLocationNotify" success and failure methods after the result or error.
        RequestBuilder.obtain().get().setUrl(url).into(this, "getLocationNotify", context, lat, lng, listener, url).buildStringRequest().send();
    }

    @NetworkCallback(name = "getLocationNotify", type = ResponseType.SUCCESS)
    public void getLocationNotifySuccess(String result, Context context, double lat, double lng, ResponseListener listener, String url) {
    }

    @NetworkCallback(name = "getLocationNotify", type = ResponseType.FAILED)
    public void getLocationNotifyFailed(CommonError error, Context context, double lat, double lng, ResponseListener listener, String url) {
    }

    /**
     * 绑定地标/通知接口
     */
    public void onLocationChanged(final HomeNotify home) {
        // Delivers the notification on the main thread, or queues it until a home callback
        // registers. The runnable checks the callback again because it may be detached before the
        // post runs.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null)
                    mHomeCallback.onBindLocationNotify(home);
            }
        };
        if (mHomeCallback == null) {
            mHomePaddingRunnable.add(runnable);
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Tags the landmark with a referrer built from its list position, for example pos 3 gives
     * "a_sdg.b_pos.c_0.d_3". It then sets it with load, select and nolimit all true.
     */
    public synchronized void setLandmark(Landmark landmark, int pos) {
        landmark.setReferrerString("a_sdg.b_pos.c_0.d_" + pos);
        setLandmark(landmark, true, true, true);
    }

    public synchronized void setLandmark(Landmark landmark, boolean load) {
        setLandmark(landmark, load, true);
    }

    public synchronized void setLandmark(Landmark landmark, boolean load, boolean select) {
        setLandmark(landmark, load, select, false);
    }

    /**
     * When the new landmark does not match the current one, it is copied into mLandmark, persisted
     * as JSON, and its id is pushed to the bridge and preferences. The locate notification is
     * dismissed and the to-top button hidden. A reload starts only when the landmark changed and
     * load is true. bindLandmark runs in every case, with select true only for a changed, loaded
     * and selected landmark; passing the same landmark with load true reloads nothing and binds
     * with select false. Locking is on this instance, not on mLock.
     */
    public synchronized void setLandmark(Landmark landmark, boolean load, boolean select, boolean nolimit) {
        boolean match = mLandmark != null && mLandmark.match(landmark);
        if (!match && landmark != null) {
            String record = JSON.toJSONString(landmark);
            // Copies into the existing object instead of replacing it, keeping every reference
            // from getLandmark valid.
            mLandmark.set(landmark);
            mBridgeProvider.setLocalAreaData(record);
            mBridgeProvider.setJSLandmarkId(mLandmark.getLandmarkId());
            PreferenceProvider.instance(mContext).setStringValue("landmarkId", mLandmark.getLandmarkId());
            dismissLocateNotify();
            mTotopBtnController.setTotopBtnVisibility(View.INVISIBLE);
            clearShopList();
        }
        updateStatistic();
        if (!match && load) {
            startLoader(true, true, 1, true, true);
        }
        bindLandmark(load && !match && select);
    }

    private void clearShopList() {
    }

    /**
     * The runnable reads mLandmark when it runs, not when it is queued, so a queued bind shows the
     * latest landmark.
     */
    private void bindLandmark(final boolean select) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindLandmark(mLandmark, select);
                }
            }
        };
        synchronized (mLock) {
            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(runnable);
            } else {
                mMainHandler.post(runnable);
            }
        }
    }

    public synchronized Landmark getLandmark() {
        return mLandmark;
    }

    private void notifyLocationChanged(final double lat, final double lng) {

    }

    /**
     * Parses the landmark's coordinate strings, defaulting each to 0 when empty. A malformed
     * number raises NumberFormatException, which is caught and printed.
     */
    private void updateStatistic() {
        try {
            TextUtils.isEmpty(mBridgeProvider.getOneHourShopIds());
            double latitude = 0, longitude = 0;
            if (!TextUtils.isEmpty(mLandmark.getLat())) {
                latitude = Double.parseDouble(mLandmark.getLat());
            }
            if (!TextUtils.isEmpty(mLandmark.getLng())) {
                longitude = Double.parseDouble(mLandmark.getLng());
            }
            TextUtils.isEmpty(mLandmark.getLandmarkId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   private void setMallShopList(ShopList mall) {
        mMallShopList = mall;
    }

    /**
     * Null runnables are ignored; all others run on the main handler.
     */
    public void postMainTask(Runnable runnable) {
        if (runnable == null) return;
        mMainHandler.post(runnable);
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs
     * Director. The first getInstance call must therefore come from a thread with a Looper,
     * normally the main thread, or construction throws.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    /**
     * Same lock-and-join pattern as getOneHourShopIds, but over every shop in mShopList.
     */
    private String getShopsParam() {
        if (mShopList == null)
            return "";
        List<ShopList.Shop> shops;
        synchronized (mLock) {
            shops = mShopList.getShops();
        }
        return getShopsParam(shops);
    }

    /**
     * Joins shop ids with commas and no trailing separator; ids 12, 7 and 30 give "12,7,30". A
     * null or empty list gives "".
     */
    private String getShopsParam(List<ShopList.Shop> list) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; list != null && index < list.size(); index++) {
            if (index == list.size() - 1) {
                builder.append(list.get(index).getId());
            } else {
                builder.append(list.get(index).getId());
                builder.append(",");
            }
        }
        return builder.toString();
    }

    // HomeCallback

    public void startLoader(int index) {
        // Non-forced load with no loading animation, showing errors when offline.
        startLoader(false, false, index, true);
    }

    public void startLoader(boolean force, boolean loading, int homeIndex, boolean showError) {
        startLoader(force, loading, homeIndex, showError, false);
    }

    public void startLoader(boolean force, boolean loading, int homeIndex, boolean showError, boolean postLoading) {
        // The loading animation is shown only for the current home position; homeIndex 1 matches
        // when mHomeIndex is 0.
        if (loading && homeIndex - 1 == mHomeIndex) {
            postLoading();
        }
        // Offline with showError set, the user gets a toast and the category screens get code -1.
        // The method then still chooses a loading path below.
        if (!isNetworkAvailable() && showError) {
            Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
            bindCategoryNetworkError();
        }
        // A usable cached landmark loads by landmark, with force turned off when offline.
        // Otherwise loading falls back to the device location.
        if (mLandmark.isAvailable()) {
            SLog.d("simply", "cached landmark is available , LandmarkName:", mLandmark.getLandmarkName());
            startLoaderByLandmark(!isNetworkAvailable() ? false : force, homeIndex, postLoading);
        } else {
            SLog.d("simply", "cached landmark is not available");
            startLoaderByLocation(force, homeIndex, postLoading);
        }
    }

    private String mStringNetworkError;

    /**
     * Asks the home screen to show its loading animation, queuing the request if no home callback
     * is registered yet.
     */
    private void postLoading() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindLoadingAnimation();
                }
            }
        };
        synchronized (mLock) {
            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(runnable);
            } else {
                mMainHandler.post(runnable);
            }
        }
    }

    public boolean isNetworkAvailable() {
        // Network state comes from the Huskies helper created in the constructor.
        if (!mHuskies.isNetWorkAvailable()) {
            return false;
        }

        return true;
    }

    /**
     * Sends a code -1 HomeBean for the given position to the home and bottom-tab screens.
     * setHomeErrorCode(-1) then forwards the same code to the category screens.
     */
    private void bindHomeNetworkError(int homeIndex) {
        HomeBean bean = new HomeBean();
        bean.setCode(-1);
        bean.setHomePosition(homeIndex);
        bindOperationInfo(bean);
        setHomeErrorCode(-1);
    }

    public void setHomeErrorCode(int homeErrorCode) {
        mHomeErrorCode = homeErrorCode;
        // Only negative codes are forwarded to category callbacks; zero or positive codes are just
        // stored.
        if (mHomeErrorCode < 0) {
            CategoryBean bean = new CategoryBean();
            bean.setCode(mHomeErrorCode);
            bindCategoryInfo(bean);
        }
    }

    public void startLoaderByLocation(boolean force, int homeIndex) {
        startLoaderByLocation(force, homeIndex, false);
    }

    public void startLoaderByLocation(boolean force, int homeIndex, boolean postLoading) {
        // Offline, both home and category receive a network error; the home error uses position
        // -1.
        if (!isNetworkAvailable()) {
            bindHomeNetworkError(-1);
            bindCategoryNetworkError();
            return;
        }
        if (mLocation == null) {
            // 未获取到定位信息
            HomeBean bean = new HomeBean();
            // With no fix yet, home and category both receive CODE_LOCATE_ERROR, at position -1.
            bean.setCode(ConnectionCode.CODE_LOCATE_ERROR);
            SLog.d("startLoadByLocation, 未获取到定位信息, 刷新失败");
            bean.setHomePosition(-1);
            bindOperationInfo(bean);
            setHomeErrorCode(ConnectionCode.CODE_LOCATE_ERROR);
            return;
        }
    }

    /**
     * One runnable serves both the home and bottom-tab callbacks, but it is queued only while the
     * home callback is missing. Before posting, interceptErrorCode may swallow the bean and start
     * a different request instead.
     */
    private void bindOperationInfo(final HomeBean homeBean) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindOperationInfo(homeBean);
                }
                if (mBottomTabCallBacks != null) {
                    mBottomTabCallBacks.onBindOperationInfo(homeBean);
                }
            }
        };
        synchronized (mLock) {
            // Checked under mLock before queuing; an intercepted bean is neither posted nor
            // queued.
            if (interceptErrorCode(homeBean))
                return;

            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(runnable);
            } else {
                mMainHandler.post(runnable);
            }
        }
    }

    /**
     * A no-one-hour-service code is replaced by a getSelfValidShop query, using -1, -1 when there
     * is no fix, and its reply returns later through bindOperationInfo. Any exception, such as a
     * missing code bean, counts as not intercepted.
     */
    private boolean interceptErrorCode(HomeBean homeBean) {
        try {
            // 当前位置无服务, 改为查询可用商家
            if (homeBean.getCodeBean().getCode() == ConnectionCode.CODE_NO_ONE_HOUR_SERVICE) {
                if (mLocation != null) {
                    getSelfValidShop(mLocation.getLatitude(), mLocation.getLongitude());
                } else {
                    getSelfValidShop(-1, -1);
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Delivers recommendation data on the main thread, or queues it while the home callback is
     * missing.
     */
    private void bindRecommendInfo(final RecommendBean recommend) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindRecommendInfo(recommend);
                }
            }
        };
        synchronized (mLock) {
            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(runnable);
            } else {
                mMainHandler.post(runnable);
            }
        }
    }

    public void homeRefresh() {
        // Forced reload of home position 1 with the loading animation and error display.
        startLoader(true, true, 1, true);
    }

    // more
    private int morePageIndex = 1;

    public void resetLoadMore() {
        // Restarts load-more paging at the first page.
        morePageIndex = 1;
    }

    public Director(Context context) {
        // Initialisation order matters here. Field initialisers, including mMainHandler and
        // mLandmark, have already run; mLock and the pending lists must exist before any bind
        // call; and mTotopBtnController must be set before setLandmark, which uses it.
        mContext = context;
        mHuskies = new Huskies(context);
        mLock = new Object();
        mHomePaddingRunnable = new ArrayList<>();
        mCategoryPaddingRunnable = new ArrayList<>();
        mActionManager = SActionManager.getInstance();
        // Registers for cache clearing and login changes, handled in onTrigger; onTerminate
        // removes the registration.
        mActionManager.registerActionWatch(this, "clear_cache");
        mActionManager.registerActionWatch(this, "login_status_changed");
        mPreference = PreferenceProvider.instance(mContext);
        mLaunchingName = mPreference.getVersionName();
        mHomeIndex = mPreference.getHomeIndex();
        mJsEditor = mPreference.getJSEditor();
        mTouchGlobal = mPreference.getTouchGlobal();
        mCityName = mPreference.getHomeCityName();
        mBridgeProvider = BridgeProvider.instance(mContext);

        // Reads the persisted landmark JSON; a parse failure leaves tLandmark null.
        String landRecord = mBridgeProvider.getLocalAreaData();
        Landmark tLandmark = null;
        try {
            tLandmark = JSON.parseObject(landRecord, Landmark.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restores the last shown focus cell so bindFocusShow can tell whether a newly received
        // focus show has changed.
        String _focusCell = mBridgeProvider.get("home_focus");
        try {
            mFocusCell = JSON.parseObject(_focusCell, FocusShow.FocusCell.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTotopBtnController = TotopBtnController.getInstance();
        // rtLocationOn is read after field initialisers have run, so it holds its declared value
        // here.
        if (!this.rtLocationOn) {
            setLandmark(tLandmark, false);
        }
        // Marks a fresh launch; the first doLocate or onHomeResume call consumes this flag.
        launchApplication = true;
        mStringNetworkError = mContext.getResources().getString(R.string.network_error_tip);
        mPersonalModel = new PersonalModel(context);
    }

    private boolean mActive = true;
    private boolean mSplashResume = false;
    private boolean mTouchGlobal;
    private String mCityName;
    private boolean dismissNotify = false;
    private boolean dismissCouponNotify = false;
    /**
     * Real-time location flag. When on, it allows updateLocation to restore the stored landmark
     * after a failed fix.
     */
    private boolean rtLocationOn = true;

    /**
     * Returns a new random UUID in its standard 36-character hyphenated form.
     */
    public static String getRandomUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * When true, the next valid fix in updateLocation calls notifyLocationChanged.
     */
    private boolean checkLocation;
    private boolean launchApplication;

    /**
     * Does work only once per launch flag. A known fix notifies at once; otherwise an idle client
     * is started, or, with real-time location off, the next fix is flagged for notification. The
     * flag is then cleared.
     */
    public void doLocate() {
        if (launchApplication) {
            if (mLocation != null) {
                notifyLocationChanged(mLocation.getLatitude(), mLocation.getLongitude());
            } else {
                if (mLocationClient != null && !mLocationClient.isStarted()) {
                    mLocationClient.start();
                } else if (!rtLocationOn) {
                    checkLocation = true;
                }
            }
            launchApplication = false;
        }
    }

    public boolean isAppCreate() {
        return launchApplication;
    }

    public void setLaunchApplication(boolean launch) {
        this.launchApplication = launch;
    }

    public void onSplashResume() {
        // Runs once per mSplashResume cycle. A usable landmark triggers a forced load with
        // animation and list clearing; without one, the launch flag is consumed and only the
        // loading animation is shown. Location and check-in start in both cases.
        if (this.isSplashResume())
            return;
        if (mLandmark.isAvailable()) {
            startLoader(true, true, 1, false, true);
        } else {
            launchApplication = false;
            postLoading();
        }
        startLocation();
        this.mSplashResume = true;
        checkIn();
    }

    public void onHomeResume(boolean home, boolean refresh, final int homeIndex) {
        // The first call after launch behaves like doLocate. Later calls act only when home is
        // true: refresh shows loading, then after WAIT_TIME on the worker thread re-applies the
        // landmark and forces a reload; otherwise it re-applies the landmark and does a plain load
        // at once.
        if (launchApplication) {
            if (mLocation != null) {
                notifyLocationChanged(mLocation.getLatitude(), mLocation.getLongitude());
            } else {
                if (mLocationClient != null && !mLocationClient.isStarted()) {
                    mLocationClient.start();
                } else if (!rtLocationOn) {
                    checkLocation = true;
                }
            }
            launchApplication = false;
        } else {
            if (home) {
                if (refresh) {
                    postLoading();
                    sWorker.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // setLandmark with the current landmark matches itself, so it only
                            // rebinds and refreshes statistics without starting another load.
                            setLandmark(mLandmark, false);
                            startLoader(true, true, homeIndex, true);
                        }
                    }, WAIT_TIME);
                } else {
                    setLandmark(mLandmark, false);
                    startLoader(homeIndex);
                }
            }
        }
    }

    public void refreshLocation(boolean dialog, int homeIndex) {
        // Offline, the user gets a toast and an error at the requested position, and no location
        // is started.
        if (!isNetworkAvailable()) {
            Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
            bindHomeNetworkError(homeIndex);
            return;
        }
        startLocation();
        // A notification dialog is requested only if one was asked for and dismissLocateNotify has
        // not run; once dismissNotify is set, it stays set.
        checkLocation = dialog && !dismissNotify;
    }

    public void dismissLocateNotify() {
        // Sends a dismiss-flagged notification to the home screen through the same queue-or-post
        // path.
        dismissNotify = true;
        HomeNotify locationInfo = new HomeNotify();
        locationInfo.setDismiss(true);
        onLocationChanged(locationInfo);
    }

    private void startLocation(boolean filter) {
        // A running client is stopped first, so every call begins a fresh location request.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }

        if (mLocationClient == null) {
            // Client options are set only once, on first creation: high accuracy, GPS on, a 5000
            // ms scan span and address data. The listener stops the client after the first result.
            mLocationClient = new LocationClient(mContext);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式，高精度
            option.setOpenGps(true);// 使用gps
            option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
            option.setProdName("garsabex");// 设置产品名称，用于追踪定位SDK调用情况
            int span = 5000;
            option.setScanSpan(span);// 设置发起定位请求的间隔
            option.setIsNeedAddress(true);// 需要地址信息
            option.setNeedDeviceDirect(true);
            mLocationClient.setLocOption(option);
        }

        if (mLocationListener == null) {
            mLocationListener = new DirectorLocationListener();
        }
        // The same listener instance is registered on each call.
        mLocationClient.registerLocationListener(mLocationListener);
        mLocationClient.start();

        // Web-view requests (filter true) skip the 10-second fallback below; every other call
        // schedules it.
        if (!filter) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 10S 超时定位
                    if ((mLocation == null || !mLocation.isAvailable()) &&
                        (mLandmark == null || !mLandmark.isAvailable())) {
                        // After 10 seconds with neither a usable fix nor a usable landmark:
                        // offline gives a network error; otherwise CODE_LOCATE_ERROR goes to home
                        // and category, and bindFocusShow(null) marks the focus show as handled.
                        if (!isNetworkAvailable()) {
                            Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
                            bindHomeNetworkError(-1);
                            return;
                        }
                        // 未获取到定位信息
                        HomeBean bean = new HomeBean();
                        bean.setCode(ConnectionCode.CODE_LOCATE_ERROR);
                        bean.setHomePosition(-1);
                        bindOperationInfo(bean);
                        setHomeErrorCode(ConnectionCode.CODE_LOCATE_ERROR);
                        bindFocusShow(null);
                    }
                }
            }, 10 * 1000);
        }
    }

    private void startLocation() {
        startLocation(false);
    }

    public void startLocation(WebView webView, String callback) {
        // Ignored when there is no view or no callback name. A new call replaces any earlier
        // pending web view, whose callback is then never answered.
        if (webView == null || TextUtils.isEmpty(callback))
            return;
        setBridgeWebView(webView, callback);
        startLocation(true);
    }

    private void setBridgeWebView(WebView webView, String callback) {
        // Shares the Director.class lock with updateLocation, so a fix cannot read a half-set view
        // and callback pair.
        synchronized (Director.class) {
            bridgeWebView = webView;
            locationCallback = callback;
        }
    }

    private void startLoaderByLandmark(boolean force, final int homeIndex, final boolean clearList) {
    }

    /**
     * Ignores failed responses and responses for a home position other than the current one. A
     * null home only marks the focus show as handled.
     */
    private void bindFocusShow(final HomeBean home) {
        if (home != null && !home.success())
            return;
        if (home != null && home.getHomePosition() - 1 != mHomeIndex)
            return;

        if (home != null && home.getFocusShow() != null) {
            final FocusShow focusShow = home.getFocusShow();
            final FocusShow.FocusCell focusCell = focusShow.getFocusCell();
            boolean isModify = !mShowFocus;
            // If either the cached or the new cell is missing, the show counts as new only when
            // none has been shown yet. Otherwise it counts as new when getLastShowData differs; a
            // cached "A" and a new "A" is not shown again.
            if (mFocusCell == null || focusCell == null) {
                isModify = !mShowFocus;
            } else {
                isModify = !TextUtils.equals(mFocusCell.getLastShowData(), focusCell.getLastShowData());
            }
            if (isModify) {
                mFocusCell = focusCell;
                mShowFocus = true;
                bindFocusInfo(focusShow);
                try {
                    // Persists the shown cell under "home_focus" so the comparison survives a
                    // restart; serialisation errors are only printed.
                    String json = JSON.toJSONString(mFocusCell);
                    mBridgeProvider.put("home_focus", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mShowFocus = true;
        } else {
            mShowFocus = true;
        }
    }

    private void bindFocusInfo(final FocusShow focusShow) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindFocusInfo(focusShow);
                }
            }
        };
        synchronized (mLock) {
            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(runnable);
            } else {
                mMainHandler.post(runnable);
            }
        }
    }

    /**
     * Nothing is bound for a missing or failed response, or when the coupon list is empty.
     */
    private void bindHomeCouponShow(HomeBean home) {
        if (home == null || !home.success())
            return;
        HomeCouponShow couponShow = home.getHomeCouponShow();
        if (couponShow.getCouponCells().size() == 0) {
            return;
        }
        final HomeCouponShow homeCouponShow = couponShow;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindHomeCoupon(homeCouponShow);
                }
            }
        };
        synchronized (mLock) {
            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(runnable);
            } else {
                mMainHandler.post(runnable);
            }
        }
    }

    /**
     * Every method here is called on the main handler thread, either directly after posting or
     * when queued updates are replayed by setHomeCallback.
     */
    public interface HomeCallbacks {
        void onBindLocationNotify(HomeNotify locationInfo);

        void onBindLandmark(Landmark landmark, boolean select);

        void onBindRecommendInfo(RecommendBean recommend);

        void onBindOperationInfo(HomeBean home);

        void onBindFocusInfo(FocusShow shows);

        void onBindHomeCoupon(HomeCouponShow couponShow);

        void onBindCommodityInfo(HomeMore commodityInfo);

        void onBindLoadingAnimation();

        void onBindCheckInInfo();
    }

    public interface BottomTabCallBacks {
        /**
         * The bottom tab receives operation info only, alongside the home screen, in the same
         * runnable.
         */
        void onBindOperationInfo(HomeBean home);
    }

    // category
    public static interface CategoryCallbacks {
        /**
         * Callers treat getCategoryType 0 as the main category page; other types are shop pages
         * delivered through mShopCallbacks. getShopIds supplies the ids placed in request URLs.
         */
        void onBindCategoryInfo(CategoryBean categoryBean);

        void onBindGoodsMore(CategoryBean.CategoryMore categoryMore);

        int getCategoryType();

        String getShopIds();
    }

    /**
     * Registered category screens; results go to all of them or to one matched by identity.
     */
    private List<CategoryCallbacks> callbackList = new Vector<>();
    /**
     * Category runnables queued while no category callback is registered.
     */
    private List<Runnable> mCategoryPaddingRunnable;
    /**
     * Load-more requests in flight, used to suppress duplicate page requests.
     */
    private List<LoadMoreKey> mLoadMoreKeys = new ArrayList<>();

    public void registerCategoryCallback(CategoryCallbacks categoryCallbacks) {
        registerCategoryCallback(categoryCallbacks, false);
    }

    public void registerCategoryCallback(CategoryCallbacks categoryCallbacks, boolean sync) {
        // A sync registration also replays every queued category runnable to the main handler.
        // Without sync the queue stays, although new results are posted directly from now on.
        if (callbackList == null) {
            callbackList = new Vector<>();
        }
        callbackList.add(categoryCallbacks);
        if (sync) {
            synchronized (mLock) {
                for (Runnable runnable : mCategoryPaddingRunnable) {
                    postMainTask(runnable);
                }
                mCategoryPaddingRunnable.clear();
            }
        }
    }

    private void checkShouldLoadCategory(Runnable runnable) {
        // Locks on the callback Vector itself. Results are queued while no category screen is
        // registered and posted otherwise.
        synchronized (callbackList) {
            if (callbackList == null || callbackList.size() < 1) {
                mCategoryPaddingRunnable.add(runnable);
            } else {
                postMainTask(runnable);
            }
        }
    }

    public void unregisterCategoryCallback(CategoryCallbacks categoryCallbacks) {
        // Removes by equality; a callback that was never registered is ignored.
        if (callbackList != null)
            callbackList.remove(categoryCallbacks);
    }

    public void loadCategory() {
        // The public default uses version 2 of the category init request.
        loadCategory(2);
    }

    private void loadCategory(HomeBean home) {
        if (!isNetworkAvailable()) {
            bindCategoryNetworkError();
            Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
            return;
        }

        // With no one-hour shops, home and failed-home states map to codes without any request. A
        // successful or absent home gives CODE_NO_ONE_HOUR_SERVICE when the landmark has a city
        // name, or -7 without one. A failed home passes its own code through.
        String shopIds = getOneHourShopIds();
        if (TextUtils.isEmpty(shopIds)) {
            if (home == null || home.success()) {
                if (mLandmark != null && !TextUtils.isEmpty(mLandmark.getCityName())) {
                    CategoryBean bean = new CategoryBean();
                    bean.setCode(ConnectionCode.CODE_NO_ONE_HOUR_SERVICE);
                    bindCategoryInfo(bean);
                } else {
                    CategoryBean bean = new CategoryBean();
                    bean.setCode(-7);
                    bindCategoryInfo(bean);
                }
            } else {
                CategoryBean bean = new CategoryBean();
                bean.setCode(home.getCode());
                bindCategoryInfo(bean);
            }
            return;
        }

        // Version 2 init request, run on the worker thread.
        CategoryInitTask task = new CategoryInitTask(2);
        sWorker.post(task);
    }

    private void bindCategoryNetworkError() {
        // Code -1 is used throughout for a missing network connection.
        CategoryBean bean = new CategoryBean();
        bean.setCode(-1);
        bindCategoryInfo(bean);
    }

    public void loadCategory(int version) {
        // Same as the HomeBean variant, minus the failed-home case. A version other than 1 or 2
        // reaches CategoryInitTask, which then sends nothing.
        if (!isNetworkAvailable()) {
            CategoryBean bean = new CategoryBean();
            bean.setCode(-1);
            bindCategoryInfo(bean);
            Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
            return;
        }

        String shopIds = getOneHourShopIds();
        if (TextUtils.isEmpty(shopIds)) {
            if (mLandmark != null && !TextUtils.isEmpty(mLandmark.getCityName())) {
                CategoryBean bean = new CategoryBean();
                bean.setCode(ConnectionCode.CODE_NO_ONE_HOUR_SERVICE);
                bindCategoryInfo(bean);
            } else {
                CategoryBean bean = new CategoryBean();
                bean.setCode(-7);
                bindCategoryInfo(bean);
            }
            return;
        }

        CategoryInitTask task = new CategoryInitTask(version);
        sWorker.post(task);
    }

    /**
     * Loads the page for the first registered category page (type 0), which gets it through
     * onBindGoodsMore.
     */
    public void loadMoreCategory(long parentCatId, int offset) {
        // Uses the first type-0 callback only, with version 1, an empty child category and sort 0.
        // Nothing happens if none is registered.
        for (CategoryCallbacks callbacks : callbackList) {
            if (callbacks.getCategoryType() == 0) {
                loadMoreCategory(callbacks, null, parentCatId, "", offset, 0L, 1);
                break;
            }
        }
    }

    public void loadMoreCategory(CategoryCallbacks callbacks, long parentCatId, String childCatId, int offset, long sortBy) {
        loadMoreCategory(callbacks, null, parentCatId, childCatId, offset, sortBy, 2);
    }

    public void loadMoreCategory(CategoryCallbacks callbacks, CategoryBean oldCategoryBean, long parentCatId, String childCatId, int offset, long sortBy, int version) {
        // Offline errors go to the requesting callback through the category path for type 0, or
        // the shop path otherwise.
        if (callbacks == null) return;
        if (!isNetworkAvailable()) {
            CategoryBean bean = new CategoryBean();
            bean.setCode(-1);
            if (callbacks.getCategoryType() == 0) {
                bindCategoryInfo(callbacks, bean);
            } else {
                bindShopInitInfo(callbacks, bean);
            }
            return;
        }

        // The key is added before the task is posted, so a second call for the same page is
        // rejected at once. The shop ids stored in the key are not compared.
        if (isLoadingMore(parentCatId, offset)) return;
        CategoryLoadMoreTask loadTask = new CategoryLoadMoreTask(callbacks, oldCategoryBean, parentCatId, childCatId, offset, sortBy, version);
        mLoadMoreKeys.add(new LoadMoreKey(callbacks.getShopIds(), parentCatId, offset));
        sWorker.post(loadTask);
    }

    /**
     * A request counts as in flight when the same category already has a key whose offset is less
     * than 35 away. With a key at offset 35, offset 50 (distance 15) is rejected, while offset 70
     * (distance 35) is allowed. 35 is the page size used in the category URLs.
     */
    private boolean isLoadingMore(long currentCatId, int offset) {
        synchronized (mLoadMoreKeys) {
            for (LoadMoreKey key : mLoadMoreKeys) {
                if (key != null && key.catId == currentCatId) {
                    // 同一分类下相差不足一页视为正在加载
                    if (Math.abs(key.offset - offset) < 35) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Removes only a key with exactly this category and offset, scanning from the newest, and
     * stops after the first match.
     */
    private void removeLoadingMore(long currentCatId, int offset) {
        synchronized (mLoadMoreKeys) {
            for (int index = mLoadMoreKeys.size() - 1; index >= 0; index--) {
                LoadMoreKey key = mLoadMoreKeys.get(index);
                if (key != null && key.catId == currentCatId && key.offset == offset) {
                    mLoadMoreKeys.remove(index);
                    break;
                }
            }

        }
    }

    private static class LoadMoreKey {
        String shopIds;
        long catId;
        int offset;

        LoadMoreKey(String shopIds, long catId, int offset) {
            this.shopIds = shopIds;
            this.catId = catId;
            this.offset = offset;
        }
    }

    /**
     * Carries one page request. The response callbacks route the page to the category or shop
     * screen, and the constructor records the task in mCategoryMoreTaskHolder.
     */
    private class CategoryLoadMoreTask implements Runnable {
        private CategoryCallbacks callbacks;
        private CategoryBean categoryBean;
        private int offset;
        private int version;
        private long catId;
        private String childCatId;
        private long sortBy;

        private CategoryLoadMoreTask(CategoryCallbacks callbacks, CategoryBean bean, long catId, String childCatId, int offset, long sortBy, int version) {
            this.callbacks = callbacks;
            this.categoryBean = bean;
            this.catId = catId;
            this.offset = offset;
            this.version = version;
            this.childCatId = childCatId;
            this.sortBy = sortBy;
            mCategoryMoreTaskHolder = this;
        }

        @Override
        public void run() {
            // Shop ids are read from the callback when the task runs on the worker thread, not
            // when it is created.
            String shopId = callbacks.getShopIds();
            String url = null;
            // A negative offset clears its key and sends nothing, so the screen gets no reply.
            if (offset < 0) {
                removeLoadingMore(catId, offset);
                return;
            }
            // Version 1 is the plain category page, version 2 adds child category, sort and a user
            // id ("0" when logged out), and version 3 is the shop category page. All use 35 items
            // per page; other versions leave url null.
            if (version == 1) {
                url = UrlProvider.getCategoryPageUrl(shopId, catId, offset, 35);
            } else if (version == 2) {
                String userId = PreferenceProvider.instance(mContext).getUserId();
                if (TextUtils.isEmpty(userId)) userId = "0";
                url = UrlProvider.getCategoryPageUrlV2(shopId, offset, 35, catId, childCatId, sortBy, userId);
            } else if (version == 3) {
                url = UrlProvider.getShopCategoryPageUrl(shopId, offset, 35, catId, childCatId, sortBy);
            }

            // catId, offset and sortBy are handed back to the callbacks in this order after the
            // result or error.
            RequestBuilder.obtain().get().setUrl(url).into(this, "CategoryLoadMoreTask", catId, offset, sortBy).buildStringRequest().send();
        }

        @NetworkCallback(name = "CategoryLoadMoreTask", type = ResponseType.SUCCESS)
        private void categoryLoadMoreSuccess(String result, long catId, int offset, long sortBy) {
            // A null or unparsable result clears the in-flight key so the same page can be
            // requested again.
            if (result == null) {
                removeLoadingMore(catId, offset);
                return;
            }

            CategoryBean.CategoryMore categoryMore = CategoryBean.CategoryMore.instance(result);
            if (categoryMore == null) {
                removeLoadingMore(catId, offset);
                return;
            }

            // Stamps the request parameters on the page so the screen can tell which category,
            // offset and sort it belongs to.
            categoryMore.setParentCatId(catId);
            categoryMore.setOffset(offset);
            categoryMore.setSortBy(sortBy);
            if (callbacks.getCategoryType() == 0) {
                // For delivered pages, the key is cleared on the main thread, in the bind
                // runnable.
                bindCategoryMore(callbacks, catId, offset, categoryMore);
            } else {
                bindShopMoreInfo(catId, offset, callbacks, categoryMore);
            }
        }

        @NetworkCallback(name = "CategoryLoadMoreTask", type = ResponseType.FAILED)
        public void categoryLoadMoreFailed(CommonError error, long catId, int offset, long sortBy) {
            // A failure only clears the key; the screen receives no error.
            removeLoadingMore(catId, offset);
        }
    }

    private void bindCategoryInfo(CategoryBean bean) {
        bindCategoryInfo(null, bean);
    }

    /**
     * A null callback broadcasts to every registered category screen; otherwise the bean goes only
     * to that screen, if it is still registered. Delivery is queued while no screen is registered.
     */
    private void bindCategoryInfo(final CategoryCallbacks callback, final CategoryBean categoryBean) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    if (callbackList != null) {
                        for (CategoryCallbacks callbacks1 : callbackList) {
                            callbacks1.onBindCategoryInfo(categoryBean);
                        }
                    }
                } else {
                    if (callbackList != null) {
                        for (CategoryCallbacks callbacks : callbackList) {
                            if (callbacks != callback) continue;
                            callbacks.onBindCategoryInfo(categoryBean);
                            break;
                        }
                    }
                }
            }
        };
        checkShouldLoadCategory(runnable);
    }

    /**
     * Delivered only if the callback is still registered at run time; its in-flight key is cleared
     * right after delivery.
     */
    private void bindCategoryMore(final CategoryCallbacks callback, final long parentCatId, final int offset, final CategoryBean.CategoryMore categoryMore) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (callbackList != null) {
                    for (CategoryCallbacks callbacks : callbackList) {
                        if (callbacks != callback) continue;
                        callback.onBindGoodsMore(categoryMore);
                        removeLoadingMore(parentCatId, offset);
                        break;
                    }
                }
            }
        };
        postMainTask(runnable);
    }

    private void bindPromotionChecked(final Promotion promotion, final PromotionCallbacks promotionCallbacks) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A null promotion callback makes the posted runnable do nothing.
                if (promotionCallbacks != null) {
                    promotionCallbacks.onPromotionChecked(promotion);
                }
            }
        };
        postMainTask(runnable);
    }

    /**
     * Initial category request. Its result is always broadcast to every registered category
     * screen.
     */
    private class CategoryInitTask implements Runnable {
        private int version = 1;

        private CategoryInitTask(int version) {
            this.version = version;
            mCategoryTaskHolder = this;
        }

        @Override
        public void run() {
            String url = null;
            if (version == 1) {
                // Shop ids are read on the worker thread when the task runs. Version 1 asks for 35
                // items; version 2 sends the user id, "0" when empty; any other version returns
                // without a request.
                url = UrlProvider.getCategoryInitUrl(getOneHourShopIds(), 35);
            } else if (version == 2) {
                String userId = PreferenceProvider.instance(mContext).getUserId();
                if (TextUtils.isEmpty(userId)) userId = "0";
                url = UrlProvider.getCategoryInitUrlV2(getOneHourShopIds(), userId);
            } else {
                return;
            }
            RequestBuilder.obtain().get().setUrl(url).into(this, "CategoryInitTask").buildStringRequest().send();
        }

        @NetworkCallback(name = "CategoryInitTask", type = ResponseType.SUCCESS)
        public void CategoryInitTaskSuccess(String data) {
            // A null body is ignored. A parsed bean is filled from the same JSON before broadcast.
            if (data == null) return;
            CategoryBean category = CategoryBean.instance(data);
            if (category != null) {
                category.fromJSONString(data);
                bindCategoryInfo(category);
            }
        }

        @NetworkCallback(name = "CategoryInitTask", type = ResponseType.FAILED)
        public void CategoryInitTaskFailed(CommonError error) {
            CategoryBean bean = new CategoryBean();
            // Distinguishes a server error from lost connectivity by checking the network at
            // failure time.
            if (isNetworkAvailable()) {
                bean.setCode(ConnectionCode.CODE_SERVICE_ERROR);
            } else {
                bean.setCode(-1);
            }
            bindCategoryInfo(bean);
        }
    }

    // 商品参与的活动
    public static interface PromotionCallbacks {
        void onPromotionChecked(Promotion promotion);
    }

    /**
     * Captures the item id, the user's mobile number and the cart's item ids when it is created. A
     * successful reply is tagged with the item id and posted to the caller; failures are dropped.
     */
    private class CheckSpecialPrice implements Runnable {
        // params
        private long itemId;
        private String mobile;
        private String cart;
        private PromotionCallbacks promotionCallbacks;

        CheckSpecialPrice(long itemId, String mobile, String cart, PromotionCallbacks callbacks) {
            this.itemId = itemId;
            this.mobile = mobile;
            this.cart = cart;
            this.promotionCallbacks = callbacks;
        }

        @Override
        public void run() {
            String url = UrlProvider.getCheckSpecialPriceUrlV2(itemId, mobile, cart);
            RequestBuilder.obtain().setUrl(url).get().into(this, "checkSpecial").buildStringRequest().send();
        }

        @NetworkCallback(name = "checkSpecial", type = ResponseType.SUCCESS)
        private void checkSpecialSuccess(String data) {
            if (data == null) return;
            Promotion promotion = Promotion.instance(data);
            if (promotion != null) {
                promotion.setItemId(itemId);
                bindPromotionChecked(promotion, promotionCallbacks);
            }
        }

        @NetworkCallback(name = "checkSpecial", type = ResponseType.FAILED)
        private void checkSpecialFail(CommonError error) {

        }
    }

    public void checkSpecialPrice(long itemId, PromotionCallbacks promotionCallbacks) {
        // Cart item ids are collected on the calling thread; the request itself is sent from the
        // worker thread.
        String mobile = PreferenceProvider.instance(mContext).getMobile();
        String cart = CartManager.getInstance(mContext).getItemids();
        mSpecialPrice = new CheckSpecialPrice(itemId, mobile, cart, promotionCallbacks);
        sWorker.post(mSpecialPrice);
    }

    /**
     * ********* location service ***********
     */
    public void resumeFromBackground() {
        // Restarts location with the 10-second fallback.
        startLocation();
    }

    private void setupAppTraceLocation(double locLatitude, double locLongitude) {
        // Records the coordinates in the app trace through a fresh builder.
        TraceBuilder builder = TraceBuilder.obtain();
        builder.location(locLatitude, locLongitude);
        AppTraceTool.build(builder);
    }

    private void setupAppTraceShopIds(String oneHourShopIds, String city) {
        TraceBuilder builder = TraceBuilder.obtain();
        builder.shopIds(oneHourShopIds);
        builder.city(city);
        AppTraceTool.build(builder);
    }

    /**
     * Each fix first goes through updateLocation, so mLocation exists before its city is set. The
     * coordinates are then stored as strings in DeviceInfo and the bridge, and the client is
     * stopped, so each startLocation yields one fix.
     */
    private class DirectorLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            String latitude = String.valueOf(bdLocation.getLatitude());
            String longitude = String.valueOf(bdLocation.getLongitude());
            updateLocation(bdLocation.getLatitude(), bdLocation.getLongitude());
            if (mLocation != null) {
                mLocation.setCity(bdLocation.getCity());
            }
            try {
                DeviceInfo.instance(mContext).setLatitude(latitude);
                DeviceInfo.instance(mContext).setLongitude(longitude);
                mBridgeProvider.put("city", bdLocation.getCity());
                mBridgeProvider.put("longitude", longitude);
                mBridgeProvider.put("latitude", latitude);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stopping here makes the 5000 ms scan span irrelevant; the next request comes from
            // another startLocation call.
            mLocationClient.stop();
        }
    }

    private void updateShopType(ShopList shopList, int type) {
        // Sets the same business type on every shop; a missing list or missing shops does nothing.
        if (shopList == null || shopList.getShops() == null) {
            return;
        }
        List<ShopList.Shop> shops = shopList.getShops();
        for (ShopList.Shop shop : shops) {
            shop.setBusinessType(type);
        }
    }


    /**
     * 同步购物车信息 和 商家
     */
    private void syncCartShopInfo(String unionId, String shopIds) {
        // 同步cart and shop
        CartManager.getInstance(mContext).exchangeCartInfo(unionId, shopIds, null);
    }

    @Override
    public void watch(String key) {
        // Area data published by a web page becomes the landmark. Its landmarkId is copied into
        // id, then it is loaded without the select flag. A parse failure leaves null, which
        // setLandmark does not copy.
        if (TextUtils.equals(key, "CROSS_PAGE_DATA_AREA")) {
            String landRecord = mBridgeProvider.getJSAreaData();
            Landmark landmark = null;
            try {
                landmark = JSON.parseObject(landRecord, Landmark.class);
                landmark.setId(landmark.getLandmarkId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            setLandmark(landmark, true, false);
        }
    }

    @Override
    public void onTrigger(String action, SActionMessage message) {
        // Clearing the cache resets the focus state on the main thread, so the next focus show
        // counts as new.
        if (TextUtils.equals(action, "clear_cache")) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mBridgeProvider.put("home_focus", "");
                    mFocusCell = null;
                    mShowFocus = false;
                }
            };
            mMainHandler.post(runnable);
        } else if (TextUtils.equals(action, "login_status_changed")) {
            // Boolean.valueOf gives true only for "true", ignoring case, so a null or any other
            // text counts as logged out. Both cases force a silent reload of position 1; login
            // then checks in and logout clears check-in info.
            boolean isLogin = Boolean.valueOf(message.msg);
            if (isLogin) {
                startLoader(true, false, 1, false);
                checkIn();
            } else {
                startLoader(true, false, 1, false);
                clearCheckInInfo();
            }
        }
    }

    /**
     * Code 0 keeps interceptErrorCode from catching this bean again, so the no-service path does
     * not loop back into getSelfValidShop.
     */
    private HomeBean createNoServiceResponse() {
        HomeBean temp = new HomeBean();
        temp.getCodeBean().setCode(0);
        temp.setNoServiceShop(true);
        return temp;
    }

    public boolean isLoadCategoryList() {
        // Returns the shoudLoadAgain flag.
        return shoudLoadAgain;
    }

    /************** distribution ***************/
    private List<CategoryCallbacks> mShopCallbacks = new Vector<>();


    public void addShopCallbacks(CategoryCallbacks callbacks) {
        // Screens without shop ids are ignored. A screen is added once, compared by identity, but
        // an init request is sent on every call.
        if (callbacks == null || TextUtils.isEmpty(callbacks.getShopIds())) return;

        boolean isContain = false;
        for (CategoryCallbacks cs : mShopCallbacks) {
            if (cs == callbacks) {
                isContain = true;
                break;
            }
        }
        if (!isContain) {
            mShopCallbacks.add(callbacks);
        }

        final ShopInitTask shopInitTask = new ShopInitTask(callbacks);
        sWorker.post(shopInitTask);
    }

    public void removeShopCallbacks(CategoryCallbacks callbacks) {
        // Scans backwards so removals do not skip entries.
        for (int index = mShopCallbacks.size() - 1; index >= 0; index--) {
            CategoryCallbacks temp = mShopCallbacks.get(index);
            if (temp == callbacks) {
                mShopCallbacks.remove(callbacks);
            }
        }
    }

    /**
     * Initial load for one shop screen. The reference to the callback is dropped after the reply
     * so the task does not keep the screen.
     */
    public class ShopInitTask implements Runnable {
        CategoryCallbacks shopCallback;

        ShopInitTask(CategoryCallbacks callbacks) {
            this.shopCallback = callbacks;
        }

        @Override
        public void run() {
            String url = UrlProvider.getShopInitUrl(shopCallback.getShopIds());
            RequestBuilder.obtain().setUrl(url).get().into(this, "shopInit").buildStringRequest().send();
        }

        @NetworkCallback(name = "shopInit", type = ResponseType.SUCCESS)
        private void shopInitSuccess(String data) {
            // A null body is ignored, and the callback reference is kept in that case.
            if (data == null) return;
            CategoryBean category = CategoryBean.instance(data);
            if (category != null) {
                category.fromJSONString(data);
                bindShopInitInfo(shopCallback, category);
                shopCallback = null;
            }
        }

        @NetworkCallback(name = "shopInit", type = ResponseType.FAILED)
        private void shopInitFail(CommonError error) {
            CategoryBean bean = new CategoryBean();
            // Server error when the network is up, -1 when it is down.
            if (isNetworkAvailable()) {
                bean.setCode(ConnectionCode.CODE_SERVICE_ERROR);
            } else {
                bean.setCode(-1);
            }
            bindShopInitInfo(shopCallback, bean);
            shopCallback = null;
        }
    }

    /**
     * Delivered only if the screen is still in mShopCallbacks when the runnable runs; null entries
     * are skipped.
     */
    public void bindShopInitInfo(final CategoryCallbacks callbacks, final CategoryBean bean) {
        postMainTask(new Runnable() {
            @Override
            public void run() {
                for (int index = 0; index < mShopCallbacks.size(); index++) {
                    CategoryCallbacks cs = mShopCallbacks.get(index);
                    if (cs == null) continue;
                    if (callbacks == cs) {
                        cs.onBindCategoryInfo(bean);
                    }
                }
            }
        });
    }

    /**
     * Same identity match as bindShopInitInfo; the in-flight key is cleared after each delivery.
     */
    public void bindShopMoreInfo(final long catId, final int offset, final CategoryCallbacks callbacks, final CategoryBean.CategoryMore categoryMore) {
        postMainTask(new Runnable() {
            @Override
            public void run() {
                for (int index = 0; index < mShopCallbacks.size(); index++) {
                    CategoryCallbacks cs = mShopCallbacks.get(index);
                    if (cs == null) continue;
                    if (callbacks == cs) {
                        cs.onBindGoodsMore(categoryMore);
                        removeLoadingMore(catId, offset);
                    }
                }
            }
        });
    }

    /*********** check in *********/
    private boolean mRefreshCheckInInfo;
    /**
     * Latest check-in info from the server; null after logout.
     */
    private CheckInInfo mCheckInInfo;
    private PersonalModel mPersonalModel;

    public void clearCheckInInfo() {
        // Broadcasts "action_check_in" with a null object so listeners clear their check-in
        // display.
        mCheckInInfo = null;
        SActionMessage message = SActionMessage.obtain();
        message.argObject = mCheckInInfo;
        mActionManager.triggerAction("action_check_in", message);
    }

    /**
     * Two-step check-in. The sign request is sent first; when its status is true the info request
     * follows. Response code "100" additionally tells the home screen, and today's date is saved
     * as the last check-in date.
     */
    public class PersonalModel {
        private Context mContext;

        private String getCheckInUrl() {
            return UrlProvider.getFullUrl("kamember/api/user/sign.do");
        }

        private String getCheckInInfoUrl() {
            return UrlProvider.getFullUrl("kamember/api/user/mySign.do");
        }

        public PersonalModel(Context context) {
            mContext = context;
        }

        public void checkIn() {
            String url = getCheckInUrl();
            // The request's callback name is "checkInnSuccess", matching the annotated handler
            // below.
            RequestBuilder.obtain().setUrl(url).postJson().into(this, "checkInnSuccess").buildJsonRequest(CheckInStatus.class).send();
        }

        @NetworkCallback(name = "checkInnSuccess", type = ResponseType.SUCCESS)
        private void checkInnSuccess(CommonResponse bean) {
            if (bean == null) {
                return;
            }
            if (bean.isStatus()) {
                getCheckInInfo();
                if (TextUtils.equals(bean.getResponseCode(), "100")) {
                    bindCheckInfo();
                }
                // Saving the date lets checkInWithDate skip a second sign request on the same day.
                String date = getDate();
                mPreference.setLastCheckInDate(date);
            }
        }

        public void getCheckInInfo() {
            String url = getCheckInInfoUrl();
            RequestBuilder.obtain().setUrl(url).postJson().into(this, "getCheckInInfoSuccess").buildJsonRequest(CheckInInfo.class).send();
        }

        @NetworkCallback(name = "getCheckInInfoSuccess", type = ResponseType.SUCCESS)
        private void getCheckInInfoSuccess(CheckInInfo checkInInfo) {
            if (checkInInfo == null) {
                return;
            }
            // Stores the info with the configured "signIn" page URL attached, then broadcasts it
            // to every "action_check_in" listener.
            mCheckInInfo = checkInInfo;
            mCheckInInfo.setCheckInUrl(UrlProvider.getConfigUrl(mContext, "signIn"));
            SActionMessage message = new SActionMessage();
            message.argObject = mCheckInInfo;
            mActionManager.triggerAction("action_check_in", message);
        }
    }

    private String getDate() {
        // Formats the current local date as yyyy-MM-dd; checkInWithDate compares these strings
        // directly.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date currentTime = new Date();
        return formatter.format(currentTime);
    }

    public void checkIn() {
        mPersonalModel.checkIn();
    }

    public void refreshCheckInInfo() {
        mRefreshCheckInInfo = true;
    }

    public void checkInWithDate() {
        // Signs in once per local calendar day. On the same day, info is fetched again only after
        // refreshCheckInInfo has set the flag, which is then cleared.
        String date = getDate();
        String cache = mPreference.getLastCheckInDate();
        if (!TextUtils.equals(cache, date)) {
            mPersonalModel.checkIn();
        } else {
            if (mRefreshCheckInInfo) {
                mPersonalModel.getCheckInInfo();
                mRefreshCheckInInfo = false;
            }
        }
    }

    public CheckInInfo getCheckInInfo() {
        return mCheckInInfo;
    }

    private void bindCheckInfo() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindCheckInInfo();
                }
            }
        };
        synchronized (mLock) {
            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(runnable);
            } else {
                mMainHandler.post(runnable);
            }
        }
    }

    /**
     * With the sign module enabled and a non-empty tip, category items whose content URL matches
     * the "signIn" config URL by host and path are marked to show the tip.
     */
    private void bindCheckInInfo(HomeBean homeBean) {
        if (homeBean == null) {
            return;
        }
        if (mCheckInInfo == null || mCheckInInfo.getEntry() == null) {
            return;
        }
        CheckInInfo.CheckInInfoEntry entry = mCheckInInfo.getEntry();
        if (!entry.isSignModuleEnabled() || TextUtils.isEmpty(entry.getCoverTip())) {
            return;
        }

        List<MartShowRow> content = homeBean.getContent();
        String configUrl = UrlProvider.getConfigUrl(mContext, "signIn");
        for (MartShowRow row : content) {
            if (!(row instanceof Category.CategoryRow)) continue;
            List<MartShowCell> cells = row.getMartShowCells();
            if (cells == null) continue;
            for (MartShowCell cell : cells) {
                if (cell == null || !(cell instanceof Category.CategoryItem)) continue;
                if (Utils.matchHostPath(cell.getContentUrl(), configUrl)) {
                    Category.CategoryItem item = (Category.CategoryItem) cell;
                    item.setShowCheckInTips(true);
                    item.setTips(entry.getCoverTip());
                }
            }
        }
    }

    private boolean shoudLoadAgain = false;

    private void getSelfValidShop(double latitude, double longitude) {
        // Queries the home overview for the organisation at the given coordinates; -1, -1 is sent
        // when there is no fix.
        String url = UrlProvider.getFullUrl("landmark/homepage/queryAppHomePageOverview");
        RequestBuilder.obtain().setUrl(url).get().addParam("organizeId", Constants.getOidParam()).addParam("lat", latitude).addParam("lng", longitude).into(this, "getSelfValidShop").buildJsonRequest(NoServiceResponse.class).send();
    }

    @NetworkCallback(name = "getSelfValidShop", type = ResponseType.SUCCESS)
    public void getSelfValidShopSuccess(NoServiceResponse response) {
        // The no-service bean is bound from the finally block, so it reaches the home screen even
        // when the response is empty or fails to bind.
        HomeBean home = createNoServiceResponse();
        try {
            if (response != null && response.getEntry() != null) {
                response.bindHomeBean(home);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bindOperationInfo(home);
        }
    }

    @NetworkCallback(name = "getSelfValidShop", type = ResponseType.FAILED)
    public void getSelfValidShopFailed(CommonError error) {
        // Code -1 is not intercepted, so this error reaches the home screen directly.
        HomeBean temp = new HomeBean();
        temp.setCode(-1);
        bindOperationInfo(temp);
    }

    /***************************** order ********************************/
    public interface OrderCallbacks {
        /**
         * Called on the main thread. First pages and luck-game info may be queued while no order
         * screen is registered; later pages are not queued.
         */
        void onBindOrderInfo(OrderResponse response);

        void onBindMoreOrderInfo(OrderResponse response);

        void onBindLuckGameInfo(CheckLuckGame checkLuckGame);
    }

    private OrderCallbacks mOrderCallback;
    /**
     * Order runnables queued while no order callback is registered.
     */
    private List<Runnable> mOrderPaddingRunnable = new ArrayList<>();
    /**
     * Last requested page per order type; it is updated before each request is sent.
     */
    private Map<Integer, Integer> mOrderPageMap = new Hashtable<>();

    public void setOrderCallback(OrderCallbacks callback) {
        // A non-null callback replays and clears every queued order runnable; null only detaches.
        mOrderCallback = callback;
        if (mOrderCallback != null) {
            for (Runnable runnable : mOrderPaddingRunnable) {
                mMainHandler.post(runnable);
            }
            mOrderPaddingRunnable.clear();
        }
    }

    public void onOrderCallbackDestroy(OrderCallbacks callback) {
        if (callback == mOrderCallback) {
            setOrderCallback(null);
        }
    }

    private void bindOrderInfo(final OrderResponse orderResponse) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mOrderCallback != null) {
                    mOrderCallback.onBindOrderInfo(orderResponse);
                }
            }
        };
        // Queued under mLock when no order screen is registered.
        synchronized (mLock) {
            if (mOrderCallback == null) {
                mOrderPaddingRunnable.add(runnable);
            } else {
                postMainTask(runnable);
            }
        }
    }

    /**
     * Not queued: if no callback exists when the runnable runs, the page is dropped.
     */
    private void bindMoreOrderInfo(final OrderResponse orderResponse) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mOrderCallback != null) {
                    mOrderCallback.onBindMoreOrderInfo(orderResponse);
                }
            }
        };
        postMainTask(runnable);
    }

    private void bindLuckGameInfo(final CheckLuckGame checkLuckGame) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mOrderCallback != null) {
                    mOrderCallback.onBindLuckGameInfo(checkLuckGame);
                }
            }
        };
        synchronized (mLock) {
            if (mOrderCallback == null) {
                mOrderPaddingRunnable.add(runnable);
            } else {
                postMainTask(runnable);
            }
        }
    }

    public void loadOrder(int orderType) {
        // Offline, a code -1 response for that type is delivered as first-page info, with a toast.
        if (!isNetworkAvailable()) {
            OrderResponse response = new OrderResponse();
            response.getConnectionCode().setCode(-1);
            response.setOrderType(orderType);
            Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
            bindOrderInfo(response);
            return;
        }
        loadOrder(orderType, 1);
    }

    public void loadMoreOrder(int orderType) {
        // Requests the page after the last recorded one. If type 1 last loaded page 2, this asks
        // for page 3; with no record it asks for page 1.
        int defaultPageIndex = 0;
        if (mOrderPageMap.containsKey(orderType)) {
            defaultPageIndex = mOrderPageMap.get(orderType);
        }
        int newPageIndex = defaultPageIndex + 1;
        loadOrder(orderType, newPageIndex);
    }

    private void loadOrder(int orderType, int pageIndex) {
        // The page is recorded before sending, so a failed request still advances the next
        // loadMoreOrder.
        mOrderPageMap.put(orderType, pageIndex);
        String url = UrlProvider.getQueryOrderUrl();
        List<String> statusList = new ArrayList<>();
        // Type 1 asks for statuses 1, 2 and 3, type 2 for status 4 and type 3 for statuses 5 and
        // 6. Any other type sends an empty list. Pages hold 15 orders.
        if (orderType == 1) {
            statusList.add("1");
            statusList.add("2");
            statusList.add("3");
        } else if (orderType == 2) {
            statusList.add("4");
        } else if (orderType == 3) {
            statusList.add("5");
            statusList.add("6");
        }
        RequestBuilder.obtain().postJson().setUrl(url).addParam("statusList", statusList).addParam("pageNum", pageIndex).addParam("pageSize", 15).addParam("caller", 1).into(this, "loadOrder", orderType, pageIndex).buildJsonRequest(OrderResponse.class).send();
    }

    @NetworkCallback(name = "loadOrder", type = ResponseType.SUCCESS)
    public void loadOrderSuccess(OrderResponse response, int orderType, int pageIndex) {
        // A null response is passed to the screen as-is; pages after the first go to
        // onBindMoreOrderInfo.
        if (response != null) {
            response.checkContent();
            response.setOrderType(orderType);
        }
        if (pageIndex > 1) {
            bindMoreOrderInfo(response);
        } else {
            bindOrderInfo(response);
        }
    }

    @NetworkCallback(name = "loadOrder", type = ResponseType.FAILED)
    public void loadOrderFailed(CommonError error, int orderType, int pageIndex) {
        // Builds a response carrying the error's message, status and code, and delivers it as
        // first-page info even when a later page failed.
        OrderResponse response = new OrderResponse();
        response.setMessage(error.getMessage());
        response.setStatus(error.isStatus());
        response.setResponseCode(error.getResponseCode());
        response.setConnectionCode(ConnectionCode.CODE_SERVICE_ERROR);
        response.setOrderType(orderType);
        response.checkContent();
        bindOrderInfo(response);
    }

    public void loadOrderLuckGame() {
        // Skipped while coupon notifications are dismissed.
        if (dismissCouponNotify) {
            return;
        }
        String url = UrlProvider.getCheckLuckGameUrl();
        RequestBuilder.obtain().get().setUrl(url).into(this, "loadOrderLuckGameSuccess").buildJsonRequest(CheckLuckGame.class).send();
    }

    @NetworkCallback(name = "loadOrderLuckGameSuccess", type = ResponseType.SUCCESS)
    private void loadOrderLuckGameSuccess(CheckLuckGame checkLuckGame) {
        if (checkLuckGame == null) {
            return;
        }
        bindLuckGameInfo(checkLuckGame);
    }

    // 消息中心新消息状态
    public void getNewMessageState(Context context, boolean needQuery, String reminderKey) {
        // Queries only when asked and a mobile number is stored, sending identity "9".
        if (needQuery) {
            String mobile = PreferenceProvider.instance(context).getMobile();
            if (TextUtils.isEmpty(mobile)) {
                return;
            }
            String url = UrlProvider.getMsgCenterUrl();
            RequestBuilder.obtain().get().setUrl(url).addParam("mobile", mobile).addParam("identity", "9").into(this, "getNewMessageState", url, reminderKey).buildStringRequest().send();
        }
    }

    @NetworkCallback(name = "getNewMessageState", type = ResponseType.SUCCESS)
    public void getNewMessageStateSuccess(String result, String url, String reminderKey) {
        // Only a set point flag changes the reminder, to visibility 0 (View.VISIBLE); otherwise it
        // is left as it is.
        NewMessage message = JSON.parseObject(result, NewMessage.class);
        if (message != null && message.isPoint()) {
            ReminderViewController.getInstance().syncVisibility(reminderKey, 0);
        }
    }

    @NetworkCallback(name = "getNewMessageState", type = ResponseType.FAILED)
    public void getNewMessageStateFailed(CommonError error, String url, String reminderKey) {
    }

    private void updateWelcomeAds(String city, String shopIds) {
        // Requests welcome ads for the city and shop ids, with the organisation parameter.
        String host = UrlProvider.getWelcomeAdsUrl();
        RequestBuilder.obtain().get().setUrl(host).addParam("cityCode", city).addParam("shopIds", shopIds).addParam("organizeId", Constants.getOidParam()).into(this, "getWelcomeAds").buildJsonRequest(WelcomeAds.class).send();
    }

    @NetworkCallback(name = "getWelcomeAds", type = ResponseType.SUCCESS)
    private void getWelcomeAdsSuccess(WelcomeAds welcomeAds) {
        // Only the entry at key 0 of the start-page map is kept. A missing map, or no key 0,
        // stores null and clears the cache.
        Map<Integer, WelcomeAds.WelcomeAdsNew> newMap = welcomeAds.getEntry().getStart_page();
        if (newMap == null) {
            saveWelcomeAdsInfo(null);
        } else {

            WelcomeAds.WelcomeAdsNew adsNew = newMap.get(0);
            saveWelcomeAdsInfo(adsNew);
        }
    }


    public WelcomeAds.WelcomeAdsNew getWelcomeAdsInfo() {
        // Returns the cached ad only while start <= now <= end. An empty cache, a parse failure or
        // a date conversion failure returns null.
        String json = mPreference.getWelcomeAdsInfo();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            WelcomeAds.WelcomeAdsNew welcomeAds = JSON.parseObject(json, WelcomeAds.WelcomeAdsNew.class);
            long currentTime = System.currentTimeMillis();
            long start = DateTimeConvertUtil.convertStringToLong(welcomeAds.getStartTime());
            long end = DateTimeConvertUtil.convertStringToLong(welcomeAds.getEndTime());
            if (currentTime < start || end < currentTime) {
                return null;
            }
            return welcomeAds;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void saveWelcomeAdsInfo(WelcomeAds.WelcomeAdsNew welcomeAdsNew) {
        // Null is stored as an empty string, which getWelcomeAdsInfo reads as no ad.
        String json = welcomeAdsNew == null ? "" : JSON.toJSONString(welcomeAdsNew);
        mPreference.setWelcomeAdsInfo(json);
    }

    @NetworkCallback(name = "getWelcomeAds", type = ResponseType.FAILED)
    private void getWelcomeAdsFailed(CommonError error) {
        // A failed request clears the cached ad, so an old one is not shown.
        saveWelcomeAdsInfo(null);
    }
}
