/*
 * Keeps the raw value handed to it as the sum, null until fromJSONString runs; its key is "sum".
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.raldavik.sjlh.common.model.BaseModel;

public class ConnectionSum extends BaseModel {

	private String sum = null;

	@Override
	public void fromJSONString(String value) {
		sum = value;
	}

	public String getSum() {
		return sum;
	}

	@Override
	public String getJSONKey() {
		return "sum";
	}

}
