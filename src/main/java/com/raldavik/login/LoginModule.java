/*
 * Sends the user-info, logout and login-status requests and reacts to their results.
 * NetworkCallback annotations pair each handler with the name passed to into. Login state lives in
 * PreferenceProvider; on login or logout it is updated first, then other modules are told.
 * Outcomes reach other code through SActionManager actions, with a numeric code in the message's
 * what field and a callId or server message in msg.
 */
package com.raldavik.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.login.bean.LoginUserInfo;
import com.raldavik.login.context.LoginErrorCode;
import com.raldavik.login.provider.LoginUrlProvider;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IPush;
import com.raldavik.runtime.IUpdate;
import com.raldavik.runtime.IUser;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.TraceBuilder;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.utils.JsonMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 处理开放的方法, 如需要通知其他模块的登录状态变化, 在这里处理
 */

public class LoginModule extends IModule implements ILogin {
	@Override
	protected void appLaunch() {

	}

	@Override
	public void onCreate() {

	}


	@Override
	protected void enterForeground() {

	}

	@Override
	protected void enterBackground() {

	}

	@Override
	public boolean getIsLogin(Context context) {
		return PreferenceProvider.instance(context).getIsLogin();
	}

	@Override
	public void getUserInfo() {

		// The "getUserInfo" name given to into routes the reply to getUserInfoSuccess or
		// getUserInfoFailed.
		String url = LoginUrlProvider.getUserInfoUrlV2();
		RequestBuilder.obtain().get().setUrl(url)
				.addParam("kaId", Constants.getKAId()).into(this, "getUserInfo")
				.buildStringRequest().send();
	}

	@NetworkCallback(name = "getUserInfo", type = ResponseType.SUCCESS)
	public void getUserInfoSuccess(String response) {
		// Any exception from JSON parsing, a missing key or a bad cast is caught and printed. A
		// failure before the preference writes leaves stored state unchanged, while one after them
		// leaves the new profile stored.
		try {
			JSONObject object = new JSONObject(response);
			if (object.getBoolean("status")) {
				JSONObject entry = object.getJSONObject("entry");
				if(entry == null) return;

				Map<String, Object> map = JsonMapper.json2map(entry.getString("userInfo"));
				String userNick = (String) map.get("userNick");
				String avatar = (String) map.get("avatar");
				String mobile = (String) map.get("mobile");
				String userId = (String) map.get("userId");
				// Unboxing fails if hasPwd is missing from the user info, which ends the whole
				// update before anything is stored.
				boolean hasPwd = (boolean)map.get("hasPwd");
				LoginUserInfo userInfo = new LoginUserInfo();
				// Only the encrypted user info and iv are kept together as a JSON string; the
				// plain fields are stored one by one below.
				userInfo.setEncryptedUserInfo(entry.getString("encryptedUserInfo"));
				userInfo.setIv(entry.getString("iv"));
				String loginUserInfo = JSON.toJSONString(userInfo);

				PreferenceProvider provider = PreferenceProvider.instance(mContext);
				provider.setLoginUserInfo(loginUserInfo);
				provider.setIsLogin(true);
				provider.setUserNick(userNick);
				provider.setUserAvatar(avatar);
				provider.setUserId(userId);
				provider.setMobile(mobile);
				provider.setHasPwd(hasPwd);

				Map<String, String> loginInfo = new HashMap<>();
				loginInfo.put("userAvatar", avatar);
				loginInfo.put("userMobile", mobile);
				String iconPath = provider.getUserIconLocalPath();
				loginInfo.put("userLogoPath", iconPath);
				loginInfo.put("isSetPwd", String.valueOf(hasPwd));
				// The user, push and update modules are each fetched and null-checked, so a
				// missing one is skipped without stopping the rest.
				IUser user = ModuleManager.getModule(IUser.class);
				if (user != null) {
					user.onLogin(loginInfo);
				}

				IPush push = ModuleManager.getModule(IPush.class);
				if(push != null){
					push.bindData("pushPhone", mobile);
					push.bindAccount();
				}

				TraceBuilder builder = TraceBuilder.obtain();
				builder.phone(mobile);
				AppTraceTool.build(builder);

				IUpdate update = ModuleManager.getModule(IUpdate.class);
				if (update != null) {
					update.setUserId(mobile);
				}

			} else {
				// A false status while the flag is still set runs the local logout path with null
				// arguments. That path clears state and notifies modules but posts no logout_msg.
				ILogin logIn = ModuleManager.getModule(ILogin.class);
				if (logIn.getIsLogin(mContext)) {
					logOutSuccess(null, null);
				}
				PreferenceProvider.instance(mContext).setIsLogin(false);
				IUser user = ModuleManager.getModule(IUser.class);
				user.logOut();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@NetworkCallback(name = "getUserInfo", type = ResponseType.FAILED)
	private void getUserInfoFailed(CommonError error) {

	}

	@Override
	public void logOut(String callId) {
		// The callId given to into comes back as the second argument of logOutSuccess or
		// logOutFailed.
		String logoutUrl = LoginUrlProvider.getLogoutUrl();
		RequestBuilder.obtain().postJson().setUrl(logoutUrl)
				.addParam("role", "buyer").addParam("kaId", Constants.getKAId())
				.into(this, "logOut", callId)
				.buildJsonRequest(CommonResponse.class).send();
	}

	@NetworkCallback(name = "logOut", type = ResponseType.SUCCESS)
	public void logOutSuccess(CommonResponse response, String callId) {
		PreferenceProvider.instance(mContext).setIsLogin(false);
		Bundle bundle = new Bundle();
		bundle.putBoolean("login", false);
		bundle.putString("userNick", "");
		bundle.putString("mobile", "");
		bundle.putString("avatar", "");
		bundle.putBoolean("hasPwd", false);

		notifyLoginStatusChanged(false);

		IUser user = ModuleManager.getModule(IUser.class);
		user.logOut();
		// A null response marks a local logout, such as after a rejected status check, so no
		// logout_msg is posted. Otherwise code 0 carries the server message when callId is empty,
		// else the callId.
		if (response != null) {
			if (TextUtils.isEmpty(callId)) {
				notifyLogOutStatus(0, response.getMessage());
			} else {
				notifyLogOutStatus(0, callId);
			}
		}

		IPush push = ModuleManager.getModule(IPush.class);
		if(push != null){
			push.bindData("pushPhone", "");
			push.unBindAccount();
		}

		TraceBuilder builder = TraceBuilder.obtain();
		builder.phone("");
		AppTraceTool.build(builder);
	}

	@NetworkCallback(name = "logOut", type = ResponseType.FAILED)
	private void logOutFailed(CommonError error, String callId) {
		// Code 1 marks failure, with the error message taking the place of an empty callId.
		if (TextUtils.isEmpty(callId)) {
			notifyLogOutStatus(1, error.getMessage());
		} else {
			notifyLogOutStatus(1, callId);
		}

	}

	@Override
	public void checkLoginStatus(String callId) {
		String url = LoginUrlProvider.getLoginStatusUrl();
		RequestBuilder.obtain().get().setUrl(url)
				.addParam("kaId", Constants.getKAId())
				.into(this, "checkLoginStatus", callId)
				.buildJsonRequest(CommonResponse.class).send();

	}

	@NetworkCallback(name = "checkLoginStatus", type = ResponseType.SUCCESS)
	public void checkLoginStatusSuccess(CommonResponse response, String callId) {
		notifyCheckLoginStatus(0, callId);
	}

	@NetworkCallback(name = "checkLoginStatus", type = ResponseType.FAILED)
	public void checkLoginStatusFailed(CommonResponse response, String callId) {
		// The response code string is parsed as an integer. A not-logged-in code posts code 1 with
		// the callId and clears the local login if the flag is still set. Any other failure posts
		// code 2 with the server message instead of the callId.
		if (Integer.valueOf(response.getResponseCode()) == LoginErrorCode.USER_NOT_LOGIN_ERROR.getValue()) {
			notifyCheckLoginStatus(1, callId);
			if (getIsLogin(mContext)) {
				logOutSuccess(null, null);
			}
		} else {
			notifyCheckLoginStatus(2, response.getMessage());
		}
	}

	@Override
	public String getName() {
		return ILogin.class.getName();
	}

	/**
	 * logout_msg codes: 0 for a server-confirmed logout, 1 for a failed request.
	 */
	private void notifyLogOutStatus(int code, String msg) {
		SActionMessage message = new SActionMessage();
		message.what = code;
		message.msg = msg;
		SActionManager.getInstance().triggerAction("logout_msg", message);
	}

	private void notifyCheckLoginStatus(int code, String msg) {
		SActionMessage message = new SActionMessage();
		message.what = code;
		message.msg = msg;
		SActionManager.getInstance().triggerAction("check_login_status",
				message);
	}

	private void notifyLoginStatusChanged(boolean login) {
		SActionMessage message = new SActionMessage();
		// Only msg is set, to "true" or "false"; what is left unset.
		message.msg = String.valueOf(login);
		SActionManager.getInstance().triggerAction("login_status_changed",
				message);
	}
}
