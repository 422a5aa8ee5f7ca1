/*
 * Base for every HTTP request. It gathers headers, parameters and a body from a RequestBuilder,
 * formats them for the chosen method and content type, and routes the parsed result to a one-shot
 * Subscription. The constructor merges the global config headers and params with the builder's,
 * then builds the body. The body depends on the content type, which can in turn depend on the
 * params already added. Subclasses implement parseResponse, and the listener from
 * createResponseListener feeds onResponse or onErrorResponse, each of which fires the subscription
 * once and then drops it.
 */
package com.raldavik.network.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.async.RunnablePriority;
import com.raldavik.network.Binary;
import com.raldavik.network.ErrorAdapter;
import com.raldavik.network.FileBinary;
import com.raldavik.network.Headers;
import com.raldavik.network.SimplyHttp;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.response.ResponseListener;
import com.raldavik.network.response.Subscription;
import com.raldavik.network.tools.LinkedMultiValueMap;
import com.raldavik.network.tools.MultiValueMap;
import com.raldavik.runtime.cache.CacheControl;
import com.raldavik.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasicRequest<T> {
    private Headers mHeaders;
    private MultiValueMap<String, Object> mParams;
    private String mParamEncoding;
    private RunnablePriority mPriority;
    private ResponseListener mResponseListener;
    private Subscription mResponseSub;
    private CacheControl mCacheControl;
    private ErrorAdapter mErrorAdapter;
    private byte[] mBody;
    private File[] mFiles;
    private String url;
    private int method;
    private boolean isOnMainThread = true;

    /**
     * Field initializers run before the constructor body, so the boundary already exists when
     * getContentType is read during construction.
     */
    private final String boundary = createBoundary();
    private final String startBoundary = "--" + boundary;
    private final String endBoundary = startBoundary + "--";

    BasicRequest(RequestBuilder builder) {
        url = builder.url;
        method = builder.method;
        isOnMainThread = builder.isOnMainThread;

        mHeaders = new Headers();
        for (Map.Entry<String, List<String>> entry : SimplyHttp.getConfig().getHeaders().entrySet()) {
            for (String value : entry.getValue()) {
                mHeaders.set(entry.getKey(), value);
            }
        }

        // An explicit content type is set before the params are merged, because the jsonParams
        // branch and buildBody below both read it.
        if (!TextUtils.isEmpty(builder.contentType)) setContentType(builder.contentType);

        mParams = new LinkedMultiValueMap<>();
        for (Map.Entry<String, List<String>> entry : SimplyHttp.getConfig().getParams().entrySet()) {
            for (String value : entry.getValue()) {
                mParams.add(entry.getKey(), value);
            }
        }
        // Params are added with add rather than set, so a key supplied both globally and by the
        // builder keeps both values.
        for (Map.Entry<String, Object> entry : builder.params.entrySet()) {
            mParams.add(entry.getKey(), entry.getValue());
        }
        // Under application/json the raw value is kept so that getJsonParams can nest it. In every
        // other case it becomes JSON text: a map {a:1} is sent as the string {"a":1}.
        for (Map.Entry<String, Object> entry : builder.jsonParams.entrySet()) {
            // 只有支持请求体的方法需要将jsonParams塞进请求体里
            if (allowRequestBody()) {//支持请求体的方法，jsonParams添加到body中
                // 当Content-type为application/json，jsonParams将只传一层
                if (TextUtils.equals(getContentType(), "application/json")) {
                    mParams.add(entry.getKey(), entry.getValue());
                } else {// 不支持非application/json结构的json传递,只能传递String形式的json
                    String value = JSON.toJSONString(entry.getValue());
                    mParams.add(entry.getKey(), value);
                }
            } else { // jsonParams添加到url参数中
                String value = JSON.toJSONString(entry.getValue());
                mParams.add(entry.getKey(), value);
            }
        }

        mResponseListener = createResponseListener();
        mResponseSub = new Subscription(builder.responseCallback, builder.responseTag, builder.responseCallbackParams);
        mPriority = builder.priority;

        mCacheControl = new CacheControl(builder.cacheControl);
        // Built last, when mParams and the Content-Type header are final and the builder still
        // holds its binary, since recycle comes afterwards.
        mBody = buildBody(builder);

        mFiles = builder.mFiles;

        // Called only once every builder field has been copied into this request.
        builder.recycle();
    }

    private byte[] buildBody(RequestBuilder builder) {
        String contentType = getContentType();
        // Only the exact value application/json selects the JSON body. Any other type not matched
        // below, including one with parameters appended, is written as multipart form data.
        if (TextUtils.equals(contentType, "application/json")) {
            return getJsonParams(mParams);
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            return buildParams(getParams(), getParamsEncoding()).toString().getBytes();
        } else if (contentType.startsWith("application/octet-stream")) {
            // Octet-stream sends the builder's binary as is, and the params are not part of the
            // body.
            return builder.binary.getBinary();
        } else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] binary = getFormStreamData(os, mParams);
            IOUtils.closeQuietly(os);
            return binary;
        }
    }

    private ResponseListener<T> createResponseListener() {
        return new ResponseListener<T>() {
            @Override
            public void onResponse(T response) {
                BasicRequest.this.onResponse(response);
            }

            @Override
            public void onErrorResponse(Object response) {
                // Failure objects of any kind are normalised to CommonError before subclasses see
                // them.
                CommonError error = transformError(response);
                BasicRequest.this.onErrorResponse(error);
            }
        };
    }

    public abstract T parseResponse(Headers headers, byte[] response) throws Exception;

    protected void onResponse(T response) {
        invokeSuccessCallback(response);
    }

    protected void onErrorResponse(CommonError error) {
        invokeFailedCallback(error);
    }

    protected CommonError transformError(Object object) {
        // Lookup order: an existing CommonError is returned unchanged, then the adapter is tried,
        // and if that gives null the raw object is wrapped.
        if (object instanceof CommonError) return (CommonError) object;

        CommonError error = null;
        if (mErrorAdapter != null) {
            error = mErrorAdapter.errorTransform(object);
        }
        if(error == null){
            error = new CommonError(object);
        }
        return error;
    }

    private void invokeSuccessCallback(T response) {
        // Each request delivers exactly one callback. The subscription is released and cleared
        // afterwards, so a second success or failure call throws here.
        if (mResponseSub == null) throw new RuntimeException("invokeSuccessCallback mResponseSub is NULL!");
        mResponseSub.invokeResponseSuccessCallback(response);
        mResponseSub.release();
        mResponseSub = null;
    }

    private void invokeFailedCallback(CommonError error) {
        if (mResponseSub == null) throw new RuntimeException("invokeSuccessCallback mResponseSub is NULL!");
        mResponseSub.invokeResponseFailedCallback(error);
        mResponseSub.release();
        mResponseSub = null;
    }


    public String getUrl() {
        StringBuilder builder = new StringBuilder(url);
        //支持请求体的方法，参数将不会添加到url中
        if (allowRequestBody()) return builder.toString();

        buildUrl(builder);

        return builder.toString();
    }

    //请求方法是否支持请求体内容
    private boolean allowRequestBody() {
        switch (method) {
            case RequestMethod.POST:
            case RequestMethod.PUT:
            case RequestMethod.DELETE:
            case RequestMethod.PATCH:
                return true;
        }
        return false;
    }

    /**
     * 构建URL
     *
     * @param builderUrl 需要的构建的url builder
     */
    private void buildUrl(StringBuilder builderUrl) {
        StringBuilder paramsBuilder = buildParams(mParams, getParamsEncoding());
        if (paramsBuilder.length() <= 0) {
            return;
        }
        // Separator choice traced: base /list?page=1 gets &, base /list? gets nothing, and base
        // /list gets ?.
        if (url.contains("?") && url.contains("=")) {
            builderUrl.append("&");
        } else if (!url.endsWith("?")) {
            builderUrl.append("?");
        }
        builderUrl.append(paramsBuilder);
    }


    /**
     * Null and Binary values are skipped and every value is URL-encoded, so params a=[1,2] and
     * b=[x y] give a=1&a=2&b=x+y.
     */
    private StringBuilder buildParams(MultiValueMap<String, Object> params, String encode) {
        StringBuilder paramsBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            for (Object value : params.getValues(key)) {
                if (value == null || value instanceof Binary) continue;
                paramsBuilder.append("&");
                paramsBuilder.append(key);
                paramsBuilder.append("=");
                try {
                    paramsBuilder.append(URLEncoder.encode(value.toString(), encode));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Every pair was written with a leading &, so only the very first one is removed.
        if (paramsBuilder.length() > 0) paramsBuilder.deleteCharAt(0);
        return paramsBuilder;
    }

    /**
     * @return The encoding used for the request params, "utf-8" if none is set.
     */
    public String getParamsEncoding() {
        // The default is filled in on first read, so getParamEncoding returns null until this
        // method or setParamsEncoding has run.
        if (TextUtils.isEmpty(mParamEncoding)) mParamEncoding = "utf-8";
        return mParamEncoding;
    }

    public T setParamsEncoding(String encoding) {
        mParamEncoding = encoding;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setContentType(String contentType) {
        mHeaders.set("Content-Type", contentType);
        return (T) this;
    }

    private boolean hasBinary() {
        for (String key : mParams.keySet()) {
            for (Object value : mParams.getValues(key)) {
                if (value instanceof Binary) return true;
            }
        }
        return false;
    }

    /**
     * Multipart is chosen only when some param holds a Binary.
     */
    private boolean isMultipartFormEnable() {
        return hasBinary();
    }

    public void setErrorAdapter(ErrorAdapter errorAdapter) {
        mErrorAdapter = errorAdapter;
    }

    public int getMethod() {
        return method;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public MultiValueMap<String, Object> getParams() {
        return mParams;
    }

    public String getParamEncoding() {
        return mParamEncoding;
    }

    public ResponseListener getResponseListener() {
        return mResponseListener;
    }

    public byte[] getBody() {
        return mBody;
    }

    public File[] getFiles() {
        return mFiles;
    }

    @SuppressWarnings("unchecked")
    private byte[] getJsonParams(MultiValueMap<String, Object> params) {
        // Only the first non-Binary value of each key is kept, and a HashMap keeps no key order,
        // so repeated keys collapse into one JSON field.
        Map jsonMap = new HashMap();
        for (String key : params.keySet()) {
            for (Object value : params.getValues(key)) {
                if (value instanceof Binary) continue;
                jsonMap.put(key, value);
                break;
            }
        }
        return JSON.toJSONString(jsonMap).getBytes();
    }

    private byte[] getFormStreamData(ByteArrayOutputStream os, MultiValueMap<String, Object> params) {
        try {
            for (String key : params.keySet()) {
                for (Object value : params.getValues(key)) {
                    // Each value is followed by CRLF, and the closing boundary comes after the
                    // last one. An IOException yields an empty body.
                    if (value != null && value instanceof Binary) {
                        writeFormBinary(os, key, (Binary) value);
                    } else if (value != null) {
                        writeFormString(os, key, String.valueOf(value));
                    }
                    os.write("\r\n".getBytes());
                }
            }
            os.write(endBoundary.getBytes());
            return os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    private void writeFormString(OutputStream os, String key, String value) throws IOException {
        os.write((startBoundary + "\r\n" +
                "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n")
                .getBytes(getParamsEncoding()));
        os.write(value.getBytes(getParamsEncoding()));
    }

    private void writeFormBinary(OutputStream os, String key, Binary value) throws IOException {
        StringBuilder builder = new StringBuilder();
        builder.append(startBoundary);
        builder.append("\r\n");
        builder.append("Content-Disposition: form-data; name=\"");
        builder.append(key);
        builder.append("\"");

        // Files get a filename attribute in the disposition and other binaries only a name. Both
        // carry their MIME type before the blank line that starts the raw data.
        if (value instanceof FileBinary) {
            FileBinary fileBinary = (FileBinary) value;
            builder.append("; filename=\"");
            builder.append(fileBinary.getFileName());
            builder.append("\"\r\nContent-Type: ");
        } else {
            builder.append("\r\nContent-Type: ");
        }

        builder.append(value.getMimeType());
        builder.append("\r\n\r\n");

        os.write(builder.toString().getBytes(getParamsEncoding()));
        os.write(value.getBinary());
    }

    public String getContentType() {
        // Resolution order: an explicit header wins. Next comes multipart with this request's
        // boundary, when a body is allowed and a Binary param exists. Otherwise it is form URL
        // encoding with the params charset, for example application/x-www-form-urlencoded;
        // charset=utf-8.
        String contentType = mHeaders.getValue("Content-Type", 0);
        if (!TextUtils.isEmpty(contentType)) return contentType;
        if (allowRequestBody() && isMultipartFormEnable()) {
            return "multipart/form-data; boundary=" + boundary;
        }
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    public RunnablePriority getPriority() {
        return mPriority;
    }

    public boolean isOnMainThread() {
        return isOnMainThread;
    }

    public CacheControl getCacheControl() {
        return mCacheControl;
    }

    public Subscription getSubscription() {
        return mResponseSub;
    }

    /**
     * Appends eleven characters after a fixed prefix. Each step uses the current time plus the
     * step index, so the suffix differs between calls made in different milliseconds.
     */
    public static String createBoundary() {
        StringBuilder boundary = new StringBuilder("----SimplyHttpFormBoundary");
        for (int i = 1; i < 12; i++) {
            long time = System.currentTimeMillis() + i;
            if (time % 3 == 0) {
                boundary.append((char) time % 9);
            } else if (time % 3 == 1) {
                boundary.append((char) (65 + time % 26));
            } else {
                boundary.append((char) (97 + time % 26));
            }
        }
        return boundary.toString();
    }

    //send
    public void send() {
        SimplyHttp.send(this);
    }

}
