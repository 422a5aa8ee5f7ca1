/*
 * Reads the paging size from a map keyed by integer position and uses only the entry at key 0.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.model.MartShow;

import java.util.LinkedHashMap;
import java.util.Map;

public class ZXPaging extends MartShow{

    private int pageSize = 0;

    private TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, ZXPaging.PageStyle>>(){};

    @Override
    public void fromJSONString(String json) {
        try {
            Map<Integer, PageStyle> pageStyleMap = (Map<Integer, PageStyle>) JSON.parseObject(json, typeReference);
            // Null input or an absent key 0 leaves pageSize as it was, starting from 0.
            if (pageStyleMap == null) {
                return;
            }
            PageStyle pageStyle = pageStyleMap.get(0);
            if (pageStyle != null) {
                // The size arrives as a string; for example, "20" gives 20. A non-numeric or null
                // value throws, is caught, and leaves pageSize unchanged.
                this.pageSize = Integer.valueOf(pageStyle.getPageSize());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPageSize(){
        return this.pageSize;
    }


    @Override
    public String getJSONKey() {
        return JSONKEY_33;
    }


    private static final String JSONKEY_33 = "zxPaging";

    /**
     * Bean that fastjson fills through its setter. pageSize stays text until it is converted
     * above.
     */
    static class PageStyle{
        String pageSize;

        public String getPageSize(){
            return pageSize;
        }

        public void setPageSize(String pageSize){
            this.pageSize = pageSize;
        }
    }
}
