/*
 * Sends an SDGApiRequest over HttpURLConnection, either on the caller's thread or on a fixed pool.
 * startSynchronous builds and signs the request, applies its headers, writes the body for POST,
 * and reads the reply text for status 200 or 306. Any exception in that path is replaced by one
 * shared network exception. startAsynchronous wraps the request in an SDGApiRequestOperation, so
 * the result reaches the callback on a pool thread.
 */
package com.raldavik.sdgapi.api;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDGApiEngine {
    private static int MAXTHREAPOOL=20;
    private static int MAXRETRYTIME=2;
    /**
     * Shared by all asynchronous requests: at most 20 run at once, and the rest wait in the pool's
     * queue.
     */
    private static ExecutorService pool= Executors.newFixedThreadPool(MAXTHREAPOOL);
    public static void init(){
    }
    public static SDGApiResponse startSynchronous(SDGApiRequest req) throws SDGApiException
    {
        // Must come before getUrl, because build may compose the URL from host, api and args.
        req.build();
        SDGApiResponse rsp=null;
        SDGApiException ex=null;

        try {
            int retryTime = MAXRETRYTIME;
                if (retryTime>0)
                {
                    SDGApiLog.logD(new StringBuilder("start request").append("Url: ").append(req.getUrl()).toString());
                    URL url = new URL(req.getUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    Map<String, String> header = req.getHeaders();
                    if (header != null) {
                        for (Map.Entry<String, String> entry : header.entrySet()) {
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    // Connect and read timeouts of 15 seconds each, in milliseconds.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // Without the post flag the connection keeps its default GET method and no
                    // body is written.
                    if (req.getPostFlags()) {
                        conn.setRequestMethod("POST");
                        conn.getOutputStream().write(req.getBodyData().getBytes());
                    }
                    Integer httpStatusCode = conn.getResponseCode();
                    SDGApiLog.logD(new StringBuilder("reponse ").append("Http statusCode ").append(httpStatusCode).toString());
                    // Only 200 and 306 are read; any other status becomes an exception with
                    // responseCode 0, e.g. 404 gives the message text "httpStatusCode 404".
                    if (httpStatusCode!=200 && httpStatusCode!=306) {
                        ex = new SDGApiException(0, new StringBuilder("httpStatusCode ").append(httpStatusCode).toString());
                    } else {
                        InputStream in = conn.getInputStream();
                        BufferedReader bufr = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        String line = null;
                        StringBuilder response = new StringBuilder();
                        // Lines are appended without separators, so line breaks in the body are
                        // lost.
                        while ((line = bufr.readLine()) != null) {
                            response.append(line);
                        }
                        // A "reply" header means the gateway rejected the request; resync the clock from its body
                        if (conn.getHeaderField("reply")!=null) {
                            SDGApiLog.logD("interupter by nginx ");
                            SDGApiInterupter interupter = new SDGApiInterupter(response.toString());
                            interupter.Fix();
                            // This exception wins at the end even though rsp is still built, so
                            // the caller receives authenticationException after Fix has had its
                            // chance to update SDGApiSyncTime.
                            ex = SDGApiException.authenticationException;
                        }

                        SDGApiLog.logD(new StringBuilder("reponse ").append("Http response data ").append(response.toString()).toString());
                        rsp = new SDGApiResponse(httpStatusCode, response.toString());
                    }
                }

        } catch (Exception e) {
            // Every exception here, whether from the URL or from I/O, is replaced by the same
            // netWorkException instance; the original is only printed when logging is on.
            if(SDGApiLog.isLogEnabled()){
                e.printStackTrace();
                SDGApiLog.logD(new StringBuilder("exception").append(e.getMessage()).toString());
            }
            ex=SDGApiException.netWorkException;
        }

        // An exception always takes precedence over a response.
        if(ex!=null){
            throw(ex);
        }
        return rsp;
    }
    public static void startAsynchronous(SDGApiRequest req,SDGApiCallback callback){
        SDGApiRequestOperation o=new SDGApiRequestOperation(req,callback);
        pool.submit(o);

    }
}
