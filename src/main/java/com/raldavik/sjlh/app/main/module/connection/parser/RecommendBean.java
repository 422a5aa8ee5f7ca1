/*
 * Parses a recommendation response. The entry object is split into recommend and commodity models,
 * and the message and response code go into the inherited msg and code models. The entry's rows,
 * recommend first and then commodity, become this bean's contentRows. setCommodityTag then tags
 * the Commodity parents of those rows, so it must follow a parse.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.alibaba.fastjson.JSON;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.app.main.model.MartShow;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.Recommend;
import com.raldavik.sjlh.common.parser.ConnectionCode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBean extends ConnectionBean {

    RecommendEntry entry = new RecommendEntry();
    private int pageTag;
    /**
     * Always 1, since this class has no setter for it.
     */
    private int homeIndex=1;


    public RecommendBean() {
        jsonMaps.put(code.getJSONKey(), code);
        jsonMaps.put(msg.getJSONKey(), msg);
        jsonMaps.put(sum.getJSONKey(), sum);

        jsonMaps.put(entry.getJSONKey(), entry);
    }

    @Override
    public void fromJSONString(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The steps run in order, and a missing key throws JSONException, which skips the
            // remaining steps. Only JSONException is caught here.
            String entryStr = jsonObject.getString(RecommendEntry.JSONKEY);
            jsonMaps.get(RecommendEntry.JSONKEY).fromJSONString(entryStr);
            String msgStr = jsonObject.getString("message");
            jsonMaps.get("msg").fromJSONString(msgStr);
            int code = jsonObject.getInt("responseCode");
            ((ConnectionCode)jsonMaps.get("code")).setCode(code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a caught JSONException. It copies whatever rows the entry holds at that
        // point, which may come from an earlier parse.
        contentRows.clear();

        contentRows.addAll(entry.contentRows);
    }

    public static class RecommendEntry extends ConnectionBean {

        private Recommend recommend = new Recommend();
        private Commodity commodity = new Commodity();

        public RecommendEntry() {
            jsonMaps.put(recommend.getJSONKey(), recommend);
            jsonMaps.put(commodity.getJSONKey(), commodity);
        }

        @Override
        public void fromJSONString(String json) {
            try {
                // If json yields null, reading its entries throws, the catch runs, and the entry
                // keeps its previous rows.
                LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) JSON.parseObject(json, HomeBean.typeReference);
                Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    MartShow show = (MartShow) jsonMaps.get(key);
                    if (null != show) {
                        show.fromJSONString(value);
                    }
                }

                // Rows follow a fixed order, recommend then commodity, whatever the key order in
                // the response.
                contentRows.clear();
                if (!recommend.getContentRows().isEmpty()) {
                    contentRows.addAll(recommend.getContentRows());
                }
                if (!commodity.getContentRows().isEmpty()) {
                    contentRows.addAll(commodity.getContentRows());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getJSONKey() {
            return JSONKEY;
        }

        private static final String JSONKEY = "entry";
    }

    public void setCommodityTag(int tag) {
        this.pageTag = tag;
        // Only rows present at call time are visited, so the call belongs after fromJSONString.
        for (MartShowRow row : contentRows) {
            if (row.getParent() instanceof Commodity) {
                ((Commodity) row.getParent()).setPageTag(tag);
            }
        }
    }

    public int getPageTag() {
        return pageTag;
    }

    public int getHomeIndex() {
        return homeIndex;
    }

}
