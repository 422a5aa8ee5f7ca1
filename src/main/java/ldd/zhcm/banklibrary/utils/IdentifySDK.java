/*
 * Provides one shared instance for the whole process that implements Iidentify by passing every
 * call, arguments and return values unchanged, to a single IdentifySDKManager. Callers get it
 * through getInstance and then use initSDK, initLicense, install, token, confirm and device-info
 * methods on it. This class enforces no call order; any order the SDK needs is left to the
 * manager.
 */
package ldd.zhcm.banklibrary.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.linkface.liveness.network.InitLicenseCallback;

import java.util.Map;

import ldd.zhcm.banklibrary.manager.IdentifySDKManager;
import ldd.zhcm.banklibrary.identityinterface.ConfirmListener;
import ldd.zhcm.banklibrary.identityinterface.Iidentify;
import ldd.zhcm.banklibrary.identityinterface.RequestCallBack;

public class IdentifySDK  implements Iidentify {

    private Iidentify identitySDKManager;
    /**
     * Marked volatile so that, under double-checked locking, another thread cannot see a reference
     * to an object whose constructor has not finished.
     */
    private static volatile IdentifySDK sSoleInstance = null;

    /**
     * 单例模式只提供私有构造方法，设置私有化IdentifySDKManager
     */
    private IdentifySDK() {
        //private constructor
        //防止反射进行强制实例化
        if (sSoleInstance != null) {
            // This check only blocks creation after the singleton already exists, for example a
            // second construction through reflection.
            throw new RuntimeException("Use getInstance() method to get the single instance of this IdentifySDK.class.");
        }
        // Each method below forwards to this delegate, so replacing it changes the behavior of the
        // whole facade.
        this.identitySDKManager=new IdentifySDKManager();
    }

    /**
     * 提供获取单例的静态方法
     * 在单例的获取方法中采用双重检查锁定(DCL)单例模式，解决多线程并发问题
     */
    public static IdentifySDK getInstance() {
        // An unlocked fast path: once the instance is set, later calls never take the lock.
        if (sSoleInstance == null) {
            synchronized (IdentifySDK.class) {
                // A second check under the lock, so if two threads both passed the first check,
                // only one of them constructs the instance.
                if (sSoleInstance == null) {
                    sSoleInstance = new IdentifySDK();
                }
            }
        }
        return sSoleInstance;
    }

    @Override
    public void initSDK(Context context, String url, String appid, String securitycode) {
        identitySDKManager.initSDK(context, url, appid, securitycode);
    }

    @Override
    public void initLicense(Context context, InitLicenseCallback initLicenseCallback) {
        identitySDKManager.initLicense(context,  initLicenseCallback);
    }

    @Override
    public void install(Application application) {
        identitySDKManager.install(application);
    }

    @Override
    public void getSDKToken(String url, String appid, String securitycode, RequestCallBack requestCallBack) {
        identitySDKManager.getSDKToken(url, appid, securitycode, requestCallBack);
    }

    @Override
    public void setIdentifyID(String identifyID) {
        identitySDKManager.setIdentifyID(identifyID);
    }

    @Override
    public void identifyConfirm(Activity fragmentActivity, String s, ConfirmListener confirmListener) {
        identitySDKManager.identifyConfirm(fragmentActivity,s,confirmListener);
    }

    @Override
    public String getSdkVersion() {
        return identitySDKManager.getSdkVersion();
    }

    @Override
    public String getSdkDesc() {
        return identitySDKManager.getSdkDesc();
    }

    @Override
    public String getSdkType() {
        return identitySDKManager.getSdkType();
    }

    @Override
    public String getSdkIP() {
        return identitySDKManager.getSdkIP();
    }

    @Override
    public String getApplicationId() {
        return identitySDKManager.getApplicationId();
    }

    @Override
    public String getSdkOsVersion() {
        return identitySDKManager.getSdkOsVersion();
    }

    @Override
    public String getSdkImei() {
        return identitySDKManager.getSdkImei();
    }

    @Override
    public String map2Json(Map params) {
        return identitySDKManager.map2Json(params);
    }

    @Override
    public Map<String, Object> json2Map(String paramsJson) {
        return identitySDKManager.json2Map(paramsJson);
    }
}
