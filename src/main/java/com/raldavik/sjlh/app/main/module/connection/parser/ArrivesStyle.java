/*
 * A ContentStyle whose JSON key is always Constants.getArriveContentVerision(), whatever position
 * setJSONKey receives.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.raldavik.publiclib.Constants;

public class ArrivesStyle extends ContentStyle {
	private String key = Constants.getArriveContentVerision();
	@Override
	public String getJSONKey() {
		return key;
	}
	
	@Override
	public void setJSONKey(int position) {
		key = Constants.getArriveContentVerision();
	}

}
