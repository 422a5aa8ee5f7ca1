package ldd.zhcm.banklibrary.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.linkface.liveness.network.InitLicenseCallback;
import com.linkface.liveness.util.LFLivenessSDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ldd.zhcm.banklibrary.app.AppInfoUtil;
import ldd.zhcm.banklibrary.identityinterface.ConfirmListener;
import ldd.zhcm.banklibrary.identityinterface.Iidentify;
import ldd.zhcm.banklibrary.identityinterface.RequestCallBack;
import ldd.zhcm.banklibrary.ui.IdentifyWebActivity;

/**
 * Stand-in for the identity SDK's manager (vendor code not available). Device details and the
 * JSON helpers are real; the vendor's real-name and licence service is not rebuilt and always
 * refuses: the licence is reported invalid and no SDK token is issued.
 */
public class IdentifySDKManager implements Iidentify {

    private Context context;

    @Override
    public void initSDK(Context context, String SDKType, String SDKVersion, String applicationID) {
        install((Application) context.getApplicationContext());
    }

    @Override
    public void install(Application application) {
        context = application;
        AppInfoUtil.init(application);
    }

    @Override
    public void initLicense(Context context, InitLicenseCallback callback) {
        boolean valid = LFLivenessSDKUtil.checkLicenseValid(context);
        callback.onResult(valid, valid ? "" : LFLivenessSDKUtil.LICENSE_INVALID);
    }

    @Override
    public void setIdentifyID(String ID) {
        IdentifyWebActivity.userCardNumber = ID;
    }

    @Override
    public void identifyConfirm(Activity context, String identifyType, ConfirmListener listener) {
        IdentifyWebActivity.confirmListener = listener;
        context.startActivity(new Intent(context, IdentifyWebActivity.class).putExtra("token", identifyType));
    }

    @Override
    public String map2Json(Map map) {
        return new JSONObject(map).toString();
    }

    @Override
    public Map<String, Object> json2Map(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public String getSdkType() {
        return "Android";
    }

    @Override
    public String getSdkVersion() {
        return "1.0.0";
    }

    @Override
    public String getSdkDesc() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Override
    public String getSdkImei() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getSdkIP() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getSdkOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getApplicationId() {
        return context.getPackageName();
    }

    @Override
    public void getSDKToken(String fsb, String appSk, String incsToken, RequestCallBack callBack) {
        // The token service sits behind the vendor licence, which this build does not hold.
        callBack.onFailure(LFLivenessSDKUtil.LICENSE_INVALID);
    }
}
