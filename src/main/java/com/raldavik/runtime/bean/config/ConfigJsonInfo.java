/*
 * A serializable configuration bean that is mostly plain accessors, with three parts that do more.
 * wrapRedirectUrl copies the LinkRedirectInfo list into an origin-to-target map in
 * redirectUrlWrapper, and nothing else fills that map, so it must run after the list is set. The
 * expired and latest md5 accessors keep no fields of their own; they read and write the
 * ExtensionWrapper held in mExtensionWrapper. toString renders the object as JSON through
 * fastjson.
 */
package com.raldavik.runtime.bean.config;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ConfigJsonInfo implements Serializable {

	/**
	 * Boolean flags are false until they are set.
	 */
	private boolean cacheOn;

	private List<String> cacheWhitelist;

	private List<String> cacheBlacklist;

	private List<String> interceptWhitelist;

	private CacheConfigJsonInfo cacheConfig;

	private HashMap<String, String> configUrl;

	private List<LinkRedirectInfo> redirectUrl;

	/**
	 * Starts as an empty map, so getRedirectUrlWrapper returns a map even before wrapRedirectUrl
	 * runs, unless the setter has stored null.
	 */
	private HashMap<String, String> redirectUrlWrapper = new HashMap<String, String>();

	private boolean httpsOn;

	private List<String> networkWhitelist;

	private List<String> httpDNSWhitelist;

	private List<ExtensionJsonInfo> extensions;

	private boolean rtLocationOn;

	private List<String> close_x5_device;

	@Deprecated
	private String homeUrl;

	//以下字段已弃用
	@Deprecated
	private String headerBgColor;

	@Deprecated
	private String headerTextColor;

	@Deprecated
	private String pullRefreshBgColor;

	/**
	 * Created with the object because the md5 accessors call straight into it; if
	 * setExtensionWrapper is given null, those calls throw NullPointerException.
	 */
	private ExtensionWrapper mExtensionWrapper = new ExtensionWrapper();

	public List<ExtensionJsonInfo> getExtensions() {
		return extensions;
	}

	public void setExtensions(List<ExtensionJsonInfo> extensions) {
		this.extensions = extensions;
	}


	public boolean isCacheOn() {
		return cacheOn;
	}

	public void setCacheOn(boolean cacheOn) {
		this.cacheOn = cacheOn;
	}

	public List<String> getCacheWhitelist() {
		return cacheWhitelist;
	}

	public void setCacheWhitelist(List<String> cacheWhitelist) {
		this.cacheWhitelist = cacheWhitelist;
	}

	public List<String> getCacheBlacklist() {
		return cacheBlacklist;
	}

	public void setCacheBlacklist(List<String> cacheBlacklist) {
		this.cacheBlacklist = cacheBlacklist;
	}

	public List<String> getInterceptWhitelist() {
		return interceptWhitelist;
	}

	public void setInterceptWhitelist(List<String> interceptWhitelist) {
		this.interceptWhitelist = interceptWhitelist;
	}

	public CacheConfigJsonInfo getCacheConfig() {
		return cacheConfig;
	}

	public void setCacheConfig(CacheConfigJsonInfo cacheConfig) {
		this.cacheConfig = cacheConfig;
	}

	public HashMap<String, String> getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(HashMap<String, String> configUrl) {
		this.configUrl = configUrl;
	}

	public List<LinkRedirectInfo> getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(List<LinkRedirectInfo> redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public HashMap<String, String> getRedirectUrlWrapper() {
		return redirectUrlWrapper;
	}

	public void setRedirectUrlWrapper(HashMap<String, String> redirectUrlWrapper) {
		this.redirectUrlWrapper = redirectUrlWrapper;
	}

	public boolean isHttpsOn() {
		return httpsOn;
	}

	public void setHttpsOn(boolean httpsOn) {
		this.httpsOn = httpsOn;
	}

	public List<String> getNetworkWhitelist() {
		return networkWhitelist;
	}

	public void setNetworkWhitelist(List<String> networkWhitelist) {
		this.networkWhitelist = networkWhitelist;
	}

	public List<String> getHttpDNSWhitelist() {
		return httpDNSWhitelist;
	}

	public void setHttpDNSWhitelist(List<String> httpDNSWhitelist) {
		this.httpDNSWhitelist = httpDNSWhitelist;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public String getHeaderBgColor() {
		return headerBgColor;
	}

	public void setHeaderBgColor(String headerBgColor) {
		this.headerBgColor = headerBgColor;
	}

	public String getHeaderTextColor() {
		return headerTextColor;
	}

	public void setHeaderTextColor(String headerTextColor) {
		this.headerTextColor = headerTextColor;
	}

	public String getPullRefreshBgColor() {
		return pullRefreshBgColor;
	}

	public void setPullRefreshBgColor(String pullRefreshBgColor) {
		this.pullRefreshBgColor = pullRefreshBgColor;
	}

	public boolean isRtLocationOn() {
		return rtLocationOn;
	}

	public void setRtLocationOn(boolean rtLocationOn) {
		this.rtLocationOn = rtLocationOn;
	}

	public List<String> getClose_x5_device() {
		return close_x5_device;
	}

	public void setClose_x5_device(List<String> close_x5_device) {
		this.close_x5_device = close_x5_device;
	}

	/**
	 * The value lives in the wrapper, so it changes along with it when setExtensionWrapper swaps
	 * in another instance.
	 */
	public String getExpiredMd5() {
		return mExtensionWrapper.getExpiredMd5();
	}

	public void setExpiredMd5(String expiredMd5) {
		mExtensionWrapper.setExpiredMd5(expiredMd5);
	}

	public ExtensionWrapper getExtensionWrapper() {
		return mExtensionWrapper;
	}

	public void setExtensionWrapper(ExtensionWrapper mExtensionWrapper) {
		this.mExtensionWrapper = mExtensionWrapper;
	}

	public String getLatestMd5() {
		return mExtensionWrapper.getLatestMd5();
	}

	public void setLatestMd5(String latestMd5) {
		mExtensionWrapper.setLatestMd5(latestMd5);
	}

	/**
	 * Entries are added to whatever the map already holds and it is never cleared, so an origin
	 * dropped from the list keeps its old target. For a repeated origin the later entry wins: from
	 * [a->b, a->c] the map ends with a->c. A null list returns at once and leaves the map as it
	 * is; a null map is first replaced by an empty one.
	 */
	public void wrapRedirectUrl(){
		if(redirectUrl == null){
			return;
		}
		if(redirectUrlWrapper == null){
			redirectUrlWrapper = new HashMap<String, String>();
		}
		for(LinkRedirectInfo info: redirectUrl){
			redirectUrlWrapper.put(info.getOrigin(), info.getTarget());
		}
	}

	/**
	 * Any exception while building the JSON is printed, and Object's class-name-and-hash string is
	 * returned instead, so toString does not throw on a serialization failure.
	 */
	@Override
	public String toString() {
		try{
			return JSON.toJSONString(this);
		} catch(Exception e){
			e.printStackTrace();
			return super.toString();
		}
	}
}
