/*
 * Holds the reply envelope's fields as a Serializable bean with plain getters and setters. A new
 * instance starts with status false and with message and code null until the setters run.
 */
package com.raldavik.network.bean;

import java.io.Serializable;

/**
 * The server's reply envelope: {"status":true,"message":"","responseCode":"0",...}.
 */
public class CommonResponse implements Serializable {

    private boolean status;
    private String message;
    /**
     * Kept as a String, so codes are compared as text, and "0" and "00" count as different codes.
     */
    private String responseCode;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
}
