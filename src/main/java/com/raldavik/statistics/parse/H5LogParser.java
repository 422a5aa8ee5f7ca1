/*
 * Builds the same kind of pipe-separated record as the other parsers, but from a string map for an
 * H5 event instead of JSON. Only appkey, refer, spm, tagKey and tagValue are read from the map,
 * date and time come from the current clock, and every other field stays '-'. The Parser
 * interface's JSON parse and parseTagKey do nothing here, so only the map overload fills record.
 */
package com.raldavik.statistics.parse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class H5LogParser implements Parser {

    public StringBuilder record;
    public int recordNum;


    /**
     * map must not be null, because map.get is called on it directly. The 27 fields follow a
     * different order from DefaultParser, and dev, user and area are written as plain '-' values.
     */
    public void parse(Map<String, String> map, String deviceID) {
        String date = Const.STR_NULL;
        String time = Const.STR_NULL;

        String os = Const.STR_NULL;
        String ver = Const.STR_NULL;
        String dev = Const.STR_NULL;
        String udid = Const.STR_NULL;
        String model = Const.STR_NULL;
        String release = Const.STR_NULL;
        String uA = Const.STR_NULL;
        String ua = Const.STR_NULL;
        String user = Const.STR_NULL;
        String phone = Const.STR_NULL;
        String area = Const.STR_NULL;
        String city = Const.STR_NULL;
        String landmarkId = Const.STR_NULL;
        String appType = Const.STR_NULL;
        String lat = Const.STR_NULL;
        String lng = Const.STR_NULL;
        String net = Const.STR_NULL;
        String pageType = Const.STR_NULL;
        String spm2 = Const.STR_NULL;
        String refid2 = Const.STR_NULL;
        String refpage = Const.STR_NULL;
        String isUserPage = Const.STR_NULL;
        String pageName = Const.STR_NULL;
        String w = Const.STR_NULL;
        String h = Const.STR_NULL;

        // The current time is used, so the non-zero check always passes.
        long timestamp = System.currentTimeMillis();
        if (timestamp != 0) {
            DateFormat sdf = new SimpleDateFormat(Const.PATTERN);
            Date timeDate = new Date(timestamp);
            String timeStr = sdf.format(timeDate);
            date = timeStr.split(" ")[0];
            time = timeStr.split(" ")[1];
        }
        String appKey = map.get("appkey");
        if (appKey != null) {
            // For example, appkey 'abc' is written as 'appType(abc)'; without an appkey the field
            // is '-'.
            appType = "appType(" + appKey + ")";
        }

        String refer = map.get("refer");  //referer
        if (refid2 == null) {
            refer = refid2;
        }
        // A missing spm falls back to '-'. A missing refer stays null, and formatAppend writes it
        // as '-'.
        String spm = map.get("spm");
        if (spm == null) {
            spm = spm2;
        }

        // Both values are copied as given, without the newline replacement that DefaultParser
        // applies to exception tags.
        String tagKey = map.get("tagKey");
        String tagValue = map.get("tagValue");

        record = new StringBuilder();
        recordNum = 0;
        formatAppend(date);
        formatAppend(time);
        formatAppend(os);
        formatAppend(ver);
        formatAppend(dev);
        formatAppend(udid);
        formatAppend(model);
        formatAppend(release);
        formatAppend(uA);
        formatAppend(ua);
        formatAppend(user);
        formatAppend(phone);
        formatAppend(area);
        formatAppend(tagKey);
        formatAppend(tagValue);
        formatAppend(deviceID);
        formatAppend(appType);
        formatAppend(pageType);
        formatAppend(spm);
        formatAppend(refer);
        formatAppend(refpage);
        // Here lat and lng sit apart, at positions 22 and 26, and both are always '-' because the
        // map is not read for them.
        formatAppend(lat); //纬度
        formatAppend(isUserPage);
        formatAppend(pageName);
        formatAppend(w);
        formatAppend(lng); //经度
        formatAppend(h);
    }

    @Override
    public void formatAppend(String string) {
        recordNum++;
        if (string != null && !string.equals(" ") && !string.equals("")) {
            record.append(string).append(Const.STR_SP);
        } else {
            record.append(Const.STR_NULL).append(Const.STR_SP);

        }
    }


    /**
     * Empty, so calling it leaves record unchanged.
     */
    @Override
    public void parse(JSONObject jsonObject, String deviceID) {


    }

    /**
     * Returns null, so no tag key is reported for this parser.
     */
    @Override
    public String parseTagKey() {
        return null;
    }
}
