/*
 * String names of the app-wide actions that SActionManager watchers register for and triggerAction
 * fires. A watcher is reached only when it registered exactly the same string. Most are fixed
 * constants grouped by feature: login, user info, scan-buy, location and landmarks, delivery and
 * sharing. getScanMessageAction derives a per-object name.
 */
package com.raldavik.glue;

public class SAction {

    public static final String ACTION_LOGIN_CALLBACK = "login_callback";
    public static final String ACTION_LOGIN_CANCEL = "login_cancel";
    public static final String ACTION_LOGIN_CHANGED = "login_status_changed";

    /**
     * ACTION_USER_INFO_CHANGE and ACTION_REFRESH_USER_INFO are distinct strings, so a watcher must
     * register for whichever one the sender fires.
     */
    public static final String ACTION_USER_INFO_CHANGE = "action_userInfo_change";
    public static final String ACTION_REFRESH_USER_INFO = "refresh_user_info";

    public static final String ACTION_INIT_ORDER_LIST = "init_order_list";

    //是否在扫码购页面
    public static final String ACTION_ORDER_RESUME="order_resume";
    //通知即将进入扫码购逻辑
    public static final String ACTION_SET_HOME_PAGE = "set_home_page";
    //清除扫码购超市逻辑判断
    public static final String ACTION_CLEAR_DIRECTOR = "clear_cache";
    //更新扫码购购物车
    public static final String ACTION_UPDATE_SCAN_BUY_CART = "action_update_scan_buy_shopping_cart";
    //刷新地图坐标
    public static final String ACTION_REFRESH_LOCATION = "refresh_location";
    //开地图选择地址
    public static final String ACTION_OPEN_ADDRESS = "action_open_address";
    //重新定位
    public static final String ACTION_RECONNECTION = "action_RECLOCATION";
    //更新定位
    public static final String ACTION_UPDATE_LOCATION = "action_update_bd_location";
    //更新地标到H5
    public static final String ACTION_UPDATE_LANDMARK = "action_update_landmark";
    //获取地标
    public static final String ACTION_GET_LANDMARK = "action_get_landmark";

    //人脸验证
    public static final String ACTION_PERSONAL_CHECK_IN = "action_check_in";
    //app回到前台
    public static final String ACTION_APP_ENTER_FOREGROUND = "app_enter_foreground";

    //更新外送购物车
    public static final String ACTION_UPDATE_DELIVERY = "action_update_delivery";
    //设置外送页面
    public static final String ACTION_SET_DELIVERY_PAGE = "set_delivery_home";

    public static final String ACTION_SPEECH_RECOGNITION_FINISH = "speech_recognition_finish";//语音识别获取结果
    //更新kID
    public static final String ACTION_UPDATE_KID = "update_kid";
    //通知H5更新shoppingID
    public static final String ACTION_UPDATE_SHOPID = "action_update_shopid";
    //获取设置定位信息
    public static final String ACTION_REFRESH_SETTING_POINT = "action_refresh_setting_point";

    //同步外送超市，云购物车，智能购物车
    public static final String ACTION_SYNC_CART = "action_sync_cart";

    //监听网络变化
    public static final String NETWORKCHANGE = "NetWorkChange";

    //微信分享
    public static final String WEIXIN_SHARE="weixin_share";

    //微信绑定
    public static final String WEIXIN_BIND="weixin_bind";

    //扫描事件
    public static String getScanMessageAction(Object o) {
        // The name depends on the object's hashCode, so each caller can register for results meant
        // only for it; objects with equal hash codes share one name, and o must not be null.
        return "scan_action_" + o.hashCode();
    }

    public static final String FINISH_MAP="finish_map";

    public static final String FINISH_ADDRESS="finish_address";

    //idcard
    public static final String ACTION_IDCARD_IDENTIFY = "idCardIdentify";

    /**
     * Unlike the others, this value is a package-qualified name, and watchers must register for
     * the full string.
     */
    public static final String ACTION_WX_LOGIN = "com.raldavik.sjlh.wx.LOGIN";


}
