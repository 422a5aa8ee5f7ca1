/*
 * Holds one push message parsed from a JSON string, and keeps the raw string and a flat
 * key-to-string map of every top-level field next to the typed values. The parsing constructor
 * first sets display defaults. It then overwrites each field only when the JSON value is present,
 * not null and, for strings, not empty, so callers have text to show even for sparse messages. A
 * parse error is logged, and the defaults and any fields read before the failing key are kept. The
 * no-argument constructor leaves every field at its Java default.
 */
package com.raldavik.push.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDGPushMessage {
    private String title ;
    private String text;
    private String ticker;
    private String url;
    private String sound;
    /**
     * Stays 0 when the body has no msgid or parsing fails before that key.
     */
    private long msgid;
    private int notify;
    /**
     * True when either androidAcked or iosAcked is true in the body.
     */
    private boolean acked;
    /**
     * Taken from gmtCreated; stays 0 when that key is absent.
     */
    private long gmt; 
    /**
     * Every top-level key with its value as text, including keys already copied into the typed
     * fields.
     */
    private Map<String, String> origin;
    private String originData;
    private String msgType ;
    /**
     * Read from the bizOrderId key.
     */
    private String orderId ;
    
    public String getTitle() {
        return title ;
    }
    
    public String getText() {
        return text;
    }

    public String getTicker() {
        return ticker ;
    }

    public String getUrl() {
        return url;
    }
    
    public long getMsgid() {
        return msgid ; 
    }
    
    public long getGmt() {
        return gmt ; 
    }
    
    public String getSound() {
        
        return sound ;
        
    }
    
    public String getMsgType() {
        return msgType ;
    }
    
    public String getOrderId() {
        return orderId ;
    }
    
    public void setOriginData(String originData) {
        this.originData = originData;
    }
    
    public String getOriginData() {
        return originData ;
    }
    public boolean getAcked() {
        return this.acked ;
    }
    
    public int getNotify() {
        return notify ;
    }
    public Map<String, String> getOrigin() {
        return origin ;
    }
    
    /**
     * Leaves every field null, zero or false, origin included, so getOrigin returns null for such
     * an instance.
     */
    public SDGPushMessage() {
    }
    
    public SDGPushMessage(String originData) {
        // Chinese display texts used when the body has no usable title, text or ticker.
        this.title="新消息";
        this.text="请点击打开链接";
        this.ticker="商城消息提示";
        // url and sound default to empty strings, not null, so callers can test them with isEmpty.
        this.url="";
        this.sound="";
        this.msgid=0;
        this.notify=1;
        this.acked=false ;
        msgType = null;
        orderId = null;
        this.originData = originData;
        origin = new HashMap<String, String>();
        if (originData != null) {
            try {
                JSONObject root = new JSONObject(originData);
                // A string key is used only if it is not JSON null and not empty, so "title": ""
                // keeps the default.
                if (!root.isNull("title") && !TextUtils.isEmpty(root.getString("title"))) {
                    this.title=root.getString("title");
                }
                if (!root.isNull("text") && !TextUtils.isEmpty(root.getString("text"))) {
                    this.text=root.getString("text");
                }
                if (!root.isNull("ticker") && !TextUtils.isEmpty(root.getString("ticker"))) {
                    this.ticker=root.getString("ticker");
                }
                if (!root.isNull("url") && !TextUtils.isEmpty(root.getString("url"))) {
                    this.url=root.getString("url");
                }
                if (!root.isNull("sound") && !TextUtils.isEmpty(root.getString("sound"))) {
                    this.sound=root.getString("sound");
                }
                // The string check comes first, then getLong, which also accepts a numeric string
                // such as "123"; a non-numeric value throws and ends parsing.
                if (!root.isNull("msgid") && !TextUtils.isEmpty(root.getString("msgid"))) {
                    this.msgid=root.getLong("msgid");
                }
                // gmtCreated has no emptiness check; a value that is not a number ends parsing
                // through the catch.
                if (!root.isNull("gmtCreated")) {
                    this.gmt=root.getLong("gmtCreated");
                }
                
                // getBoolean accepts true or the strings "true"/"false"; if either flag is true,
                // the message counts as acked.
                if ((!root.isNull("androidAcked")&&root.getBoolean("androidAcked")) 
                        ||  (!root.isNull("iosAcked")&&root.getBoolean("iosAcked"))) {
                    this.acked = true ;
                }
                
                if (!root.isNull("msgType") && !TextUtils.isEmpty(root.getString("msgType"))) {
                    this.msgType=root.getString("msgType");
                }
                if (!root.isNull("bizOrderId") && !TextUtils.isEmpty(root.getString("bizOrderId"))) {
                    this.orderId=root.getString("bizOrderId");
                }
                if (!root.isNull("notify") ) {
                    // notify has no emptiness check and keeps 1 when the key is absent or null.
                    this.notify=root.getInt("notify");
                }
                
                // Each value is read with getString, so numbers and booleans are stored as their
                // text.
                Iterator<String> it = root.keys();
                while(it.hasNext()){
                  String k = it.next();
                  String v = root.getString(k);

                  if (k != null && v != null) {
                      origin.put(k, v);
                  }
                }
            } catch (JSONException e) {
                // A JSONException stops parsing at the failing key; fields set before it are kept,
                // and origin holds only the keys copied so far.
                e.printStackTrace();
            }
        }
    }
}
