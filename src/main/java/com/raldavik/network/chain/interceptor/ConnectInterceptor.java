/*
 * Wraps the rest of an interceptor chain, preparing the request and checking its result. Before
 * proceeding, it lets an optional header hook edit the request headers and then adds cookies from
 * the configured cookie manager. After proceeding, it accepts only codes 200 and 304. A 200 body
 * is unzipped and MD5-checked, slow requests are logged and traced, and response cookies are
 * stored. Any other code throws a RuntimeException before cookies are saved.
 */
package com.raldavik.network.chain.interceptor;

import android.os.SystemClock;
import android.text.TextUtils;

import com.raldavik.network.HeaderIntercept;
import com.raldavik.network.Headers;
import com.raldavik.network.SimplyHttp;
import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.chain.Interceptor;
import com.raldavik.network.request.BasicRequest;
import com.raldavik.network.tools.Logger;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.utils.IOUtils;
import com.raldavik.utils.Md5Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.zip.GZIPInputStream;

public class ConnectInterceptor implements Interceptor {
    /**
     * A request is reported only when its lifetime is strictly greater than this value. For
     * example, 801 ms is logged and 800 ms is not.
     */
    private static int SLOW_REQUEST_THRESHOLD_MS = 800;

    private HeaderIntercept mHeaderIntercept;

    public ConnectInterceptor(HeaderIntercept headerIntercept){
        mHeaderIntercept = headerIntercept;
    }

    @Override
    public CompleteResponse interceptor(Chain chain) throws Exception {
        BasicRequest request = chain.request();
        String url = request.getUrl();
        Headers headers = request.getHeaders();

        // The hook runs before cookies are added, so it edits the headers without the cookie
        // entries.
        if (mHeaderIntercept != null) {
            mHeaderIntercept.header(url, headers);
        }

        long requestStart = SystemClock.elapsedRealtime();
        URI uri = new URI(url);
        // A malformed url makes new URI throw URISyntaxException, which leaves this method before
        // the request is sent.
        headers.addCookie(uri, SimplyHttp.getConfig().getCookieManager());

        CompleteResponse response = chain.proceed(request);

        int responseCode = response.getResponseCode();
        byte[] bytes = response.getResponseBody();
        Headers responseHeaders = response.getResponseHeaders();

        // Arrive time is wall-clock time, while the duration below uses elapsedRealtime, which is
        // monotonic.
        response.setArriveTime(System.currentTimeMillis());
        // A 304 response skips decoding and keeps whatever body the chain returned.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            bytes = getResponseBody(responseHeaders, bytes, url);
            response.setResponseBody(bytes);
        } else if (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
            throw new RuntimeException("Response error, code:" + responseCode + ",url:" + url);
        }
        long requestEnd = SystemClock.elapsedRealtime();
        // The lifetime spans cookie handling, the rest of the chain and body decoding.
        long lifetimeMs = (requestEnd - requestStart);
        logSlowRequests(lifetimeMs, request, bytes, responseCode);
        try {
            // An IOException while saving cookies is only logged, so the response is still
            // returned.
            SimplyHttp.getConfig().getCookieManager().put(uri, responseHeaders.toResponseHeaders());
        } catch (IOException e) {
            Logger.e(e, "Save cookie filed: " + uri.toString() + ".");
        }

        return response;
    }

    private byte[] getResponseBody(Headers headers,byte[] bytes,String url) throws Exception{
        ByteArrayInputStream in = null;
        GZIPInputStream unZipIn = null;
        ByteArrayOutputStream o = null;
        try {
            String contentEncoding = headers.getContentEncoding();
            // The check uses contains rather than equals, so a header such as "gzip, deflate" also
            // triggers decompression.
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                in = new ByteArrayInputStream(bytes);
                InputStream unZip = in;
                if (contentEncoding.contains("gzip")) {
                    unZipIn = new GZIPInputStream(in);
                    unZip = unZipIn;
                }
                o = new ByteArrayOutputStream();
                byte[] b = new byte[100];
                int rb = 0;
                // Copies up to 100 bytes at a time until read returns -1 at the end of the stream.
                while ((rb = unZip.read(b, 0, 100)) > 0) {
                    o.write(b, 0, rb);
                }
                bytes = o.toByteArray();
            }

            String md5key = "x-oss-meta-md5";
            String contentMd5Key = "Content-MD5";
            String md5 = headers.getValue(md5key);
            String contentMd5 = headers.getValue(contentMd5Key);
            // The x-oss-meta-md5 header takes precedence. A mismatch is only traced, and the body
            // is still returned.
            if (!TextUtils.isEmpty(md5)) {
                String bodyMd5 = Md5Utils.stringMD5(bytes);
                if (!TextUtils.equals(bodyMd5, md5)) {
                    //Inspect the failure condition.
                    AppTraceTool.traceRequestIncomplete(url);
                } else {
                    Logger.d(md5key + " verify OK!, head Md5:" + md5 + ", body Md5:" + bodyMd5);
                }
            } else if (!TextUtils.isEmpty(contentMd5)) {
                //Content-MD5 is not verified.
            }
        } catch (IOException e) {
            // An IOException, such as corrupt gzip data, returns an empty array instead of
            // throwing. Exceptions of other types still propagate.
            e.printStackTrace();
            return new byte[0];
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(unZipIn);
            IOUtils.closeQuietly(o);
        }

        return bytes;
    }

    private void logSlowRequests(long requestLifetime, BasicRequest request, byte[] responseContents,
                                 int statusCode) {
        if (requestLifetime > SLOW_REQUEST_THRESHOLD_MS) {
            // Size is printed as "null" when there is no body, for example on a 304 response
            // without content.
            Logger.d(String.format("HTTP response for request=<%s> [lifetime=%d], [size=%s], " +
                            "[rc=%d]", request, requestLifetime,
                    responseContents != null ? responseContents.length : "null",
                    statusCode));
            AppTraceTool.traceRequestDelay(request.getUrl(), requestLifetime, statusCode);
        }
    }
}
