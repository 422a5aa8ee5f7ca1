/*
 * Builds replies in the app's envelope shape and turns them into bytes, wrapping JSON as jsonp
 * when a callback is given, while raw bodies pass through untouched.
 */
package shopstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** What the stub shop backend sends back: the app's JSON envelope, any JSON, or raw bytes. */
public final class Reply {
    int httpStatus = 200;
    String contentType;
    byte[] body;
    Object json;
    final Map<String, String> headers = new LinkedHashMap<>();

    /** {"status":true,"message":"","responseCode":0,"entry":entry} */
    public static Reply ok(Object entry) {
        return json(envelope(true, "", 0, entry));
    }

    /** {"status":false,"message":message,"responseCode":responseCode} */
    public static Reply fail(int responseCode, String message) {
        return json(envelope(false, message, responseCode, null));
    }

    /** The reply to a call that needs a user when the request has no login session. */
    public static Reply notLoggedIn() {
        return fail(LoginApi.NOT_LOGIN, "您还没有登陆");
    }

    public static Reply raw(String contentType, byte[] body) {
        Reply reply = new Reply();
        reply.contentType = contentType;
        reply.body = body;
        return reply;
    }

    /** The whole object as the JSON body, for replies not in the envelope's shape. */
    public static Reply json(Object whole) {
        Reply reply = new Reply();
        reply.json = whole;
        return reply;
    }

    /** Adds a response header, e.g. Set-Cookie. */
    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Sets the HTTP status (200 unless set). */
    public Reply status(int httpStatus) {
        this.httpStatus = httpStatus;
        return this;
    }

    private static JSONObject envelope(boolean status, String message, int responseCode, Object entry) {
        JSONObject whole = new JSONObject(true);
        whole.put("status", status);
        whole.put("message", message);
        whole.put("responseCode", responseCode);
        whole.put("entry", entry);
        return whole;
    }

    /** The bytes sent, wrapped as callback(...) when the request asks for jsonp. */
    byte[] bytes(String callback) {
        if (json == null) {
            return body;
        }
        String text = json instanceof String ? (String) json
                : JSON.toJSONString(json, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
        if (callback != null && !callback.isEmpty()) {
            contentType = "application/javascript; charset=utf-8";
            text = callback + "(" + text + ")";
        } else {
            contentType = "application/json; charset=utf-8";
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
