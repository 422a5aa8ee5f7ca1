/*
 * Parses a load-more page of home content and stamps each row's commodity with a page tag.
 * fromJSONString looks only at the top-level "entry" value and passes it to the inner Entry. Entry
 * reads the Commodity's field from it and collects that commodity's rows, which the outer object
 * then appends to its own list.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.alibaba.fastjson.JSON;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.app.main.model.MartShowRow;

import java.util.LinkedHashMap;
import java.util.Map;

public class HomeMore extends ConnectionBean {

	Entry commodityEntry = new Entry();
	/**
	 * Defaults to 1 and is only stored here for callers.
	 */
	private int homeIndex = 1;

	@Override
	public void fromJSONString(String value) {
		
		try{
			LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) JSON.parseObject(value, HomeBean.typeReference);
			for(Map.Entry<String, String> entry : map.entrySet()){
				if(entry.getKey().equals(commodityEntry.getJSONKey())){
					String commodityObject = entry.getValue();
					commodityEntry.fromJSONString(commodityObject);
				}
			}
		}catch (Exception e){
		}
		
		// Rows are appended rather than replaced, so parsing again on the same instance adds to
		// the rows already held; top-level parse errors are dropped without logging.
		contentRows.addAll(commodityEntry.contentRows);
	}
	
	/**
	 * Only rows whose parent is a Commodity get the tag; other rows are left unchanged.
	 */
	public void setCommodityTag(int pageTag) {
		for (MartShowRow row : contentRows) {
			if (row.getParent() instanceof Commodity) {
				((Commodity)row.getParent()).setPageTag(pageTag);
			}
		}
	}
	
	private class Entry extends ConnectionBean {

        Commodity commodity = new Commodity();

        @Override
        public void fromJSONString(String value) {
            try{
	            Map map = (Map) JSON.parseObject(value, HomeBean.typeReference);
	            String commodityEntry = (String) map.get(commodity.getJSONKey());
	            commodity.fromJSONString(commodityEntry);
	            if (!commodity.getContentRows().isEmpty()) {
	                contentRows.addAll(commodity.getContentRows());
	            }
            }catch (Exception e){
	            e.printStackTrace();
            }
        }

        @Override
        public String getJSONKey() {
            return "entry";
        }
    }

	public int getHomeIndex() {
		return this.homeIndex;
	}
	
	public void setHomeIndex(int homeIndex) {
		this.homeIndex = homeIndex;
	}

}
