/*
 * Plain data holder for a member endpoint reply: a status flag, a message, a numeric response code
 * and the entry, each with a getter and a setter.
 */
package com.raldavik.login.base.responsebean;

/**
 * Reply of the member endpoints: status, message, responseCode and the entry as JSON text.
 * The models write it back to JSON for LoginHelper, so every field has a getter and a setter.
 */
public class SysRes {
    private boolean status;
    private String message;
    private int responseCode;
    /**
     * The entry is kept as unparsed text, and no type is bound to it here.
     */
    private String entry;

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

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }
}
