/*
 * A serializable bean with a base string and two lists of CacheResJsonInfo, one in forceRefresh
 * and one in normal. The accessors store and return the list objects as they are, and each field
 * is null until it is set.
 */
package com.raldavik.runtime.bean.config;

import java.io.Serializable;
import java.util.List;

public class CacheConfigJsonInfo implements Serializable {

	/**
	 * A fixed version id lets serialized instances still be read after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String resBase;

	private List<CacheResJsonInfo> forceRefresh;

	private List<CacheResJsonInfo> normal;

	public String getResBase() {
		return resBase;
	}

	public void setResBase(String resBase) {
		this.resBase = resBase;
	}

	public List<CacheResJsonInfo> getForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(List<CacheResJsonInfo> forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public List<CacheResJsonInfo> getNormal() {
		return normal;
	}

	public void setNormal(List<CacheResJsonInfo> normal) {
		this.normal = normal;
	}

}
