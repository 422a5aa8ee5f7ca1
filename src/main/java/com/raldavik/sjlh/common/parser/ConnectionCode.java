/*
 * Holds a numeric response code and maps it to a state layout resource. fromJSONString parses the
 * value with Integer.valueOf. getResourceId turns the code into a layout id: 0 for success, the
 * service error layout for unlisted codes. error() reports any code other than getCodeSuccess() as
 * a failure, and several codes share one layout.
 */
package com.raldavik.sjlh.common.parser;

import com.raldavik.sjlh.common.R;
import com.raldavik.sjlh.common.model.BaseModel;

public class ConnectionCode extends BaseModel {
    /**网络错误**/
    public static final int CODE_NETWORK_ERROR = -1;

    /**定位异常**/
    public static final int CODE_LOCATE_ERROR = -2;

    /**定位关闭**/
    public static final int CODE_LOCATE_ENABLE = -5;

    /**服务错误**/
    public static final int CODE_SERVICE_ERROR = -4;

    /**服务未开通**/
    public static final int CODE_SERVICE_NO_OPEN = -3;

    /**商品为空**/
    public static final int CODE_GOODS_EMPTY = -6;

    /**该首页未开通服务**/
    public static final int CODE_CITY_NO_OPEN = -7;

    /**未开通一小时服务**/
    public static final int CODE_NO_ONE_HOUR_SERVICE = -8;

    /**暂无数据**/
    public static final int CODE_HOME_NO_DATA = -9;

    /**没有更多订单信息**/
    public static final int CODE_ORDER_NO_ORDER = -10;

    /**未登录**/
    public static final int CODE_NOT_LOGIN = -11;

    /**当前店铺或商品无法配送**/
    public static final int CODE_SHOW_NO_SERVICE_SHOP = -12;

    /**未登录或地址配送**/
    public static final int CODE_NOT_LOGIN_OR_DELIVERY = -13;

    /**空数据**/
    public static final int CODE_EMPTY_DATA = -14;

    /**搜索无数据*/
    public static final int CODE_SEARCH_NO_DATA = -15;

    /**
     * The only value that error() and getResourceId treat as success; every negative constant
     * above is an error state.
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * Returned by getResourceId on success, so 0 means no state layout rather than a layout id.
     */
    public static final int ERROR_RES_ID_DEFAULT = 0;

    /**错误码 0 成功*/
    private int code;
    /**
     * Overwritten by every getResourceId call; it is -1 only until the first call.
     */
    private int resId = -1;
    private int promptId = -1;

    @Override
    public void fromJSONString(String json) {
        try {
            // On any parse failure, including null or text such as "abc", the exception is
            // swallowed and code keeps its previous value; a fresh instance then stays at 0 and
            // reads as success.
            code = Integer.valueOf(json);
        } catch (Exception e) {
        }
    }

    @Override
    public String getJSONKey() {
        return "responseCode";
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean error() {
        // Any nonzero code is an error, including positive values that have no constant here.
        return !(code == getCodeSuccess());
    }

    public int getPromptId() {
        return promptId;
    }

    public int getResourceId() {
        // Success returns before the switch, so success yields 0 and not a layout id.
        if (code == getCodeSuccess()) {
            resId = ERROR_RES_ID_DEFAULT;
            return resId;
        }
        // CODE_SERVICE_NO_OPEN, CODE_CITY_NO_OPEN and CODE_NO_ONE_HOUR_SERVICE all share one shop
        // layout, and CODE_LOCATE_ENABLE (-5) has no case of its own.
        switch (code) {
            case CODE_NETWORK_ERROR:
                resId = R.layout.state_network_error;
                break;
            case CODE_SERVICE_ERROR:
                resId = R.layout.state_service_error;
                break;
            case CODE_LOCATE_ERROR:
                resId = R.layout.state_locate_error;
                break;
            case CODE_SERVICE_NO_OPEN:
                resId = R.layout.state_defalut_shop;
                break;
            case CODE_GOODS_EMPTY:
                resId = R.layout.state_goods_empty;
                break;
            case CODE_CITY_NO_OPEN:
                resId = R.layout.state_defalut_shop;
                break;
            case CODE_NO_ONE_HOUR_SERVICE:
                resId = R.layout.state_defalut_shop;
                break;
            case CODE_HOME_NO_DATA:
                resId = R.layout.state_no_data;
                break;
            case CODE_NOT_LOGIN:
                resId = R.layout.state_order_sign_in;
                break;
            case CODE_ORDER_NO_ORDER:
                resId = R.layout.state_order_empty;
                break;
            case CODE_NOT_LOGIN_OR_DELIVERY:
                resId = R.layout.state_no_delivery;
                break;
            case CODE_EMPTY_DATA:
                resId = R.layout.state_empty_data;
                break;
            case CODE_SEARCH_NO_DATA:
                resId = R.layout.state_search_no_data;
                break;
            // Unlisted codes, for example -5 or a positive server code such as 500, get the
            // service error layout.
            default:
                resId = R.layout.state_service_error;
                break;
        }

        return resId;
    }

    /**
     * error() and getResourceId read success through this method rather than the constant, so an
     * override changes which code both treat as success.
     */
    public int getCodeSuccess() {
        return CODE_SUCCESS;
    }


}
