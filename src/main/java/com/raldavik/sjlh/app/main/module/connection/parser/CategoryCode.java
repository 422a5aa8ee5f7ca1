/*
 * Response code whose success value is 0 and which is read from the "responseCode" field.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.raldavik.sjlh.common.parser.ConnectionCode;

public class CategoryCode extends ConnectionCode {
	private static final int CODE_CATEGORY_CODE = 0;
	
	/**
	 * Overload taking a CategoryCode rather than Object: true only when both codes are equal, and
	 * false for null.
	 */
	public boolean equals(CategoryCode code) {
		if (code == null) return false;
		return this.getCode() == code.getCode() ? true : false; 
	}
	
	@Override
	public int getCodeSuccess() {
		return CODE_CATEGORY_CODE;
	}

	@Override
	public String getJSONKey() {
		return "responseCode";
	}

}
