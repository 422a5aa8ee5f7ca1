/*
 * A checked exception whose message is a JSON object carrying status, message and responseCode,
 * with status always false. The two static instances are shared, so the same object is thrown for
 * every network or signing failure.
 */
package com.raldavik.sdgapi.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SDGApiException extends Exception {
    private String message="";
    private boolean status;
    private int responseCode=0;
    public static SDGApiException netWorkException=new SDGApiException(0,"当前网络可能存在问题");
    public static SDGApiException authenticationException=new SDGApiException(0,"签名失败");

    public SDGApiException(int errorcode,String message)
    {
        this.message=message;
        this.responseCode=errorcode;
        this.status=false;
    }
    /**
     * For new SDGApiException(0,"x") this yields status false, message "x" and responseCode 0 as
     * one JSON object; it returns null if a put fails.
     */
    public String toJsonString(){
        JSONObject obj=new JSONObject();
        String str=null;
        try {
            obj.put("status",this.status);
            obj.put("message",this.message);
            obj.put("responseCode",this.responseCode);
            str=obj.toString();
        } catch (JSONException e) {
            if(SDGApiLog.isLogEnabled()){
                e.printStackTrace();
            }

        }
        return str;
    }
    /**
     * Callers get the JSON text, not the plain message.
     */
    @Override
    public String getMessage() {
        return toJsonString();
    }
}
