/*
 * Serializable data holder for a cached page's main url, its verify string and the list of
 * included resource paths.
 */
package com.raldavik.runtime.bean.config;

import java.io.Serializable;
import java.util.List;

/**
 * One cached H5 resource of the config: its page url, the md5 to verify it and the resources it
 * includes.
 */
public class CacheResJsonInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String mainUrl;

	private String verify;

	/**
	 * The list is null until it is set.
	 */
	private List<String> includeRes;

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public List<String> getIncludeRes() {
		return includeRes;
	}

	public void setIncludeRes(List<String> includeRes) {
		this.includeRes = includeRes;
	}
}
