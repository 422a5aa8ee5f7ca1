/*
 * Base for the response parsers here. It holds a code, a message, a sum and the content rows each
 * subclass rebuilds after parsing. Subclasses register their sub-parsers in jsonMaps by JSON key.
 * The getters delegate to the held sub-models.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.common.model.BaseModel;
import com.raldavik.sjlh.common.parser.ConnectionCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConnectionBean extends BaseModel {
	protected ConnectionCode code = new ConnectionCode();
	protected ConnectionMsg msg = new ConnectionMsg();
	protected ConnectionSum sum = new ConnectionSum();
	protected Map<String, BaseModel> jsonMaps = new HashMap<String, BaseModel>();
	public  List<MartShowRow> contentRows = new ArrayList<MartShowRow>();
	
	public int getCode(){
		return code.getCode();
	}
	
	public void setCode(int c) {
		this.code.setCode(c);
	}
	
	public String getMessage(){
		return msg.getMessage();
	}

	public String getSum(){
		return sum.getSum();
	}
}
