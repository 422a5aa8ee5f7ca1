/*
 * Push module that initializes SDGPushManager and the message-id database on creation, keeps
 * app-bound key-value data in memory, and forwards phone, voice and account binding to
 * SDGPushManager. Binding the phone key updates the manager's number at once; bindAccount later
 * passes the stored phone, and unBindAccount passes an empty string.
 */
package com.raldavik.push;

import com.raldavik.push.original.SDGPushManager;
import com.raldavik.push.original.data.SDGPushDataBaseHelper;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IPush;

import java.util.HashMap;
import java.util.Map;

/**
 * The push service (IPush): holds the data bound by the app, binds the user's phone as the push
 * account through SDGPushManager and remembers notified message ids in SDGPushDataBaseHelper.
 */
public class PushModule extends IModule implements IPush {

    /**
     * The data is held in memory only and isn't stored by this class.
     */
    private Map<String, String> mData = new HashMap<>();

    @Override
    public String getName() {
        return IPush.class.getName();
    }

    @Override
    public void onCreate() {
        SDGPushManager.getInstance().init(mContext);
        SDGPushDataBaseHelper.getInstance(mContext).init();
    }

    @Override
    protected void enterForeground() {
    }

    @Override
    protected void enterBackground() {
    }

    @Override
    protected void appLaunch() {
    }

    @Override
    public void bindData(String key, String val) {
        mData.put(key, val);
        // Only the phone key also reaches SDGPushManager; every other key stays in mData alone.
        if (PUSH_KEY_PHONE.equals(key)) {
            SDGPushManager.getInstance().setUserPhoneNumber(val);
        }
    }

    @Override
    public String getData(String key) {
        return mData.get(key);
    }

    @Override
    public Integer getVoice(String key) {
        return SDGPushManager.getInstance().getPushInfo().getVoice(key);
    }

    @Override
    public void bindVoice(String key, int voice) {
        SDGPushManager.getInstance().addVoice(key, voice);
    }

    @Override
    public void bindAccount() {
        // Uses the last phone set through bindData, and passes null if none was bound.
        SDGPushManager.getInstance().updateUserPhoneNumber(getData(PUSH_KEY_PHONE));
    }

    @Override
    public void unBindAccount() {
        SDGPushManager.getInstance().updateUserPhoneNumber("");
    }

    /**
     * False the first time an id is seen, which records it; true for a repeat.
     */
    @Override
    public boolean isAlreadyNotify(long msgId) {
        // The message id is stored as its decimal string.
        return !SDGPushDataBaseHelper.getInstance(mContext).merge(String.valueOf(msgId));
    }
}
