/*
 * Holds an encrypted user info string together with the iv that goes with it, both as plain
 * strings with getters and setters.
 */
package com.raldavik.login.bean;

/**
 * The encrypted user info and its iv from getEncUserInfo, kept in the preferences as JSON.
 */
public class LoginUserInfo {
    private String encryptedUserInfo;
    private String iv;

    public String getEncryptedUserInfo() {
        return encryptedUserInfo;
    }

    public void setEncryptedUserInfo(String encryptedUserInfo) {
        this.encryptedUserInfo = encryptedUserInfo;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }
}
