/*
 * Interceptor that turns a BasicRequest into a synchronous OkHttp call and back. It copies every
 * request header value, chooses the HTTP method and body from the request's method code, and
 * executes the call on the client passed in by OkHttpNetwork. Status, headers and the fully read
 * body are then packed into a CompleteResponse. Non-2xx statuses are returned like any other
 * response rather than thrown.
 */
package com.raldavik.network.impl.okhttp;

import com.raldavik.network.Headers;
import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.chain.Interceptor;
import com.raldavik.network.request.BasicRequest;
import com.raldavik.network.request.RequestMethod;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpInterceptor implements Interceptor {

    private OkHttpClient mOkHttpClient;

    OkHttpInterceptor(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    @Override
    public CompleteResponse interceptor(Chain chain) throws Exception {
        BasicRequest request = chain.request();

        Headers headers = request.getHeaders();
        Request.Builder requestBuilder = new Request.Builder();
        // addHeader keeps repeated names, so a header holding two values is sent as two header
        // lines.
        for (String name : headers.keySet()) {
            List<String> values = headers.getValues(name);
            for (String value : values) {
                requestBuilder.addHeader(name, value);
            }
        }

        // The method and body are applied before url and build. Leaving the builder untouched
        // keeps OkHttp's default GET.
        setConnectionParametersForRequest(requestBuilder, request);

        Request okhttpRequest = requestBuilder.url(request.getUrl()).build();

        // Blocks the current thread until the response arrives; transport failures surface as
        // IOException from execute.
        Response okhttpResponse = mOkHttpClient.newCall(okhttpRequest).execute();
        if (okhttpResponse == null) {
            throw new IOException("OkHttpExecutor initialize response is NULL");
        }

        Headers responseHeaders = getResponseHeaders(okhttpResponse);
        // Reads the whole body into memory, which also closes the response body.
        byte[] responseBody = okhttpResponse.body().bytes();
        CompleteResponse response = new CompleteResponse();
        response.setResponseCode(okhttpResponse.code());
        response.setResponseBody(responseBody);
        response.setResponseHeaders(responseHeaders);

        return response;
    }

    /**
     * DEPRECATED_GET_OR_POST becomes a POST only when a body exists and otherwise keeps the
     * builder's default GET. Any other code throws.
     */
    private void setConnectionParametersForRequest(Request.Builder builder, BasicRequest<?> request) {
        switch (request.getMethod()) {
            case RequestMethod.DEPRECATED_GET_OR_POST:
                byte[] body = request.getBody();

                if (body != null) {
                    // The content type comes from the request. MediaType.parse returns null for an
                    // unparseable value, and the body is then sent without a type.
                    builder.post(RequestBody.create(MediaType.parse(request.getContentType()), body));
                }
                break;
            case RequestMethod.DELETE:
                builder.delete();
                break;
            case RequestMethod.GET:
                builder.get();
                break;
            case RequestMethod.HEAD:
                builder.head();
                break;
            case RequestMethod.OPTIONS:
                // OPTIONS and TRACE are sent with no body.
                builder.method("OPTIONS", null);
                break;
            case RequestMethod.PATCH:
                // PATCH, POST and PUT take createRequestBody, which returns null when the request
                // has no body. OkHttp rejects a null body for these methods by throwing.
                builder.patch(createRequestBody(request));
                break;
            case RequestMethod.POST:
                builder.post(createRequestBody(request));
                break;
            case RequestMethod.PUT:
                builder.put(createRequestBody(request));
                break;
            case RequestMethod.TRACE:
                builder.method("TRACE", null);
                break;
            case RequestMethod.POST_FILES:
                // Each file becomes a form part named "file", with the file's absolute path as its
                // filename and the request's content type. getFiles must not return null, or the
                // loop throws.
                MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                File[] files = request.getFiles();
                for (File file : files) {
                    multiBuilder.addFormDataPart("file", file.getAbsolutePath(),
                            RequestBody.create(MediaType.parse(request.getContentType()), file));
                }
                builder.post(multiBuilder.build());
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Copies every value of every response header name, keeping repeated headers as separate
     * values in order.
     */
    private Headers getResponseHeaders(Response response) {
        okhttp3.Headers httpHeaders = response.headers();
        Iterator<String> responseHeaderIterator = httpHeaders.names().iterator();
        Headers responseHeaders = new Headers();

        while (responseHeaderIterator.hasNext()) {
            String headerName = responseHeaderIterator.next();
            List<String> values = httpHeaders.values(headerName);
            if ((values != null) && (values.size() > 0)) {
                for (int i = 0; i < values.size(); i++) {
                    responseHeaders.add(headerName, values.get(i));
                }
            }
        }
        return responseHeaders;
    }

    private RequestBody createRequestBody(BasicRequest<?> request) {
        byte[] body = request.getBody();

        if (body == null) {
            return null;
        }

        return RequestBody.create(MediaType.parse(request.getContentType()), body);
    }
}
