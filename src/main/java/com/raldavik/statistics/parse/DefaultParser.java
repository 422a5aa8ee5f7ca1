/*
 * Flattens a general tracking event given as JSON into one pipe-separated text line, stored in the
 * public record field, with recordNum counting the fields written. parse reads the top-level
 * values, then parses the nested dev, user and area values, each stored as JSON text, and appends
 * 27 fields in a fixed order through formatAppend. Missing or blank values are written as '-'.
 * Each successful parse replaces both record and recordNum, so an instance holds only the latest
 * event.
 */
package com.raldavik.statistics.parse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import static com.raldavik.statistics.parse.Const.STR_NULL;

public class DefaultParser implements Parser {

    /**
     * Output of the last parse; every field, including the last, is followed by '|'.
     */
    public StringBuilder record;
    public int recordNum;


    @Override
    public String parseTagKey() {
        return TagKey.ALL;

    }

    @Override
    public void parse(JSONObject jsonObject, String deviceID) throws JSONException {
        String date = null;
        String time = null;

        String os = Const.STR_NULL;
        String ver = Const.STR_NULL;
        String dev = Const.STR_NULL;
        String udid = Const.STR_NULL;
        String model = Const.STR_NULL;
        String release = Const.STR_NULL;
        String uA = Const.STR_NULL;
        String user = Const.STR_NULL;
        String phone = Const.STR_NULL;
        String email = Const.STR_NULL;
        String area = Const.STR_NULL;
        String city = Const.STR_NULL;
        String landmarkId;
        String lat = Const.STR_NULL;
        String lng = Const.STR_NULL;
        String net = Const.STR_NULL;
        String tagKey;
        String tagValue;
        String refpage2 = Const.STR_NULL;
        String spm2 = Const.STR_NULL;
        String refid2 = Const.STR_NULL;
        String refpage = Const.STR_NULL;


        // A missing time falls back to now. A time of 0 skips formatting, so date and time stay
        // null and are written as '-'.
        Long timestamp = jsonObject.optLong("time", System.currentTimeMillis());
        if (timestamp != 0) {
            DateFormat sdf = new SimpleDateFormat(Const.PATTERN);
            Date timeDate = new Date(timestamp);
            String timeStr = sdf.format(timeDate);
            // PATTERN contains exactly one space, so the split yields the yyyy-MM-dd date and the
            // HH:mm:ss time.
            date = timeStr.split(" ")[0];
            time = timeStr.split(" ")[1];
        }

        os = jsonObject.optString("os", STR_NULL);
        ver = jsonObject.optString("ver", STR_NULL);
        dev = jsonObject.optString("dev", STR_NULL);
        // dev, user and area must be JSON object text. When one is absent, its default '-' is not
        // valid JSON, so the constructor throws JSONException and parse fails before record is
        // reset.
        JSONObject devJsonObject = new JSONObject(dev);
        udid = devJsonObject.optString("udid", STR_NULL);
        model = devJsonObject.optString("model", STR_NULL);
        release = devJsonObject.optString("release", STR_NULL);
        uA = devJsonObject.optString("UA", STR_NULL);
        // The user agent may come under 'UA' or 'uA'; the lowercase key is tried only when 'UA' is
        // missing, empty or '-'.
        if (uA == null || uA.length() < 1 || STR_NULL.equals(uA)) {
            uA = devJsonObject.optString("uA", STR_NULL);
        }
        user = jsonObject.optString("user", STR_NULL);
        JSONObject userJsonObject = new JSONObject(user);
        phone = userJsonObject.optString("phone", STR_NULL);
        area = jsonObject.optString("area", STR_NULL);
        JSONObject areaJsonObject = new JSONObject(area);
        city = areaJsonObject.optString("city", STR_NULL);
        landmarkId = areaJsonObject.optString("landmarkId", STR_NULL);
        String shopIds = areaJsonObject.optString("shopIds", STR_NULL);
        lat = areaJsonObject.optString("lat", STR_NULL);
        lng = areaJsonObject.optString("lng", STR_NULL);
        net = jsonObject.optString("net", STR_NULL);
        tagKey = jsonObject.optString("tagKey", STR_NULL);
        tagValue = jsonObject.optString("tagValue", STR_NULL);


        // 异常信息中的换行会打断单行记录
        if (TagKey.EXC.equals(tagKey)) {
            // tagValue defaults to '-', so replace never sees null; for example, 'a\nb' becomes
            // 'a*^&b'.
            tagValue = tagValue.replace("\n", "*^&");
        }

        // email, refpage2, spm2, refid2 and refpage are never read from the event, so they always
        // write '-'. The three literal empty strings and the final one keep the record at 27
        // fields.
        record = new StringBuilder();
        recordNum = 0;
        formatAppend(date); //日期
        formatAppend(time); // 时间
        formatAppend(os); //操作系统
        formatAppend(ver);  //版本号
        formatAppend(udid); //udid
        formatAppend(model);  //移动设备
        formatAppend(release);  //型号
        formatAppend(phone); //手机
        formatAppend(email); //邮箱
        formatAppend(city); //城市
        formatAppend(lat); //纬度
        formatAppend(lng); //经度
        formatAppend(net); //网络状态
        formatAppend(tagKey); //type
        formatAppend(tagValue); // target
        formatAppend(deviceID);
        formatAppend(uA);
        formatAppend(refpage2);
        formatAppend(spm2);
        formatAppend(refid2);
        formatAppend(refpage);
        formatAppend(landmarkId);
        formatAppend("");
        formatAppend("");
        formatAppend("");
        formatAppend(shopIds); //门店ID
        //添加一个空的记录
        formatAppend("");


    }

    @Override
    public void formatAppend(String string) {
        recordNum++;
        // null, an empty string and a single space all become '-', and each field gets a trailing
        // '|'; for example, the values 'a', '', 'b' produce 'a|-|b|'.
        if (string != null && !string.equals(" ") && !string.equals("")) {
            record.append(string).append(Const.STR_SP);
        } else {
            record.append(Const.STR_NULL);
            record.append(Const.STR_SP);
        }
    }
}
