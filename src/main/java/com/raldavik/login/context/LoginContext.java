package com.raldavik.login.context;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.raldavik.login.base.inf.IBase;
import com.raldavik.login.provider.GlobalProvider;
import com.raldavik.login.provider.LoginUrlProvider;
import com.raldavik.login.utils.LoginUtils;
import com.raldavik.toast.ToastUtils;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton that holds device info and fans login outcomes out to registered
 * observers.
 */
public class LoginContext {
    public static final String ACTION_TRY_LOGOUT = "action_try_logout";
    public static final String ACTION_ALLOW_LOGOUT = "action_allow_logout";

    public class IUIPage {
        public static final int KEEP_STATUS = 1;
        public static final int DEFAULT_STATUS = 0;
    }

    public interface LoginStatusObserver {
        /**
         * 登录成功
         *
         * @param token
         */
        void loginSuccess(String token);

        /**
         * 退出登录
         */
        void logout();

        /**
         * 登录失败
         */
        void loginFail();

        /**
         * 取消登录
         */
        void cancel();
    }

    private Context mContext;
    private static LoginContext instance;
    private IBase base;
    private DeviceInfo mDeviceInfo;  // 设备信息

    private List<LoginStatusObserver> mLoginStatusObserverList;  // 登录注册页面改变状态时的观察者列表

    /**
     * @return 单例模式，加线程同步锁
     */
    public static synchronized LoginContext getInstance(Context context) {
        // The first caller's context wins; the context passed on later calls is ignored.
        if (instance == null) {
            instance = new LoginContext(context);
        }
        return instance;
    }

    private LoginContext(Context context) {
        // Keeps the application context so the singleton never holds on to an Activity.
        mContext = context.getApplicationContext();
        mDeviceInfo = new DeviceInfo();
        mLoginStatusObserverList = new ArrayList<>();
    }

    /**
     * 进入登陆页面
     *
     * @param context
     */
    public static void startLoginActivity(Context context) {
        Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, context);
    }

    /**
     * 进入登陆页面
     *
     * @param context
     * @param uri
     */
    public static void startLoginActivity(Activity context, String uri) {
        // A null or empty uri opens nothing.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Router.openUri(uri, context);

    }

    /**
     * 设置role
     *
     * @param role
     * @return
     */
    public LoginContext setRole(String role) {
        // Returns the singleton for chaining. This is the same object as this, because only
        // getInstance constructs it.
        mDeviceInfo.setRole(role);
        return instance;
    }

    /**
     * 设置ios设备的Token
     *
     * @param iosToken IOS设备的唯一标识,推送用
     * @return 此参照 可以链式调用, setIosToken(...).setUmengToken(...)....
     */
    public LoginContext setIosToken(String iosToken) {
        mDeviceInfo.setIosToken(iosToken);
        return instance;
    }

    /**
     * 设置个推的token
     *
     * @param getuiToken 个推的Token
     * @return 此参照 可以链式调用, setIosToken(...).setUmengToken(...)....
     */
    public LoginContext setGetuiToken(String getuiToken) {
        mDeviceInfo.setGetuiToken(getuiToken);
        return instance;
    }

    /**
     * 设置友盟的token
     *
     * @param umengToken
     * @return 此参照 可以链式调用, setIosToken(...).setUmengToken(...)....
     */
    public LoginContext setUmengToken(String umengToken) {
        mDeviceInfo.setUmengToken(umengToken);
        return instance;
    }

    /**
     * 设置小米的token
     *
     * @param mipushToken
     * @return 此参照 可以链式调用, setIosToken(...).setUmengToken(...)....
     */
    public LoginContext setMipushToken(String mipushToken) {
        mDeviceInfo.setMipushToken(mipushToken);
        return instance;
    }

    /**
     * 注册一个观察者
     *
     * @param observer 观察者
     */
    public void registerLoginStatusObserver(LoginStatusObserver observer) {
        // Null and already registered observers are ignored. Registration order is notification
        // order.
        if (null != observer && !mLoginStatusObserverList.contains(observer)) {
            mLoginStatusObserverList.add(observer);
        }
    }

    /**
     * 移除一个观察者
     *
     * @param observer 观察者
     */
    public void unRegisterLoginStatusObserver(LoginStatusObserver observer) {
        if (null != observer) {
            for (Iterator<LoginStatusObserver> iterator = mLoginStatusObserverList.iterator(); iterator.hasNext(); ) {
                LoginStatusObserver registered = iterator.next();
                // Matches by identity, while registration checks with equals. At most one entry is
                // removed.
                if (registered == observer) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * 退出登录
     *
     * @param role
     */
    public void logout(String role, boolean showLogoutTips) {
        // With no role, or with tips turned off, observers are told locally and no server call is
        // made. Otherwise they are told only after the server returns SUCCESS, and the server
        // message is shown as a success toast. Any other status does nothing.
        if (TextUtils.isEmpty(role) || !showLogoutTips) {
            // Observers must not register or unregister inside these callbacks, or the for-each
            // over the ArrayList throws ConcurrentModificationException.
            for (LoginStatusObserver observer : mLoginStatusObserverList) {
                observer.logout();
            }
        } else {
            LoginUtils.logout(mContext, role, new LoginCallback() {
                @Override
                public void loginStatus(String message, int status) {
                    if (status == LoginErrorCode.SUCCESS.getValue()) {
                        for (LoginStatusObserver observer : mLoginStatusObserverList) {
                            observer.logout();
                        }
                        ToastUtils.show(mContext.getApplicationContext(), ToastUtils.SUCCESS, message);
                    }
                }
            });
        }
    }

    /**
     * 退出登录
     *
     * @param role
     * @param loginCallback
     */
    public void logout(String role, LoginCallback loginCallback) {
        // Observers are not notified; the caller handles the result.
        LoginUtils.logout(mContext, role, loginCallback);
    }

    /**
     * 检查登录状态
     */
    public void checkLoginStatus() {
        LoginUtils.checkLoginStatus(mContext, new LoginCallback() {
            @Override
            public void loginStatus(String message, int status) {
                // Only USER_NOT_LOGIN_ERROR (10212) logs observers out and shows the message with
                // status -1. Every other status is ignored.
                if (status == LoginErrorCode.USER_NOT_LOGIN_ERROR.getValue()) {
                    for (LoginStatusObserver observer : mLoginStatusObserverList) {
                        observer.logout();
                    }
                    ToastUtils.show(mContext.getApplicationContext(), ToastUtils.ERROR, message);
                }
            }
        });
    }

    /**
     * 检查登录状态
     */
    public void checkLoginStatus(LoginCallback loginCallback) {
        // Observers are not notified; the caller handles the result.
        LoginUtils.checkLoginStatus(mContext, loginCallback);
    }

    /**
     * 获取用户信息
     *
     * @param loginCallback
     */
    public void getUserInfo(LoginCallback loginCallback) {
        LoginUtils.getUserInfo(mContext, loginCallback);
    }

    /**
     * 获取用户信息 V2版本
     *
     * @param loginCallback
     */
    public void getUserInfoV2(LoginCallback loginCallback) {
        String baseUrl = LoginUrlProvider.getUserInfoUrlV2();
        // Same as getUserInfo but against the V2 URL.
        LoginUtils.getUserInfo(mContext, loginCallback, baseUrl);
    }


    /**
     * 微信登陆绑定手机号
     *
     * @param code
     * @param loginCallback
     */
    public void bindWeixin(String code, LoginCallback loginCallback) {
        LoginUtils.bindWeixin(mContext, code, loginCallback);
    }

    /**
     * 微博登陆绑定手机号
     *
     * @param accessToken
     * @param wbUId
     * @param loginCallback
     */
    public void bindWeibo(String accessToken, String wbUId, LoginCallback loginCallback) {
        LoginUtils.bindWeibo(mContext, accessToken, wbUId, loginCallback);
    }

    /**
     * 淘宝登陆绑定手机
     *
     * @param tbCode
     * @param userName
     * @param loginCallback
     */
    public void bindTaobao(String tbCode, String userName, LoginCallback loginCallback) {
        LoginUtils.bindTaobao(mContext, tbCode, userName, loginCallback);
    }

    /**
     * 配置landmarkId
     *
     * @param landmarkId
     */
    public void setLandmarkId(String landmarkId) {
        GlobalProvider.setLandmarkId(mContext, landmarkId);
    }

    /**
     * Package-private, so only classes in this package can reach the shared DeviceInfo.
     */
    DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * Package-private. Observers are called in registration order.
     */
    void loginSuccees(String token) {
        for (LoginStatusObserver observer : mLoginStatusObserverList) {
            observer.loginSuccess(token);
        }
    }

    void loginFail() {
        for (LoginStatusObserver observer : mLoginStatusObserverList) {
            observer.loginFail();
        }
    }

    void cancel() {
        for (LoginStatusObserver observer : mLoginStatusObserverList) {
            observer.cancel();
        }
    }

    /**
     * 吐司
     *
     * @param type 状态
     * @param msg 提示信息
     */
    public void showToast(int type, String msg) {
        // type is one of ToastUtils' SUCCESS, FAIL and ERROR.
        ToastUtils.show(mContext, type, msg);
    }
}
