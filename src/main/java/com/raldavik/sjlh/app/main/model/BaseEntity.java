/*
 * Plain bean for the status fields shared by responses. It stores them as parsed and decides
 * nothing, so no success rule is applied here. status, code and responseCode are separate fields,
 * and nothing keeps them consistent.
 */
package com.raldavik.sjlh.app.main.model;

/**
 * 接口返回的公共部分：status、code（200/10000 为成功）、message、responseCode ·
 */
public class BaseEntity {

    private boolean status;
    private int code;
    private String message;
    private int responseCode;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
