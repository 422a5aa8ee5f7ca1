/*
 * Holds the action names pages may send for screen-level features such as navigation, title bar,
 * loading indicators, pickers and pull-to-refresh. Each value is the string compared with
 * ActionEvent.getAction(), so only the value matters to pages, not the Java constant name.
 * Changing a value breaks every page that sends the old spelling. Every constant carries the
 * WebAction annotation, and the class has no state or logic.
 */
package com.raldavik.sjlh.app.main.module.glue;

public class ActivityActions {
    /**
     * "page" is the first of the navigation names; pages send these inside the action key of the
     * operation JSON.
     */
    @WebAction
    public static final String ACTION_PAGE = "page";
    @WebAction
    public static final String ACTION_BACK_NAVIGATION = "backNavigation";
    @WebAction
    public static final String ACTION_GET_VERSION = "getVersion";
    @WebAction
    public static final String ACTION_HIDE_TITLEBAR = "hideTitleBar";
    @WebAction
    public static final String ACTION_SHOW_TITLEBAR = "showTitleBar";
    @WebAction
    public static final String ACTION_CART_VISIBILITY = "setCartVisibility";
    @WebAction
    public static final String ACTION_CHECK_LOGIN = "checkLogin";
    @WebAction
    public static final String ACTION_WEI_XIN = "weixin";
    @WebAction
    public static final String ACTION_WEI_XIN_IMG = "weixinImg";
    @WebAction
    public static final String ACTION_WEIXIN_AUTHORIZE = "weixinAuthorize";
    @WebAction
    public static final String ACTION_WEIXINPAY = "weixinpay";
    @WebAction
    public static final String ACTION_SHARE_POSTER = "sharePoster";
    @WebAction
    public static final String ACTION_ALIPAY = "alipay";
    @WebAction
    public static final String ACTION_MARSOOO_ALIPAY = "marsooo_alipay";
    @WebAction
    public static final String ACTION_ORDER_ANIM = "orderAnim";
    @WebAction
    public static final String ACTION_TAB_PAGE = "tabPage";
    @WebAction
    public static final String ACTION_TAOBAO_AUTHORIZE = "taobaoAuthorize";
    @WebAction
    public static final String ACTION_WEIBO_AUTHORIZE = "weiboAuthorize";
    @WebAction
    public static final String ACTION_SHOW_LOADING = "showLoading";
    @WebAction
    public static final String ACTION_HIDE_LOADING = "hideLoading";
    @WebAction
    public static final String ACTION_SHOW_ALERT = "showAlert";
    @WebAction
    public static final String ACTION_OPEN_PICTURE = "openPicPicker";

    @WebAction
    public static final String ACTION_OPEN_SCAN = "openScan";

    @WebAction
    public static final String ACTION_OPEN_MEDIA_PLAYER = "openMediaPlayer";

    @WebAction
    public static final String ACTION_START_NATIVE_PAGE = "startNativePage";

    /**
     * Equals the value ActionEvent assigns itself when the decoded URL contains the login marker
     * anywhere, so a page reaches this action by URL alone, without a JSON payload. The two
     * strings must stay identical.
     */
    @WebAction
    public static final String ACTION_LOGIN_HTML = "login_in_app";

    @WebAction
    public static final String ACTION_ALIPAY_CHECK = "alipayCheck";

    @WebAction
    public static final String ACTION_GO_PAY_CONFIRM_AGREEMENT = "goPayConfirmAgreement";

    @WebAction
    public static final String ACTION_NETWORK_ERROR = "netWorkError";

    @WebAction
    public static final String ACTION_NEED_DISPLAY_RELOAD = "displayReload";


    /**
     * The values use the all-lowercase spellings "gobackself" and "gobackspecified", which is what
     * pages must send, unlike the camel-case constant names.
     */
    @WebAction
    public static final String ACTION_GO_BACK_SELF = "gobackself";
    @WebAction
    public static final String ACTION_GO_BACK_SPECIFIED = "gobackspecified";
    @WebAction
    public static final String ACTION_SET_CART_LOC = "setCartLoc";

    @WebAction
    public static final String ACTION_COPY_TO_CLIPBOARD = "copyToClipboard";

    @WebAction
    public static final String ACTION_GO_IDENTIFY_REAL_NAME_PAGE = "goIdentifyRealNamePage";

    @WebAction
    public static final String ACTION_SET_CHANGE_POS = "setChangePos";
    /**
     * The script CHybridWebViewClient injects for transparent title bars sends
     * {'action':'setAlpha'} to the bridge path whenever the page is scrolled back to the top, so
     * this value and that script must agree.
     */
    @WebAction
    public static final String ACTION_SET_ALPHA = "setAlpha";

    @WebAction
    public static final String ACTION_GO_LAST_NATIVE_PAGE = "backLastNativePage";


    /**
     * The four pull-to-refresh names differ only in their last word; pages must send the exact
     * casing shown.
     */
    @WebAction
    public static final String ACTION_PULL_REFRESH_CLOSE ="pullRefreshClose";

    @WebAction
    public static final String ACTION_PULL_REFRESH_OPEN ="pullRefreshOpen";

    @WebAction
    public static final String ACTION_PULL_REFRESH_START ="pullRefreshStart";

    @WebAction
    public static final String ACTION_PULL_REFRESH_FINISH ="pullRefreshFinish";

    @WebAction
    public static final String ACTION_DFIRE_ALIPAY = "dfire_alipay";

    @WebAction
    public static final String ACTION_DFIRE_WEIXINPAY = "dfire_weixinpay";

    @WebAction
    public static final String ACTION_SDG_PAY = "goPayWithPassword";

    @WebAction
    public static final String ACTION_SDG_PAY_WITHOUT_PASSWORD = "goPayWithoutPassword";

    @WebAction
    public static final String ACTION_SDG_PAY_PWD_SET_PAGE = "openPayPwdSetPage";

    @WebAction
    public static final String ACTION_SYNC_SHOP_CART = "syncShopcart";
    @WebAction
    public static final String ACTION_GO_IDCARD_IDENTIFY = "scanIdCard";

    @WebAction
    public static final String ACTION_GO_APP_MARKET = "goAppMarket";
    @WebAction
    public static final String ACTION_UMENG_EVENT = "umengEvent";

    /**
     * These values do not follow the constant names, for example ACTION_UPDATE_PLUS is
     * "updateNTRPlus"; the value, not the Java name, is what pages send.
     */
    @WebAction
    public static final String ACTION_UPDATE_PLUS ="updateNTRPlus";
    @WebAction
    public static final String ACTION_UPDATE_NERBUTTON ="updateNTRButton";
    @WebAction
    public static final String ACTION_UPDATE_TITLE ="updateNTitle";
    @WebAction
    public static final String  ACTION_SET_TITLEBAR_FUNCTION_VIEWS ="setTitleBarRightMult";

    @WebAction
    public static final String ACTION_SET_TITLEBAR_RIGHT ="setTitleBarRight";

    @WebAction
    public static final String ACTION_SET_TITLEBAR_MIDDLE ="setTitleBarMiddle";

    @WebAction
    public static final String ACTION_SET_TITLEBAR_LEFT ="setTitleBarLeft";

    /**
     * "doubleback" and "opengps" below are also all lowercase in their page-facing form.
     */
    @WebAction
    public static final String ACTION_DOUBLE_BACK ="doubleback";

    @WebAction
    public static final String ACTION_SET_TITLEBAR_BACKGROUND = "setTitleBarBackground";

    @WebAction
    public static final String ACTION_OPEN_GPS ="opengps";
}
