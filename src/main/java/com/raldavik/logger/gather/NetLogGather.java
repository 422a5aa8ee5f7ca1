/*
 * Collects the details of one network call (URL, method, parameters, headers, response body and
 * timing) and passes itself to a NetLogPrinter when print is called. The start time is taken at
 * construction, and setArriveTime derives elapsed from it, so a custom start time must be set
 * before the arrival time. Header and response text pass through JsonUtils.formatJson as they are
 * set, while the response header is stored as given.
 */
package com.raldavik.logger.gather;

import android.text.TextUtils;

import com.raldavik.logger.printer.NetLogPrinter;
import com.raldavik.utils.JsonUtils;

import java.util.Map;
import java.util.Objects;

/**
 * @功能:时间的间隔和接口名称,参数等一一对应法
 */

public class NetLogGather extends LogGather {

    /**
     * setLogcatTag appends this after a dash, so the tag "Api" becomes "Api-NL-".
     */
    private String SUFFIX_TAG = "NL-";

    private String url;
    private Map<String, String> params;
    private String request_method;
    private long startTime;
    private long arriveTime;
    private long elapsed;
    private Map<String, String> postParams;

    private String statusCode = "" ;
    private String header = "";
    private String reponseHeader = "";
    private String response = "" ;

    /**
     * These are the codes that setRequestMethod(int) recognises. Any other value, including
     * DEPRECATED_GET_OR_POST, is recorded as GET.
     */
    public final int DEPRECATED_GET_OR_POST = -1;
    public final int GET = 0;
    public final int POST = 1;
    public final int PUT = 2;
    public final int DELETE = 3;
    public final int HEAD = 4;
    public final int OPTIONS = 5;
    public final int TRACE = 6;
    public final int PATCH = 7;

    public NetLogGather(){
        super();
         // The printer is fixed here, so print always goes to a NetLogPrinter.
         mPrinter = new NetLogPrinter();
        //请求计算毫秒数
        startTime = System.currentTimeMillis();
    }

    public void setRequestMethod(String request_method) {
        // A null method throws a NullPointerException instead of being stored.
        Objects.requireNonNull(request_method);
        this.request_method = request_method;
    }
    public void setRequestMethod(int request_method) {
        switch (request_method){
            case GET:
                this.request_method = "GET";
                break;
            case POST:
                this.request_method = "POST";
                break;
            case PUT:
                this.request_method = "PUT";
                break;
            case DELETE:
                this.request_method = "DELETE";
                break;
            case HEAD:
                this.request_method = "HEAD";
                break;
            case OPTIONS:
                this.request_method = "OPTIONS";
                break;
            case TRACE:
                this.request_method = "TRACE";
                break;
            case PATCH:
                this.request_method = "PATCH";
                break;
            default:
                this.request_method = "GET";

        }
    }

    public Map<String, String> getParams() {
        return params;
    }


    public void setHeader(String header) {
        this.header = JsonUtils.formatJson(header);
    }

    public void setResponse(String response){
        this.response = JsonUtils.formatJson(response);
    }

    public String getAPIName(String url){
        if(TextUtils.isEmpty(url)) return "empty-url";

        int start = url.lastIndexOf("/");
        int end = 0;
        if(url.contains("?")) {
            end = url.indexOf("?");
        } else {
            end = url.length();
        }

        // When the last slash lies inside the query, the bounds are swapped so that substring
        // still receives the start before the end.
        if(start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        return url.substring(start, end);
    }

    @Override
    public void setLogcatTag(String logcatTag) {
        this.logcatTag = logcatTag + "-" + SUFFIX_TAG;
    }

    @Override
    public void print() {
        mPrinter.print(this);
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestMethod() {
        return request_method;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setArriveTime(long arriveTime) {
        this.arriveTime = arriveTime;
        // Elapsed is recomputed from the current start time, so start 1000 and arrive 1250 give
        // 250. A later setElapsed overrides this value.
        elapsed = arriveTime - this.startTime;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public long getElapsed() {
        return elapsed;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getHeader() {
        return header;
    }

    public String getResponses(){
        return this.response;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getPostParams() {
        return postParams;
    }

    public void setPostParams(Map<String, String> postParams) {
        this.postParams = postParams;
    }

    public String getResponse() {
        return response;
    }

    public String getReponseHeader() {
        return reponseHeader;
    }

    public void setReponseHeader(String reponseHeader) {
        this.reponseHeader = reponseHeader;
    }
}
