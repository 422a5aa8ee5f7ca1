/*
 * Collects string action names shared across modules, covering login status, payment, password
 * setup, real-name identity checks, photo paths and logout.
 */
package com.raldavik.publiclib;

public class ComAction {
    //用户登录状态
    public static final String ACTION_CHECK_LOGIN_STATUS = "check_login_status";
    //获取当前支付卡数据拼接
    public static final String ACTION_QUERY_PAY_DATA = "queryPayData";

    //H5 界面中平台交互 tag
    public static final String ACTION_OPEN_PICTURE_FORM_H5_TAG = "openPictureFromH5Tag";

    public static final String ACTION_SDG_SET_NO_PWD_TO_PAY = "sdg_set_no_pwd_to_pay";

    public static final String ACTION_GO_IDENTIFY_REAL_NAME_PAGE = "go_identify_real_name_page";//到达实名认证页面

    public static final String ACTION_NEED_SET_PWD_TO_PAY = "need_set_pwd_to_pay";

    public static final String ACTION_GO_PAY_CONFIRM_AGREEMENTE = "go_pay_confirm_agreement";

    public static final String ACTION_GET_PHOTO_PATH = "get_photo_path";

    /**
     * The value is "set_pat_pwd_from_h5" rather than a spelling of the constant name, so every
     * sender and receiver must match on this exact string.
     */
    public static final String ACTION_SET_PAY_PWD = "set_pat_pwd_from_h5";

    public static final String ACTION_SET_PWD_TO_PAY = "set_pwd_to_pay";

    public static final String ACTION_SDG_PAY = "sdg_pay";

    public static final String ACTION_SDG_PAY_WITHOUT_PASSWORD = "sdg_pay_without_password";

    public static final String ACTION_TRY_LOGOUT = "action_try_logout";

    public static final String ACTION_ALLOW_LOGOUT = "action_allow_logout";

    //退出消息
    public static final String ACTION_LOGOUT_MSG = "logout_msg";

    public static final String ACTION_IDENTITY_REAL_NAME = "action_identity_real_name";//实名认证
}
