/*
 * Records tagged statistics events, stamping each with the current area, user, version and network
 * values, and hands them to a StatisticsExecutor that gets this module as its StatisticsBuilder.
 * buildStatistics completes a record later by adding the device string and OS, and it refills any
 * of those four values that are blank. onCreate must run before insert or a lifecycle callback,
 * because it creates the executor, reads the network and version, and binds the key sets. A
 * connectivity receiver keeps the network value current and asks for an upload when the network is
 * available. Moving to the background asks for an immediate upload.
 */
package com.raldavik.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IStatistic;
import com.raldavik.statistics.model.BindInfo;
import com.raldavik.statistics.model.StatisticsInfo;
import com.raldavik.utils.NetworkUtils;
import com.raldavik.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

public class StatisticsModule extends IModule implements IStatistic,StatisticsBuilder{

    private static final int MAX_LOG_COUNT = 100;

    private static final long INTERVAL = 5 * 1000;

    //用户如果想在统计信息中添加字段，在此处添加字段名称常量
    private static final String CITY = "city";
    private static final String SHOP_ID = "shopIds";
    private static final String LAT = "lat";
    private static final String LNG = "lng";

    /**
     * These keys are also bound to mArea in onCreate, so their values go into the area string.
     */
    private static final String LANDMARK_ID = "landmarkId";
    private static final String LANDMARK_CITY = "landmarkCity";
    private static final String LANDMARK_LAT = "landmarkLat";
    private static final String LANDMARK_LNG = "landmarkLng";

    /**
     * PHONE is the only key bound to mUser.
     */
    private static final String PHONE = "phone";

    /**
     * MODEL and RELEASE are filled from Build in onCreate, while UA and UDID get values only
     * through bindData.
     */
    private static final String MODEL = "model";
    private static final String UA = "UA";
    private static final String RELEASE = "release";
    private static final String UDID = "udid";

    /**
     * Created in onCreate, so it is null until then, and insert or appLaunch called earlier would
     * throw a NullPointerException.
     */
    private StatisticsExecutor mExecutor;

    private Huskies mHuskies;

    private String mVersionName;
    private String mOS;
    private String mIp;
    /**
     * Refreshed by the Huskies receiver on each connectivity change, so records take the network
     * current at insert time.
     */
    private String mNetwork;

    /**
     * Each BindInfo gets its keys from bindKey in onCreate and its values from bindValue, and
     * getInfoString gives the string stored in the record.
     */
    private BindInfo mArea = new BindInfo();
    private BindInfo mUser = new BindInfo();
    private BindInfo mDevice = new BindInfo();

    /**
     * Captures area, user, version, network and time when the event happens, and leaves dev and os
     * for buildStatistics to add.
     */
    private StatisticsInfo getStatisticsInfo(String key, String value){
        StatisticsInfo info = new StatisticsInfo();
        info.setId(null);
        info.setArea(mArea.getInfoString());
        info.setUser(mUser.getInfoString());
        info.setVer(mVersionName);
        info.setNet(mNetwork);
        info.setTime(System.currentTimeMillis());
        info.setTagKey(key);
        info.setTagValue(value);
        return info;
    }

    @Override
    public void bindData(Map<String, String> data) {
        if(data == null){
            return;
        }
        mArea.bindValue(data);
        mUser.bindValue(data);
        mDevice.bindValue(data);
    }

    @Override
    public void insert(String key, String value) {
        // An empty or null key drops the event, and so does a null value, but an empty-string
        // value is still recorded.
        if(TextUtils.isEmpty(key) || value == null){
            return;
        }
        StatisticsInfo info = getStatisticsInfo(key, value);
        mExecutor.queueStatistic(info);
    }

    @Override
    public void onCreate() {
        mExecutor = new StatisticsExecutor(mContext, this);
        mHuskies = new Huskies(mContext);
        mNetwork = NetworkUtils.getNetwork(mContext);
        mIp = NetworkUtils.getIPAddress(mContext);
        mVersionName = Utilities.getVersionName(mContext);
        mOS = "Android";

        //具体添加字段到对应的模块定义
        mArea.bindKey(CITY,LAT,LNG,SHOP_ID,LANDMARK_ID,LANDMARK_CITY,LANDMARK_LAT,LANDMARK_LNG);
        mUser.bindKey(PHONE);
        mDevice.bindKey(MODEL,RELEASE,UA,UDID);
        // Device values are bound after the keys above, and only release and model are known at
        // this point.
        Map<String,String> deviceInfo = new HashMap<String, String>();
        deviceInfo.put(RELEASE, Build.VERSION.RELEASE);
        deviceInfo.put(MODEL,Build.MODEL);
        //此处继续添加其他信息
        mDevice.bindValue(deviceInfo);
    }

    @Override
    public String getName() {
        return IStatistic.class.getName();
    }

    @Override
    protected void appLaunch() {
        mExecutor.start();
    }

    @Override
    protected void enterForeground() {

    }

    @Override
    protected void enterBackground() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mExecutor != null){
                    mExecutor.notifyUploadImmediately();
                }
            }
        }, 500);
    }

    @Override
    public StatisticsInfo buildStatistics(Object data) {
        if(data instanceof StatisticsInfo){
            StatisticsInfo info = (StatisticsInfo)data;
            info.setDev(mDevice.getInfoString());
            info.setOs(mOS);
            String ver = info.getVer();
            String user = info.getUser();
            String area = info.getArea();
            String net = info.getNet();
            if(TextUtils.isEmpty(ver)){
                info.setVer(mVersionName);
            }
            if(TextUtils.isEmpty(user)){
                info.setUser(mUser.getInfoString());
            }
            if(TextUtils.isEmpty(area)){
                info.setArea(mArea.getInfoString());
            }
            if(TextUtils.isEmpty(net)){
                info.setNet(mNetwork);
            }
            return info;
        }
        return null;
    }

    /**
     * Registers itself in its constructor on the application context, so it stays registered for
     * as long as that context lives unless unregisterBroadcast is called.
     */
    public class Huskies extends BroadcastReceiver {
        public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

        private Context context;

        public Huskies(Context context) {
            this.context = context.getApplicationContext();
            registerBroadcast();
        }

        private void registerBroadcast() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_CONNECTIVITY_CHANGE);
            context.registerReceiver(this, intentFilter);
        }

        public void unregisterBroadcast() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ACTION_CONNECTIVITY_CHANGE)) {
                // Reads through the outer mContext rather than the context passed in, then signals
                // the executor only when NetworkUtils reports the network as available.
                mNetwork = NetworkUtils.getNetwork(mContext);
                mIp = NetworkUtils.getIPAddress(mContext);
                if (NetworkUtils.isAvailable(mContext)) {
                    mExecutor.notifyUpload();
                }

            }
        }
    }
}
