/*
 * Keeps the raw value handed to it as the message, with no parsing; HomeBean registers it under
 * "message".
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.raldavik.sjlh.common.model.BaseModel;

public class ConnectionMsg extends BaseModel {

	private String message;
	
	@Override
	public void fromJSONString(String value) {
		message=value;
		
	}
	
	public String getMessage(){
		return message;
	}

	@Override
	public String getJSONKey() {
		return "message";
	}
}
