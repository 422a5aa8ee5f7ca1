/*
 * One page record from the page list response. It holds the page's name, code, owning appCode, app
 * version, description and url, each with a plain getter and setter. SpmModel passes the whole
 * list of these records to the editor under TAG_PAGE_INFO. No field is checked or defaulted, so
 * any of them may be null when the JSON omits it.
 */
package com.raldavik.statistics.autotrace.model.bean;

public class SpmPageInfo extends SpmInfo {

    private String pageName;      //varchar2(20)      页面名称
    private String pageCode;      //varchar2(50)      页面编号
    private String appCode;
    private String appVer;        //varchar2(50)      APP版本号
    private String pageDesc;      //varchar2(100)     页面描述
    private String url;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageCode() {
        return pageCode;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getPageDesc() {
        return pageDesc;
    }

    public void setPageDesc(String pageDesc) {
        this.pageDesc = pageDesc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
