/*
 * Sends one HTTP request through HttpURLConnection and returns its status code, headers and body
 * as a CompleteResponse. performRequest opens the connection, copies the request headers, then
 * lets setConnectionParametersForRequest choose the method and write any POST body. Reading the
 * status code then sends the request. Afterwards the response headers and body are collected into
 * the result.
 */
package com.raldavik.network.impl.urlconnection;

import com.raldavik.network.Headers;
import com.raldavik.network.Network;
import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.request.BasicRequest;
import com.raldavik.network.request.RequestMethod;
import com.raldavik.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UrlConnection implements Network {

    @Override
    public CompleteResponse performRequest(BasicRequest<?> request) throws Exception {
        URL url = new URL(request.getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        Map<String, String> headers = request.getHeaders().toRequestHeaders();
        Set<String> keys = headers.keySet();
        // Each request header is set before any call that connects, because HttpURLConnection
        // rejects request properties once it is connected.
        for (String key : keys) {
            connection.setRequestProperty(key, headers.get(key));
        }

        setConnectionParametersForRequest(connection, request);

        // Reading the status code sends the request and reads the reply, so it must come after the
        // method and body are set up.
        int responseCode = connection.getResponseCode();
        Headers responseHeaders = getResponseHeaders(connection);

        // Codes of 400 and above take the body from the error stream, so a 404 page comes from
        // getErrorStream, while a 200 or 302 comes from getInputStream.
        InputStream inputStream = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                ? connection.getErrorStream() : connection.getInputStream();
        // An error answer without a body has no error stream.
        byte[] responseBody = inputStream == null ? new byte[0] : IOUtils.toByteArray(inputStream);
        IOUtils.closeQuietly(inputStream);

        CompleteResponse response = new CompleteResponse();
        response.setResponseCode(responseCode);
        response.setResponseBody(responseBody);
        response.setResponseHeaders(responseHeaders);

        return response;
    }

    private void setConnectionParametersForRequest(HttpURLConnection connection, BasicRequest request) {
        OutputStream out = null;
        try {
            // Only GET and POST are set up; any other failure here is printed and not rethrown, so
            // performRequest still goes on to read a response.
            switch (request.getMethod()) {
                case RequestMethod.GET:
                    // Not necessary to set the request method because connection defaults to GET but
                    // being explicit here.
                    connection.setRequestMethod("GET");
                    break;
                case RequestMethod.POST:
                    connection.setRequestMethod("POST");
                    // Output must be enabled before getOutputStream is called, and that call opens
                    // the connection and sends the headers set earlier.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    out = connection.getOutputStream();
                    out.write(request.getBody());
                    out.flush();
                    break;
                default:
                    // Caught and logged below like any other failure
                    throw new IllegalStateException("Unknown method type.");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private Headers getResponseHeaders(HttpURLConnection connection) {
        Headers headers = new Headers();
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        // Headers are read by position, and the loop count comes from the size of the map from
        // names to value lists.
        for (int i = 0; i < headerFields.size(); i++) {
            headers.add(connection.getHeaderFieldKey(i), connection.getHeaderField(i));
        }
        return headers;
    }
}
