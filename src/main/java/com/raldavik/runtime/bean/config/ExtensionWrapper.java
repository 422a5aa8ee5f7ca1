/*
 * A serializable holder for an expired and a latest md5 string, which ConfigJsonInfo reads and
 * writes through its own md5 accessors; package-private fields also allow direct access.
 */
package com.raldavik.runtime.bean.config;

import java.io.Serializable;

/**
 * 记录扩展的md5
 */
public class ExtensionWrapper implements Serializable{


	String expiredMd5;

	String latestMd5;


	public String getExpiredMd5() {
		return expiredMd5;
	}

	public void setExpiredMd5(String expiredMd5) {
		this.expiredMd5 = expiredMd5;
	}

	public String getLatestMd5() {
		return latestMd5;
	}

	public void setLatestMd5(String latestMd5) {
		this.latestMd5 = latestMd5;
	}
}
