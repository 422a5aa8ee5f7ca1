/*
 * Serializable pair of origin and target strings for one redirect rule.
 */
package com.raldavik.runtime.bean.config;

import java.io.Serializable;

/**
 * One redirect rule of the config: links to origin open target instead.
 */
public class LinkRedirectInfo implements Serializable {

	/**
	 * A fixed serialVersionUID lets stored copies deserialize after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	private String origin;

	private String target;

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
