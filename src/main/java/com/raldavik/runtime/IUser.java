/*
 * Contract for the user module. It exposes user data as a string-to-string map or by single key
 * through get, and takes new data through onLogin and updateUserInfo. The String constants are key
 * names, and the int constants are level values.
 */
package com.raldavik.runtime;

import android.content.Context;

import java.util.Map;

/**
 * 用户模块
 */
public interface IUser {

    /**
     * Because get and getUserInfo hand back String values, any flag or count named by these keys,
     * such as isBindCard or coinNum, arrives as text that callers must parse themselves.
     */
    public static final String KEY_USER_NICK = "userNick";
    public static final String KEY_USER_LOGO_PATH = "userLogoPath";
    public static final String KEY_USER_MOBILE = "userMobile";
    public static final String KEY_ACCOUNT_ID = "accountId";
    /**
     * Level codes 1, 2 and 3; unlike the String constants around them, these are int values rather
     * than map keys.
     */
    public static final int VIP_NOMAL = 1;//普通
    public static final int VIP_BLUE = 2;//蓝钻
    public static final int VIP_YELLOW = 3;//黄钻
    public static final String KEY_IS_BIND_CARD = "isBindCard";
    public static final String KEY_CARD_TYPE = "cardType";
    public static final String KEY_IS_CAN_BUY_VIP = "isCanBuyVip";
    public static final String KEY_IS_OPEN_VALUE_CARD = "isOpenValueCard";
    public static final String KEY_IS_VALUE_VARD_IDENTIFY = "nameIdentify";
    public static final String KEY_IS_SET_PWD = "isSetPwd";
    public static final String KEY_VALUE_CARD_MONEY = "valueCardMoney";
    public static final String KEY_VALUE_CARD_STATUS = "valueCardStatus";
    public static final String KEY_IS_GET_VALUE_CARD_INFO = "isGetValueCardInfo";
    public static final String KEY_IS_GET_COUPON = "isGetCoupon";
    public static final String KEY_IS_GET_SCORE = "isGetSCORE";
    public static final String KEY_COIN_NUM = "coinNum";
    public static final String KEY_COUPON = "coupon";
    public static final String KEY_POINTS = "points";
    public static final String KEY_SHOW_SIGN_ENTRANCE ="showSignEntrance";
    public static final String KEY_IS_OPEN_AFTER_SALE ="isOpenAfterSale";
    public static final String KEY_URL_AFTER_SALE = "urlAfterSale";
    public static final String KEY_IS_DISTRIBUTE = "isDistribute";
    public static final String KEY_USER_AVATAR = "userAvatar";
    public static final String KEY_SHOW_SCORE_MALL = "showScoreMall"; // 是否显示积分商城的入口
    public static final String KEY_SHOW_POINT = "showPoints"; // 是否显示积分商城的积分数

    /**
     * 等级-钻石。
     */
    public static final String VIP_LEVEL = "vipLevel";
    public static final String VIP_LEAVEL_NAME = "leavelName";

    Map<String, String> getUserInfo();

    void getLastUserInfo();

    String get(String key);

    public boolean isDistribute();
    void logOut();

    /**
     * Takes a string map, the same shape that getUserInfo returns and that updateUserInfo accepts.
     */
    void onLogin(Map<String, String> args);

    void updateUserInfo(Map<String, String> result);

    public void tryShowBuyVipPrompt(Context context);
}
