/*
 * Static entry points that the login screens call when a login attempt ends. On success,
 * loginSuccees parses the server reply. When its "status" is true, saveLoginInfo copies the nested
 * entry and userInfo fields into PreferenceProvider, passes the mobile number to the IPush module
 * and notifies the IUser module. notifyLoginStatusChanged then broadcasts through SActionManager.
 * Failure and cancellation are forwarded to LoginContext.getInstance(context), and cancel also
 * broadcasts "login_cancel".
 */
package com.raldavik.login.context;

import android.content.Context;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.login.base.inf.IBase;
import com.raldavik.runtime.IPush;
import com.raldavik.runtime.IUser;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.utils.JsonMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginHelper {

    /**
     * Reads the device info held by LoginContext; the bind-mobile presenter uses it to fill the
     * push-token request parameters.
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        return LoginContext.getInstance(context).getDeviceInfo();
    }

    /**
     * 登录成功
     *
     * @param result 结果字符串
     */
    public static void loginSuccees(Context context, String result) {
        // A null result, a false status or a parse failure saves nothing and broadcasts nothing.
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                // getBoolean throws when "status" is missing or not a boolean (or the text
                // "true"/"false"), which lands in the catch below.
                boolean status = json.getBoolean("status");
                if (status) {
                    // saveLoginInfo catches its own exceptions, so the broadcast on the next line
                    // still fires when saving stops partway.
                    saveLoginInfo(context, json);
                    notifyLoginStatusChanged(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登录失败
     */
    public static void loginFail(Context context) {
        LoginContext.getInstance(context).loginFail();
    }

    /**
     * 取消登录
     */
    public static void cancel(Context context) {
        LoginContext.getInstance(context).cancel();
        // Unlike loginFail, cancellation is also broadcast, as "login_cancel" with an empty
        // message.
        notifyLoginCancel();
    }

    /**
     * 保存用户信息
     *
     * @param context 上下文
     * @param json    数据
     */
    private static void saveLoginInfo(Context context, JSONObject json) {
        try {
            // "entry" is read as text and parsed again; org.json getString also returns a nested
            // object as its JSON text, so either form parses here.
            String entryStr = json.getString("entry");
            JSONObject entryObject = new JSONObject(entryStr);
            boolean isNewUser = false;
            // isNull is true both for a missing key and for a JSON null, so either case keeps the
            // default false.
            if (!entryObject.isNull("isNewUser")) {
                isNewUser = entryObject.getBoolean("isNewUser");
            }

            PreferenceProvider provider = PreferenceProvider.instance(context);
            // A missing "sk" throws here, and since one catch covers the whole method, none of the
            // user fields below are stored.
            provider.setSalt(entryObject.getString("sk"));

            Map map = JsonMapper.json2map(entryObject.getString("userInfo"));
            // The avatar is cast, so a missing key stays null, while String.valueOf turns a
            // missing mobile or userId into the text "null" before it is stored.
            String uAvatar = (String) map.get("avatar");
            String uMobile = String.valueOf(map.get("mobile"));
            String uId = String.valueOf(map.get("userId"));
            provider.setUserAvatar(uAvatar);
            provider.setUserId(uId);
            provider.setMobile(uMobile);
            provider.setIsNewUser(isNewUser); // 设置是否是新用户
            provider.setIsLogin(true);

            // The push module is looked up at runtime and skipped when it is not registered.
            IPush module = ModuleManager.getModule(IPush.class);
            if (module != null) {
                module.bindData("pushPhone", uMobile);
            }

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("userAvatar", uAvatar);
            paramsMap.put("userMobile", uMobile);
            // The locally stored avatar path is sent alongside the server-supplied fields.
            paramsMap.put("userLogoPath", provider.getUserIconLocalPath());
            paramsMap.put("isSetPwd", String.valueOf(true
            )); // 永远是true

            ModuleManager.getModule(IUser.class).onLogin(paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录状态改变
     *
     * @param success 是否已登录
     */
    public static void notifyLoginStatusChanged(boolean success) {
        SActionMessage am = new SActionMessage();
        // The flag travels as text, "true" or "false", in msg.
        am.msg = String.valueOf(success);
        SActionManager.getInstance().triggerAction("login_status_changed", am);
    }

    /**
     * 登录取消
     */
    public static void notifyLoginCancel() {
        SActionMessage am = new SActionMessage();
        SActionManager.getInstance().triggerAction("login_cancel", am);
    }

    public static IBase getBaseImpl(Context context) {
        return null;
    }
}
