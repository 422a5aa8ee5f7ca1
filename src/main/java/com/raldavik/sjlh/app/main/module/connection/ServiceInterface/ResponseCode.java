/*
 * Defines -1 for failed requests and 200, a success code NetworkManager also accepts.
 */
package com.raldavik.sjlh.app.main.module.connection.ServiceInterface;

public class ResponseCode {
    /**
     * 请求失败
     */
    public static final int FAIL_CODE = -1;
    /**
     * 请求成功
     */
    public static final int SUCCESS_CODE = 200;
}
