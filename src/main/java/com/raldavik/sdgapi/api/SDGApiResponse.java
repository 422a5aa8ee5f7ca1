/*
 * Holds the HTTP status and the body text of one reply, as read and joined by SDGApiEngine.
 */
package com.raldavik.sdgapi.api;

public class SDGApiResponse {
    private String data;
    private int responseCode=0;
    private int httpStatusCode;
    private long timeStamp;
    public SDGApiResponse(int httpstatCode,String data){
                this.data=data;
                httpStatusCode=httpstatCode;
    }
    public int getHttpResponseCode(){
        return httpStatusCode;
    }
    public String getData(){
        return data;
    }

}
