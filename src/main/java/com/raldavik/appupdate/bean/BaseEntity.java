/*
 * Carries the status flag, code and message shared by the update service replies; subclasses such
 * as UpdateEntry add the payload beside these fields.
 */
package com.raldavik.appupdate.bean;

/**
 * Status part shared by the update service replies.
 */
public class BaseEntity {

    private boolean status;
    private int code;
    private String message;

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
}
