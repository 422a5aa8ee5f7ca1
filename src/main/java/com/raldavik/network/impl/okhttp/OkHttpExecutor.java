/*
 * Runs each BasicRequest through an OkHttp-backed Network and hands one BasicResponse to a
 * ResponseDelivery. execute wraps the work in a PriorityRunnable carrying the request's priority.
 * In mock mode that task runs on the calling thread; otherwise it is submitted to AsyncExecutor.
 * Inside the task, network availability is checked, performRequest returns status, headers and
 * body, and performParseResponse turns the body into the request's result. Any throwable becomes a
 * CommonError response. The nested CacheExecutor rebuilds headers and body from a CacheEntry.
 */
package com.raldavik.network.impl.okhttp;

import android.text.TextUtils;

import com.raldavik.async.AsyncExecutor;
import com.raldavik.async.PriorityRunnable;
import com.raldavik.async.RunnablePriority;
import com.raldavik.network.HeaderIntercept;
import com.raldavik.network.Headers;
import com.raldavik.network.Network;
import com.raldavik.network.NetworkExecutor;
import com.raldavik.network.SimplyHttp;
import com.raldavik.network.SimplyHttpConfig;
import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.BasicRequest;
import com.raldavik.network.response.BasicResponse;
import com.raldavik.network.response.ResponseDelivery;
import com.raldavik.network.tools.Logger;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.cache.CacheEntry;
import com.raldavik.runtime.cache.CacheKey;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.IOUtils;
import com.raldavik.utils.Md5Utils;
import com.raldavik.utils.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class OkHttpExecutor implements NetworkExecutor {

    /**
     * logSlowRequests uses a strict greater-than check against this value, so a request lasting
     * exactly 800 ms is not reported.
     */
    private static int SLOW_REQUEST_THRESHOLD_MS = 800;

    /**
     * Copied from the config once. When true, the task runs inline and delivery goes through
     * ResponseDelivery.run rather than post.
     */
    private boolean isMockModel = false;

    private Network mOkHttpNetwork;

    private ResponseDelivery mResponseDelivery;

    private HeaderIntercept mHeaderIntercept;

    public static OkHttpExecutor createNetworkExecutor(SimplyHttpConfig config) {
        return new OkHttpExecutor(config);
    }

    private OkHttpExecutor(SimplyHttpConfig config) {
        isMockModel = config.isMockModel();

        if (BuildConfigUtils.isOnline()) {
            mOkHttpNetwork = new OkHttpNetwork(config);
        } else {
            mOkHttpNetwork = new OkHttpNetwork(config);
        }
        mResponseDelivery = new ResponseDelivery();
    }

    @Override
    public void execute(final BasicRequest<?> requestEvent) {
        Runnable executeTask = new PriorityRunnable() {
            @Override
            public RunnablePriority getPriority() {
                return requestEvent.getPriority();
            }

            @Override
            public void run() {
                // These are declared outside the try so the catch and finally blocks can report
                // them. code stays -1 unless the request completed and its body parsed.
                String url = null;
                int code = -1;
                BasicResponse response = null;
                try {
                    url = requestEvent.getUrl();
                    // Fails before any I/O is done. This RuntimeException is handled by the
                    // Throwable branch below.
                    if (!NetworkUtils.isAvailable(SimplyHttp.getContext())) {
                        throw new RuntimeException("Network is not available!");
                    }
                    CompleteResponse completeResponse = mOkHttpNetwork.performRequest(requestEvent);
                    // The status code is not inspected: any status whose body is non-empty and
                    // parses counts as success. Parsing happens before code is assigned, so a
                    // parse failure leaves code at -1.
                    response = BasicResponse.success(performParseResponse(requestEvent, completeResponse.getResponseHeaders(), completeResponse.getResponseBody()));

                    code = completeResponse.getResponseCode();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // The constructor already copies the exception message and keeps the exception
                    // as errorWrapper; the failure is traced with code -1.
                    CommonError commonError = new CommonError(ex);
                    commonError.setMessage(ex.getMessage());
                    response = BasicResponse.error(commonError);

                    AppTraceTool.traceRequestFail(url, ex.getMessage(), -1);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // Non-IO failures, including the availability and parse RuntimeExceptions
                    // above, get a CommonError that has no wrapper and carries only the message.
                    CommonError commonError = new CommonError();
                    commonError.setMessage(throwable.getMessage());
                    response = BasicResponse.error(commonError);

                    AppTraceTool.traceRequestFail(url, throwable.getMessage(), -1);
                } finally {
                    // The response is always delivered exactly once, whatever happened above
                    if (response == null) {
                        String errorMessage = "Response is Null!";
                        CommonError nullResponseError = new CommonError();
                        nullResponseError.setMessage(errorMessage);
                        response = BasicResponse.error(nullResponseError);

                        AppTraceTool.traceRequestFail(url, nullResponseError.getMessage(), code);
                    }

                    // Requests not flagged for the main thread, and every request in mock mode,
                    // are delivered on the current thread. The rest are handed to post.
                    if (isMockModel || !requestEvent.isOnMainThread()) {
                        mResponseDelivery.run(requestEvent, response);
                    } else {
                        mResponseDelivery.post(requestEvent, response);
                    }
                }
            }
        };

        if (isMockModel) {
            // Runs inline, so execute returns only after the task, including its delivery call,
            // has finished.
            executeTask.run();
        } else {
            AsyncExecutor.submit(executeTask);
        }
    }


    @Override
    public void setHeaderIntercept(HeaderIntercept headerIntercept) {
        mHeaderIntercept = headerIntercept;
    }

    /**
     * Writes data and headers into the configured cache on a background task and then recycles the
     * key. The caller must not use key after calling this.
     */
    private void saveCache(final CacheKey key, final Headers responseHeaders, final byte[] data) {
        AsyncExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = responseHeaders.toRequestHeaders();
                SimplyHttp.getConfig().getCache().put(key, data, headers);
                key.recycle();
            }
        });
    }

    /**
     * Rejects a null or empty body before parsing and treats a null parse result as failure, so a
     * returned value is never null.
     */
    private Object performParseResponse(BasicRequest request, Headers responseHeaders, byte[] body)
            throws Exception {
        Object responseBody;

        if (body == null || body.length < 1) {
            throw new RuntimeException("Response body empty!");
        }

        responseBody = request.parseResponse(responseHeaders, body);
        if (responseBody == null)
            throw new RuntimeException("Parse response body failed!");

        return responseBody;
    }

    /**
     * Inflates the body when Content-Encoding contains "gzip", copying 100 bytes per read. If an
     * x-oss-meta-md5 header is present, the MD5 of the possibly inflated bytes is compared with
     * it, and a mismatch is traced as an incomplete request. An IOException yields an empty array,
     * while other exceptions propagate. Without gzip, the input array itself is returned.
     */
    private byte[] getResponseBody(Headers responseHeaders, byte[] body, String url)
            throws Exception {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        String contentEncoding;
        try {
            contentEncoding = responseHeaders.getContentEncoding();
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                inputStream = new ByteArrayInputStream(body);
                if (contentEncoding.contains("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                int bytesRead = 0;
                outputStream = new ByteArrayOutputStream();
                if (inputStream != null) {
                    byte buf[] = new byte[100];
                    // read returns -1 at end of stream, which ends the copy.
                    while ((bytesRead = inputStream.read(buf, 0, 100)) > 0) {
                        outputStream.write(buf, 0, bytesRead);
                    }
                    body = outputStream.toByteArray();
                }
            }

            // Verify the body against the MD5 sent by OSS, if any
            String responseMD5 = responseHeaders.getValue("x-oss-meta-md5");
            String res_Content_MD5 = responseHeaders.getValue("Content-MD5");
            if (!TextUtils.isEmpty(responseMD5)) {
                String streamMD5 = Md5Utils.stringMD5(body);
                if (!TextUtils.equals(streamMD5, responseMD5)) {
                    AppTraceTool.traceRequestIncomplete(url);
                } else {
                    Logger.d("x-oss-meta-md5 verify OK!, head Md5:" + responseMD5 + ", body Md5:" + streamMD5);
                }
            } else if (!TextUtils.isEmpty(res_Content_MD5)) {
            }

        } catch (IOException e) {
            e.printStackTrace();
            body = new byte[0];
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
        return body;
    }

    /**
     * For example, a lifetime of 950 ms produces a debug line showing the body length (or "null")
     * plus a delay trace, while 800 ms produces nothing.
     */
    private void logSlowRequests(long requestLifetime, BasicRequest<?> request,
                                 byte[] responseContents, int statusCode) {
        if (requestLifetime > SLOW_REQUEST_THRESHOLD_MS) {
            Logger.d(String
                    .format("HTTP response for request=<%s> [lifetime=%d], [size=%s], "
                                    + "[rc=%d]", request, requestLifetime,
                            responseContents != null ? responseContents.length : "null",
                            statusCode));
            AppTraceTool.traceRequestDelay(request.getUrl(), requestLifetime, statusCode);
        }
    }

    /**
     * Static helpers that rebuild response headers and body from a CacheEntry. The private
     * constructor prevents instances.
     */
    public static class CacheExecutor {

        private CacheExecutor() {

        }

        /**
         * Splits each stored value on "; " and adds every piece under the same name, so "a; b"
         * becomes two values. A null entry or null map gives empty Headers, and a null value skips
         * its key.
         */
        public static Headers getResponseHeaders(CacheEntry cacheEntry) {
            Headers commonHeaders = new Headers();
            if (cacheEntry == null) {
                return commonHeaders;
            }

            Map<String, String> headers = cacheEntry.responseHeaders;
            if (headers == null) {
                return commonHeaders;
            }
            Set<String> headerKeys = headers.keySet();
            for (String key : headerKeys) {
                String value = headers.get(key);

                if (value == null)
                    continue;
                String[] values = value.split("; ");
                for (String oneValue : values) {
                    commonHeaders.add(key, oneValue);
                }

            }
            return commonHeaders;
        }

        /**
         * Mutates and returns the live headers, adding cached values only for names the response
         * lacks, so network values win. Each "; "-separated piece is passed to set in turn. A null
         * entry or null map returns the argument unchanged.
         */
        public static Headers mergeResponseHeaders(CacheEntry cacheEntry, Headers responseHeaders) {
            if (cacheEntry == null) {
                return responseHeaders;
            }

            Map<String, String> headers = cacheEntry.responseHeaders;
            if (headers == null) {
                return responseHeaders;
            }
            Set<String> headerKeys = headers.keySet();
            for (String key : headerKeys) {
                String value = headers.get(key);

                if (responseHeaders.containsKey(key) || value == null) {
                    continue;
                }
                String[] values = value.split("; ");
                for (String oneValue : values) {
                    responseHeaders.set(key, oneValue);
                }
            }
            return responseHeaders;
        }

        /**
         * A null entry gives a new empty array. Otherwise the entry's data field is returned as
         * is, not copied.
         */
        public static byte[] getResponseBody(CacheEntry response) {
            byte[] body = new byte[0];
            if (response != null) {
                body = response.data;
            }
            return body;
        }
    }

}
