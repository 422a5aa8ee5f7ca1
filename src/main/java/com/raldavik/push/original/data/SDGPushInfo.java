/*
 * Holds the device and user details the push code reports, such as tokens, device id, phone
 * number, role and app version, and mirrors selected fields in SharedPreferences so that two
 * processes can share them. The constructor sets defaults, with "----" marking an unknown phone,
 * device id or package name, and then reloads the stored values. The which flag decides who writes
 * what. With 0, the XM and GT tokens, device id, package name and voice map are saved; with 1, the
 * phone number, role, highest message id and icon id are saved, and only 1 loads the voice map.
 * getDeviceInfo joins the basic fields into one string.
 */
package com.raldavik.push.original.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.raldavik.push.original.SDGPushManager;
import com.raldavik.push.original.tool.PushLogger;
import com.raldavik.push.original.tool.PushUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SDGPushInfo {
    final String TAG = "SDGPushInfo";
    private String userPhoneNumber; //手机号，预留字段
    private int userRole; //用户角色
    private String appVersion; //程序版本号
    private String deviceId; //设备指纹id
    private String uploadXMToken; //小米设备Token
    private String uploadGTToken; //个推设备Token
    private String packageName;

    private String brand;
    private String device;

    private String os;
    private String osVersion;

    private String longitude;//经度
    private String laitude; //纬度

    private long maxMsgid; //消息合并最大值

    private int iconId;

    /**
     * Maps a message text to a raw sound resource id; addVoice fills it in process 0, and the
     * stored JSON loads it in process 1.
     */
    private HashMap<String, Integer> rawVoices;

    private Context context;

    private String ext;//预留字段

    private int which; //谁使用，如果是0，就是进程1，否则是进程2或者其他

    public SDGPushInfo(Context _context, int _which) {
        which = _which;
        //设备指纹码，如果不能获取，就默认为"----"
        deviceId = "----";
        userPhoneNumber = "----";
        userRole = -1;
        brand = Build.BRAND;
        device = Build.DEVICE;
        osVersion = Build.VERSION.RELEASE;
        os = "android";
        appVersion = "";
        ext = "";
        uploadGTToken = "";
        uploadXMToken = "";
        longitude = "";
        laitude = "";
        maxMsgid = 0;
        iconId = android.R.drawable.btn_default_small;
        rawVoices = new HashMap<String, Integer>();
        packageName = "----";


        if (context != null) {
            return;
        }
        this.context = _context;
        try {
            appVersion = context.getPackageManager().getPackageInfo(PushUtils.getHostPackageName(), 16384).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each field falls back to the default set above when its key is missing, and all defaults
        // stay when no preferences object is returned.
        SharedPreferences sharedPreferences = PushUtils.getSharedPreferences(context);

        if (sharedPreferences != null) {

            uploadGTToken = sharedPreferences.getString("gtClientId", "");
            uploadXMToken = sharedPreferences.getString("xmClientId", "");
            userPhoneNumber = sharedPreferences.getString("userPhoneNumber", "----");
            deviceId = sharedPreferences.getString("deviceId", "----");
            packageName = sharedPreferences.getString("packageName", "----");
            maxMsgid = sharedPreferences.getLong("SDGPushMaxMsgid", 0);
            userRole = sharedPreferences.getInt("userRole", -1);
            iconId = sharedPreferences.getInt("iconId", android.R.drawable.btn_default_small);
            // The stored voice JSON is parsed only when which is 1, because setRawVoices returns
            // early otherwise.
            setRawVoices(sharedPreferences.getString("videoUris", ""));
            PushLogger.d("userPhoneNumber : " + userPhoneNumber + " context : " + context);
        }

    }

    public void setUserPhoneNumber(String phone) {
        PushLogger.d("update phone " + phone + " origin phone " + userPhoneNumber + "which process: " + which);


        // "----" is the unknown-number marker, so passing it changes nothing; an empty string
        // resets the number to that marker.
        if (TextUtils.equals("----", phone)) {
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            //删除
            userPhoneNumber = "----";
        } else {
            userPhoneNumber = phone;
        }

        // Only process 1 stores the number, and an empty phone removes the key instead of writing
        // an empty value.
        if (which == 1) {
            SharedPreferences sharedPreferences = PushUtils.getSharedPreferences(context);

            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (phone.equals("")) {
                    editor.remove("userPhoneNumber").commit();
                } else {
                    editor.putString("userPhoneNumber", phone).commit();
                }
            }
        }
    }

    /**
     * Null is ignored. In process 0 a non-empty number also calls uploadStart on the manager,
     * while a removal (empty string) only clears the value.
     */
    public void updateUserPhoneNumber(String phone) { //更新手机号
        if (phone != null) {
            boolean isRemoval = phone.equals("");
            setUserPhoneNumber(phone);

            if (which == 0) {
                if (!isRemoval) {
                    SDGPushManager.getInstance().uploadStart();
                }
            }

        }
    }

    /**
     * While the number is still unknown, it is re-read from preferences so that a value written by
     * the other process is picked up; once set, the cached value is returned.
     */
    public String getUserPhoneNumber() {
        if (userPhoneNumber.equals("----")) {
            SharedPreferences sharedPreferences = PushUtils.getSharedPreferences(context);

            if (sharedPreferences != null) {
                userPhoneNumber = sharedPreferences.getString("userPhoneNumber", "----");
            }
        }
        return userPhoneNumber;
    }


    public void setUserRoles(int role) { //跟新用户角色
        // Only roles 1 to 10 are accepted; 0, negative values and 11 or more are logged and leave
        // the role unchanged.
        if (role > 0 && role < 11) {
            userRole = role;

            if (which == 1) {
                SharedPreferences sharedPreferences = PushUtils.getSharedPreferences(context);
                if (sharedPreferences != null) {
                    sharedPreferences.edit().putInt("userRole", userRole).commit();
                }
            }
        } else {
            PushLogger.d("[setUserRoles] role (" + role + ") not support");
        }
    }

    public int getRole() {
        return userRole;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setXMToken(String token) {
        uploadXMToken = token;
    }

    /**
     * Returns true only when the token has at least two characters and differs from the current
     * one; a repeated or shorter token returns false and writes nothing. Only process 0 saves it,
     * under xmClientId.
     */
    public Boolean updateXMToken(String token) {
        PushLogger.d("update xm token: " + token + " originToken: " + uploadXMToken);

        if (token != null && token.length() > 1 && !uploadXMToken.equals(token)) {
            uploadXMToken = token;

            if (which == 0) {
                SharedPreferences sharedPreferences = PushUtils.getSharedPreferences(context);
                if (sharedPreferences != null) {
                    sharedPreferences.edit().putString("xmClientId", uploadXMToken).commit();
                }
            }

            return true;
        }

        return false;

    }

    public String getXMToken() {
        return uploadXMToken;
    }


    public void setGTToken(String token) {
        uploadGTToken = token;
    }

    /**
     * Follows the same rule as updateXMToken, except that any non-empty token qualifies; process 0
     * saves it under gtClientId.
     */
    public Boolean updateGTToken(String token) {
        PushLogger.d("update gt token: " + token + " originToken: " + uploadGTToken);
        if (token != null && token.length() > 0 && !uploadGTToken.equals(token)) {
            uploadGTToken = token;
            if (which == 0) {
                SharedPreferences sharedPreferences = PushUtils.getSharedPreferences(context);

                if (sharedPreferences != null) {
                    sharedPreferences.edit().putString("gtClientId", uploadGTToken).commit();
                }
            }
            return true;
        }
        return false;
    }

    public String getGTToken() {
        return uploadGTToken;
    }

    /**
     * Null, empty or unchanged ids are ignored, so the unknown marker stays until a real id
     * arrives.
     */
    public void setDeviceId(String id) {
        PushLogger.d("update deviceId: " + id + " originId: " + deviceId);
        if (id != null && id.length() > 0 && !deviceId.equals(id)) {
            deviceId = id;

            if (which == 0) {
                SharedPreferences sharedPreferences = PushUtils.getSharedPreferences(context);
                if (sharedPreferences != null) {
                    sharedPreferences.edit().putString("deviceId", deviceId).commit();
                }
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Any non-null name, including an empty one, replaces the current name.
     */
    public void setPackageName(String _packageName) {
        PushLogger.d("set packageName: " + _packageName);
        if (_packageName != null) {
            packageName = _packageName;

            if (which == 0) {
                SharedPreferences preferences = PushUtils.getSharedPreferences(context);
                if (preferences != null) {
                    preferences.edit().putString("packageName", packageName).commit();
                }
            }
        }
    }
    public String getPackageName() {
        return packageName;
    }

    public void setLongitude(String _longitude) {
        longitude = _longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLaitude(String _laitude) {
        laitude = _laitude;
    }

    public String getLaitude() {
        return laitude;
    }

    public void setExt(String _ext) {
        ext = _ext;
    }

    public String getExt() {
        return ext;
    }


    /**
     * Keeps the highest id seen unless fource is set: with maxMsgid 5, updateMsgid(3, false)
     * leaves 5, while updateMsgid(3, true) lowers it to 3. Only process 1 saves the value.
     */
    public synchronized void updateMsgid(long msgid, boolean fource) {
        PushLogger.d("mergeThirtryMessage maxMsgid: " + maxMsgid + " now msgid " + msgid);
        if (maxMsgid < msgid || fource) {
            maxMsgid = msgid;

            if (which == 1) {
                SharedPreferences sharedPreferences = PushUtils.getSharedPreferences(context);

                if (sharedPreferences != null) {
                    sharedPreferences.edit().putLong("SDGPushMaxMsgid", maxMsgid).commit();
                }
            }
        }
    }

    public long getMaxMsgid() {
        return maxMsgid;
    }

    /**
     * Only process 0 collects voices; saveVoiceJSON later writes them out for process 1 to read.
     */
    public void addVoice(String msg, int xiaomiRawId) {
        if (which == 0) {
            rawVoices.put(msg, xiaomiRawId);
        }
    }

    /**
     * Reads a JSON object that maps message text to an integer id, adding or replacing entries. A
     * non-integer value raises JSONException, which is logged, and entries read before it are
     * kept.
     */
    public void setRawVoices(String rawString) {
        if (which != 1) {
            return;
        }
        if (rawString.equals("")) {
            return;
        }
        PushLogger.d("rawString " + rawString);
        try {
            JSONObject object = new JSONObject(rawString);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Integer value = object.getInt(key);

                if (key != null && value != null) {
                    rawVoices.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the message has no mapped sound.
     */
    public Integer getVoice(String msg) {
        if (rawVoices.containsKey(msg)) {
            return rawVoices.get(msg);
        }

        return null;
    }

    /**
     * Serializes the map into the JSON object form that setRawVoices reads, for example
     * {"hello":7}; returns null if building the object fails.
     */
    public String getVoiceJSON() {
        try {
            JSONObject jo = new JSONObject();
            Set<String> mapKey = rawVoices.keySet();
            for (String key: mapKey) {
                jo.put(key, rawVoices.get(key).intValue());
            }

            return jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Process 0 saves the map under videoUris, the key the constructor reads in process 1.
     */
    public void saveVoiceJSON() {
        if (which != 0) {
            return;
        }
        String voiceJson = getVoiceJSON();
        if (voiceJson != null) {
            SharedPreferences sharedPreferences = PushUtils.getSharedPreferences(context);
            if (sharedPreferences != null) {
                sharedPreferences.edit().putString("videoUris",voiceJson).commit();
            }
        }
    }

    /**
     * Updates the field in both processes, but only process 1 saves it.
     */
    public void setIconId(int icon) {
        iconId = icon;
        if (which == 1) {
            SharedPreferences sharedPreferences = PushUtils.getSharedPreferences(context);
            if (sharedPreferences != null) {
                sharedPreferences.edit().putInt("iconId", icon).commit();
            }
        }
    }

    /**
     * Reads the icon from the context's application info, not from the iconId field.
     */
    public int getIconId() {
        return context.getApplicationInfo().icon;
    }

    /**
     * Joins six fields with "||" in a fixed order: os, OS version, app version, device id, brand
     * and device; an unknown device id appears as ----.
     */
    public String getDeviceInfo() {
        return this.os + "||"
                + this.osVersion + "||"
                + this.appVersion + "||"
                + this.deviceId + "||"
                + this.brand + "||"
                + this.device;
    }

}
