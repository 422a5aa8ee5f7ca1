/*
 * Collects the URL or host, api, args and headers of one call, and on build turns them into a
 * signed request. buildUrl gathers "key=value" pairs plus ak and webtimestamp into list. It either
 * reads the pairs from the query of a given url or composes the url from host, api and args. build
 * then sorts and joins the list, appends the SDK secret and puts its MD5 into the "sn" header.
 * Because hasBuild makes build run once, anything set afterwards changes neither the url nor the
 * signature.
 */
package com.raldavik.sdgapi.api;

import com.raldavik.sdgapi.util.SDGApiUtil;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDGApiRequest {
    private Map<String, String> args = new HashMap<String, String>();
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * Filled by buildUrl and consumed by build; its pairs are only correct because build runs
     * once.
     */
    List<String> list=new ArrayList<String>();
    private String url = null;
    private boolean isPost = false;
    private boolean hasBuild=false;
    private String api;
    private String host;
    private String body="";
    private URL Url;
    private int port=-1;
    private String sign;

    public void setUrl(String url)
    {
        this.url=url;
    }
    public void setHost(String host){
        this.host=host;
    }
    public String getHost(){
        return host;
    }
    public void setApi(String api){
        this.api=api;
    }
    public String getApi(){
        return api;
    }
    public void setPost(boolean flags) {
        this.isPost = flags;
    }
    public boolean getPostFlags(){
        return isPost;
    }

    public void setBodyData(String data) {
        body=data;
    }
    public String getBodyData() {
        return body;
    }

    /**
     * Pairs with a null name or value are dropped; args are read only when no url was set.
     */
    public void addArg(String name, String value) {
        if(name!=null && value!=null)
            this.args.put(name,value);
    }
    public Map<String,String> getArgs(){
        return args;
    }
    /**
     * Null names or values are skipped; build later overwrites the ak, webtimestamp, sn and
     * ApiSDKVersion headers.
     */
    public void addProperty(String name, String value) {
        if(headers!=null && name!=null && value!=null)
        {
            this.headers.put(name, value);
        }
    }
    /**
     * The map itself must not be null; entries with a null key or value are skipped.
     */
    public void addPropertys(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key=entry.getKey();
            String value=entry.getValue();
            if(key!=null && value!=null) {
                this.headers.put(key, value);
            }
        }
    }
    public Map<String, String> getHeaders(){
        return this.headers;
    }
    public String getUrl(){
        return url;
    }

    private void buildUrl(){
        // One timestamp, read from the clock that SDGApiInterupter corrects, is used for both the
        // header and the signed pair, so the two always match.
        String timestamp=String.valueOf(SDGApiSyncTime.getInstance().getLocalTimeStamp());
        try {
            SDGApiLog.logD(new StringBuilder("buildUrl start url: ").append(this.url).toString());
            list.add(new StringBuilder("ak=").append(URLEncoder.encode(SDGApiUtil.APISDKKEY, "UTF-8")).toString());
            list.add(new StringBuilder("webtimestamp=").append(timestamp).toString());
            headers.put("ak","YOUR_API_KEY");
            headers.put("webtimestamp",timestamp);
            if(this.url!=null){
                URL tmpurl=new URL(this.url);
                String query=tmpurl.getQuery();
                SDGApiLog.logD(new StringBuilder("query ").append(query).toString());
                SDGApiLog.logD(new StringBuilder("path ").append(tmpurl.getPath()).toString());
                // With a given url only the signed copies are encoded; the url itself is sent
                // unchanged. For "b=x y&a=" the list gets "b=x+y" and "a=". Pieces of length 0 or
                // 1 are skipped.
                if(query!=null) {
                    String[] pair=query.split("&");
                    SDGApiLog.logD(new StringBuilder("pair length ").append(pair.length).toString());
                    for (int i = 0; i < pair.length; i++) {
                        SDGApiLog.logD(new StringBuilder("pair[i] ").append(pair[i]).toString());
                        SDGApiLog.logD(new StringBuilder("pair length ").append(pair[i].length()).toString());
                        if(pair[i]==null || pair[i].length()<=1)
                            continue;
                        String[] targs=pair[i].split("=");
                        String temp;
                        if(targs.length==1) {
                            temp=new StringBuilder(targs[0]).append("=").toString();
                            list.add(temp);
                        }else {
                            SDGApiLog.logD(new StringBuilder("targs key ").append(targs[0]).append(" value ").append(targs[1]).toString());
                            temp=new StringBuilder(targs[0]).append("=").append(URLEncoder.encode(targs[1],"UTF-8")).toString();
                            list.add(temp);
                        }

                    }
                }

            }else {
                this.url = new StringBuilder("http://").append(host).append("/").append(api).toString();
                boolean first = false;
                String temp = null;
                for (Map.Entry<String, String> entry : args.entrySet()) {
                    temp = new StringBuilder(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).toString();

                    if (!first) {
                        this.url = new StringBuilder(this.url).append("/?").toString();
                        first = true;
                    } else {
                        this.url = new StringBuilder(this.url).append("&").toString();
                    }
                    this.url = new StringBuilder(this.url).append(temp).toString();
                    list.add(temp);
                }

            }

        }catch (Exception e){

        }
        SDGApiLog.logD(new StringBuilder("buildUrl finished url: ").append(this.url).toString());


    }

    public void build() {
        // Guards against a second call appending duplicate pairs to list and signing again.
        if(hasBuild)
            return;
        buildUrl();
        try {

            // Sign the sorted parameter list followed by the SDK secret
            Collections.sort(list);
            String tmp = "";
            for (int i = 0; i < list.size(); i++) {
                if(i>0)
                    tmp+="&";
                tmp = new StringBuilder(tmp).append(list.get(i)).toString();
                SDGApiLog.logD(new StringBuilder("list[i] ").append(list.get(i)).toString());
            }

            SDGApiLog.logD("args: " + tmp);
            tmp += SDGApiUtil.APISDKSECERT;
            sign = SDGApiUtil.md5(tmp);
            SDGApiLog.logD("sign: " + sign);
            headers.put("sn", sign);
            headers.put("ApiSDKVersion", SDGApiUtil.APISDKVERSION);


        } catch(Exception e){
            e.printStackTrace();
        }

        // Set even if signing threw, so a failed build is not retried.
        hasBuild=true;

    }
    public void addArgs(Map<String,String> params){

    }





}
