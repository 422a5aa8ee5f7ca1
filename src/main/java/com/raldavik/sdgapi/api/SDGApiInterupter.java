package com.raldavik.sdgapi.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the reply body of a rejected request. When its code equals 304000001 and its time is
 * positive, it stores that time in SDGApiSyncTime and returns true; otherwise it returns false.
 */
public class SDGApiInterupter {
    String message;
    private JSONObject object;
    public SDGApiInterupter(String message){
        this.message=message;
    }
    public boolean Fix(){
        SDGApiLog.logD(new StringBuilder("interupter message ").append(message).toString());
        try {
            object=new JSONObject(message);
            // A missing "time" or "code" field, or a body that is not JSON, throws JSONException,
            // which ends in false.
            long timestamp=object.getLong("time");
            if(object.getInt("code")==304000001 && timestamp>0)
            {
                SDGApiSyncTime m=SDGApiSyncTime.getInstance();
                m.updateTimeStamp(timestamp);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }
}
