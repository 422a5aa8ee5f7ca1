/*
 * Contract for an identity-verification SDK wrapper. It covers SDK, license and identity-id setup,
 * and an identity confirmation that reports through a ConfirmListener. It also has map and JSON
 * conversion helpers, getters for SDK and device details, and a token request that answers through
 * a RequestCallBack.
 */
package ldd.zhcm.banklibrary.identityinterface;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.linkface.liveness.network.InitLicenseCallback;

import java.util.Map;

public interface Iidentify {
    //初始化 SDK
    void initSDK(Context context, String SDKType, String SDKVersion, String applicationID);
    void install(Application application);
    //初始化 LinkFace
    void initLicense(Context context, InitLicenseCallback callback);
    //SetID
    void setIdentifyID(String ID);
    //身份确认
    void identifyConfirm(Activity context,String identifyType, ConfirmListener listener);
    //MapToJson
    String map2Json(Map map);
    //JsonToMap
    Map<String,Object> json2Map(String json);
    //SDK Type
    String getSdkType();
    //Version
    String getSdkVersion();
    //描述
    String getSdkDesc();
    //IMEI
    String getSdkImei();
    //IP
    String getSdkIP();
    //OsVer
    String getSdkOsVersion();
    //应用ID
    String getApplicationId();

    /**
     * The raw RequestCallBack type leaves the type of the value passed to onSucess unfixed by this
     * contract.
     */
    void getSDKToken(String fsb, String appSk, String incsToken, RequestCallBack callBack);
}
