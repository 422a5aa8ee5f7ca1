/*
 * Records one log entry per request through LogSteward. Before proceeding, a fresh NetLogGather is
 * filled with the URL, start time, API tag, method, post parameters and query, and registered
 * under a per-request id. After the response arrives, it gets the arrival time, both header sets
 * and the body text, and is then marked complete under the same id.
 */
package com.raldavik.network.chain.interceptor;

import com.raldavik.logger.LogSteward;
import com.raldavik.logger.gather.NetLogGather;
import com.raldavik.network.Headers;
import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.chain.Interceptor;
import com.raldavik.network.request.BasicRequest;
import com.raldavik.network.tools.MultiValueMap;
import com.raldavik.utils.UrlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 网络请求日志收集
 */
public class LogInterceptor implements Interceptor {

    @Override
    public CompleteResponse interceptor(Chain chain) throws Exception {

        BasicRequest request = chain.request();
        NetLogGather gather = new NetLogGather();
        LogSteward steward = LogSteward.instance();
        // Each call creates its own gather, so adding its identity hash to the URL keeps ids for
        // concurrent calls to the same URL from easily colliding.
        String uniqueIdentifier = String.valueOf(System.identityHashCode(gather)) + request.getUrl();

        gather.setUrl(request.getUrl());
        gather.setStartTime(System.currentTimeMillis());
        gather.setLogcatTag(gather.getAPIName(request.getUrl()));
        gather.setRequestMethod(request.getMethod());
        gather.setPostParams(getPostParams(request.getParams()));
        gather.setParams(UrlUtils.getQuery(request.getUrl()));
        // Registered before proceeding, so a request that throws downstream is collected but never
        // marked complete.
        steward.collect(uniqueIdentifier, gather);

        CompleteResponse response = chain.proceed(chain.request());

        gather.setArriveTime(response.getArriveTime());
        gather.setHeader(getHeaderString(request.getHeaders()));
        gather.setReponseHeader(getHeaderString(response.getResponseHeaders()));
        // Image URLs log a fixed placeholder instead of binary data.
        if (isImageRequest(request.getUrl())) {
            gather.setResponse("response is Bitmap");
        } else {
            // The body is decoded with the platform default charset.
            gather.setResponse(new String(response.getResponseBody()));
        }
        // Must use the same id as collect so that the pending entry is the one finished.
        steward.collectComplete(uniqueIdentifier);
        return response;
    }

    /**
     * Determine whether is picture class request
     *
     * @param url request url
     * @return if is picture request
     */
    public boolean isImageRequest(String url) {
        // A plain, case-sensitive substring test anywhere in the URL: a query value containing
        // .png counts, but .JPG does not.
        return url.contains(".jpg") || url.contains(".png") || url.contains(".jpeg")
                || url.contains(".gif");
    }

    /**
     * Each header becomes one line indented by two spaces. Multiple values are joined with no
     * separator, so values a and b print as ab.
     */
    public String getHeaderString(Headers headers) {
        Map<String, List<String>> source = headers.getSource();
        StringBuilder headerBuilder = new StringBuilder();
        for (Map.Entry<String, List<String>> stringListEntry : source.entrySet()) {
            List<String> list = stringListEntry.getValue();
            headerBuilder.append("  " + stringListEntry.getKey() + " :");
            for (String value : list) {
                headerBuilder.append(value);
            }
            headerBuilder.append("\n");
        }
        return headerBuilder.toString();
    }

    public Map<String, String> getPostParams(MultiValueMap<String, Object> params) {
        Set<Map.Entry<String, List<Object>>> entrys = params.entrySet();
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, List<Object>> entry : entrys) {
            // Each value string starts with a space, and every non-null value is followed by ", ";
            // nulls are skipped, so [1, null, x] becomes " 1, x, ".
            StringBuilder sb = new StringBuilder(" ");
            List<Object> values = entry.getValue();
            for (Object object : values) {
                if (object != null) {
                    sb.append(object.toString() + ", ");
                }
            }
            result.put(entry.getKey(), sb.toString());
        }
        return result;
    }

}
