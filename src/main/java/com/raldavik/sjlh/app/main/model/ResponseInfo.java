/*
 * Holds a code and the raw response text; success() is true only when the code equals
 * ResponseCode.SUCCESS_CODE.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.ResponseCode;

/**
 * 旧接口回调的结果：code 与响应原文 ·
 */
public class ResponseInfo {

    private int code;
    /**
     * Kept as unparsed text for the caller to decode.
     */
    private String data;

    public boolean success() {
        return code == ResponseCode.SUCCESS_CODE;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
