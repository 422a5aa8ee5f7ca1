/*
 * Flattens an SPM tracking event given as JSON into a pipe-separated line in the public record
 * field, counting the fields written in recordNum. It reads the same device, user and area data as
 * DefaultParser, then parses tagValue as JSON to get Id, spm, the referrer and actType. It also
 * pulls dspm, activityId and setId out of the raw spm text with regular expressions. It appends 27
 * fields in a fixed order through formatAppend, writing blanks as '-', and each successful parse
 * replaces record and recordNum.
 */
package com.raldavik.statistics.parse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import static com.raldavik.statistics.parse.Const.STR_NULL;

public class SPMParser implements Parser {

    public StringBuilder record;
    public int recordNum;


    @Override
    public String parseTagKey() {
        return TagKey.SPM;

    }

    @Override
    public void parse(JSONObject jsonObject, String deviceID) throws JSONException {
        String date = null;
        String time = null;
//         ver: app版本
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
        String id = Const.STR_NULL;
        String spm = Const.STR_NULL;
        String referer = Const.STR_NULL;
        String shopIds = Const.STR_NULL;
        String actType = Const.STR_NULL;
        String dspm = Const.STR_NULL;
        String activityId = Const.STR_NULL;
        String setId = Const.STR_NULL;
        // A missing time falls back to now. A time of 0 leaves date and time null, and they are
        // written as '-'.
        Long timestamp = jsonObject.optLong("time", System.currentTimeMillis());
//         sdf: 用于将时间戳格式化
        if (timestamp != 0) {
            DateFormat sdf = new SimpleDateFormat(Const.PATTERN);
            Date timeDate = new Date(timestamp);
            String timeStr = sdf.format(timeDate);
            // PATTERN has one space, so the two parts are the date and the clock time.
            date = timeStr.split(" ")[0];
            time = timeStr.split(" ")[1];
        }

        os = jsonObject.optString("os", STR_NULL);
        ver = jsonObject.optString("ver", STR_NULL);
        dev = jsonObject.optString("dev", STR_NULL);
        // dev, user and area must be JSON object text. When one is missing, its '-' default is
        // rejected by JSONObject with a JSONException, so parse throws before record is reset.
        JSONObject devJsonObject = new JSONObject(dev);
        udid = devJsonObject.optString("udid", STR_NULL);
        model = devJsonObject.optString("model", STR_NULL);
        release = devJsonObject.optString("release", STR_NULL);
        uA = devJsonObject.optString("UA", STR_NULL);
        // 'uA' is tried only when 'UA' is missing, empty or '-'.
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
        shopIds = areaJsonObject.optString("shopIds", STR_NULL);
        lat = areaJsonObject.optString("lat", STR_NULL);
        lng = areaJsonObject.optString("lng", STR_NULL);
        net = jsonObject.optString("net", STR_NULL);
        tagKey = jsonObject.optString("tagKey", STR_NULL);
        tagValue = jsonObject.optString("tagValue", STR_NULL);


        // tagValue must also be JSON object text. A plain string, or a missing tagValue defaulting
        // to '-', throws JSONException.
        JSONObject tagObj = new JSONObject(tagValue);

        id = tagObj.optString("Id", STR_NULL);
        spm = tagObj.optString("spm", STR_NULL);
        // Captures the value of an 'spm=' parameter whose preceding character is not 'd', so
        // 'dspm=' is skipped; for example, 'a.html?x=1&spm=a1.b2.c3&y=2' gives 'a1.b2.c3'. The
        // [^d] needs one character before 'spm=', so text that begins with 'spm=' does not match
        // and is kept whole.
        Pattern pattern = Pattern.compile(".*[^d]spm=([a-zA-Z0-9._-]+).*");
        Matcher matcher = pattern.matcher(spm);
        if (matcher.matches()) {
            spm = matcher.group(1);
        }
        // 'Referer' is read only when 'Referrer' is missing or '-'.
        referer = tagObj.optString("Referrer", STR_NULL);
        if (STR_NULL.equals(referer)) {
            referer = tagObj.optString("Referer", STR_NULL);
        }
        // With no default given, a missing actType comes back as an empty string, which
        // formatAppend writes as '-'.
        actType = tagObj.optString("actType");
        // Keeps the full spm text, because spm may have been narrowed above; the dspm, activityId
        // and setId lookups and field 21 all use this full text.
        String oriSpm = tagObj.optString("spm", STR_NULL);


        // For example, '...&dspm=x.y.z&...' sets dspm to 'x.y.z'. The contains check skips the
        // regex when the key is absent.
        if (oriSpm.contains("dspm")) {
            Pattern pattern2 = Pattern.compile(".*dspm=([a-zA-Z0-9._-]+).*");
            Matcher matcher2 = pattern2.matcher(oriSpm);
            if (matcher2.matches()) {
                dspm = matcher2.group(1);
            }
        }

        // Only digits are captured, so 'activityId=123&a=1' gives '123'.
        if (oriSpm.contains("activityId")) {
            Pattern pattern2 = Pattern.compile(".*activityId=([0-9]+).*");
            Matcher matcher2 = pattern2.matcher(oriSpm);
            if (matcher2.matches()) {
                activityId = matcher2.group(1);
            }
        }
        // '%253D' is '=' percent-encoded twice, so 'setId%253D42' gives '42'.
        if (oriSpm.contains("setId%253D")) {
            Pattern pattern2 = Pattern.compile(".*setId%253D([0-9]+).*");
            Matcher matcher2 = pattern2.matcher(oriSpm);
            if (matcher2.matches()) {
                setId = matcher2.group(1);
            }
        }

        // The first 17 fields match DefaultParser's order, and landmarkId and shopIds also sit at
        // the same positions (22 and 26). email is never read, so it always writes '-'.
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
        formatAppend(id);
        formatAppend(spm);
        formatAppend(referer);
        formatAppend(oriSpm);
        formatAppend(landmarkId);
        formatAppend(dspm);
        formatAppend(activityId);
        formatAppend(setId);
        formatAppend(shopIds); //门店ID
        formatAppend(actType); //活动类型


    }

    @Override
    public void formatAppend(String string) {
        recordNum++;
        // null, an empty string and a single space become '-', and each field gets a trailing '|';
        // for example, 'a', null gives 'a|-|'.
        if (string != null && !string.equals(" ") && !string.equals("")) {
            record.append(string).append(Const.STR_SP);
        } else {
            record.append(Const.STR_NULL);
            record.append(Const.STR_SP);
        }
    }
}
