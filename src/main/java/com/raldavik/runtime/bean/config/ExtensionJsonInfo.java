/*
 * A serializable pair of an extension string and a long validPeriod with plain accessors;
 * validPeriod is 0 until set, and this class fixes no unit for it.
 */
package com.raldavik.runtime.bean.config;

import java.io.Serializable;

public class ExtensionJsonInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String extension;
	private long validPeriod;

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public long getValidPeriod() {
		return validPeriod;
	}

	public void setValidPeriod(long validPeriod) {
		this.validPeriod = validPeriod;
	}

}
