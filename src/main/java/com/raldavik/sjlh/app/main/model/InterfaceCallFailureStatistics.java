/*
 * Holds one failed call record: the numeric code, the message and the URL that failed, with no
 * logic beyond getters and setters.
 */
package com.raldavik.sjlh.app.main.model;

/**
 * 接口调用失败的统计记录 ·
 */
public class InterfaceCallFailureStatistics {

    /**
     * A plain int that nothing here checks against any success code.
     */
    private int code;
    private String msg;
    private String url;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
