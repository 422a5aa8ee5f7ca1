/*
 * Collects the settings of one network request through chained setters and hands them to a request
 * object of the chosen result type. Callers take an instance from a small shared pool with obtain,
 * chain method, URL, parameter, cache, priority and callback setters, then call one build method,
 * which passes this builder itself to the request constructor. recycle resets the fields and puts
 * the instance back in the pool, so a builder still used after recycle may be the one the next
 * obtain caller gets. The fields have package access, so request classes in this package can read
 * them directly.
 */
package com.raldavik.network.request;

import android.graphics.Bitmap;
import android.support.v4.util.Pools;

import com.raldavik.async.RunnablePriority;
import com.raldavik.network.Binary;
import com.raldavik.network.BitmapBinary;
import com.raldavik.network.ByteArrayBinary;
import com.raldavik.network.FileBinary;
import com.raldavik.runtime.cache.CacheControl;
import com.raldavik.runtime.cache.CacheMode;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 请求构建者
 */
public class RequestBuilder {

    /**
     * 请求参数池大小
     */
    private static final int REQUEST_EVENTS_POOL_SIZE = 3;

    /**
     * Synchronized, so obtain and recycle may run on different threads; at most three idle
     * builders are kept.
     */
    private static final Pools.SynchronizedPool<RequestBuilder> EVENTS_POOL = new Pools.SynchronizedPool<>(REQUEST_EVENTS_POOL_SIZE);

    /**
     * 请求优先级
     */
    RunnablePriority priority = RunnablePriority.NORMAL;

    /**
     * 请求方式
     */
    int method = RequestMethod.GET;

    /**
     * 请求的Url
     */
    String url;

    /**
     * 主线程还是非主线程回调
     */
    boolean isOnMainThread = true;

    /**
     * 请求参数,如果是Post请求,则组成表单发送
     */
    Map<String, Object> params = new HashMap<>();

    /**
     * JSON参数,如果是Post请求，则组成JSON发送
     */
    Map<String, Object> jsonParams = new HashMap<>();

    /**
     * 响应回调接口
     */
    WeakReference<Object> responseCallback;

    /**
     * 回调的标识
     */
    String responseTag;

    /**
     * 回调的参数
     */
    Object[] responseCallbackParams;

    /**
     * POST STREAM时的输入流
     */
    Binary binary;

    /**
     * POST表单,或POST JSON 需要指定内容格式
     */
    String contentType;

    /**
     * POST FILE 上传的文件列表
     */
    File[] mFiles;

    /**
     * 缓存控制器
     */
    CacheControl cacheControl = new CacheControl();

    /**
     * Bitmap解码配置
     */
    Bitmap.Config decodeConfig = Bitmap.Config.ARGB_8888;

    /**
     * 构造一个请求参数构建器
     */
    public static RequestBuilder obtain() {
        // acquire returns null when the pool is empty, so the pool never blocks a caller.
        RequestBuilder builder = EVENTS_POOL.acquire();
        if (null == builder) {
            // A fresh instance starts with the field initializers: GET, NORMAL priority,
            // main-thread callback and ARGB_8888 decoding.
            builder = new RequestBuilder();
        }
        return builder;
    }

    /**
     * Clears the URL, method, both parameter maps, callback, content type, priority, callback
     * thread, stream, files and cache control, then returns this builder to the pool. Releasing
     * an instance that is already in the pool throws IllegalStateException. When the pool is
     * full, the instance is dropped.
     */
    public void recycle() {
        url = null;
        // CODE_MIN is 0, the same value as GET, so a recycled builder matches the default method
        // of a new one.
        method = RequestMethod.CODE_MIN;
        params.clear();
        jsonParams.clear();
        responseTag = null;
        responseCallback = null;
        responseCallbackParams = null;
        contentType = null;
        priority = RunnablePriority.NORMAL;
        isOnMainThread = true;
        binary = null;
        mFiles = null;
        // The cache controller object is kept and reset instead of replaced, because it belongs to
        // this pooled instance.
        cacheControl.recycle();
        // Release comes last, so a builder handed to the next obtain caller is already cleared.
        EVENTS_POOL.release(this);
    }

    /**
     * 设置为GET请求
     */
    public RequestBuilder get() {
        // Only the method changes; a content type, stream or file list set by an earlier post call
        // stays in place.
        this.method = RequestMethod.GET;
        return this;
    }

    /**
     * 设置POST请求
     */
    @Deprecated
    public RequestBuilder post() {
        this.method = RequestMethod.POST;
        return this;
    }

    /**
     * 设置上传多个文件
     */
    public RequestBuilder postFiles(File[] files) {
        // The array is stored as given, not copied, so later changes by the caller show through.
        this.mFiles = files;
        this.method = RequestMethod.POST_FILES;
        return this;
    }


    /**
     * POST JSON 请求
     */
    public RequestBuilder postJson() {
        this.method = RequestMethod.POST;
        // Calling setContentType before this call is overwritten; calling it after replaces the
        // JSON type.
        contentType = "application/json";
        return this;
    }

    /**
     * POST表单请求
     */
    public RequestBuilder postFormEncode() {
        this.method = RequestMethod.POST;
        contentType = "application/x-www-form-urlencoded";
        return this;
    }

    /**
     * POST 一个二进制流
     */
    public RequestBuilder postStream(Binary stream) {
        // Fails at once on a null stream rather than when the request is sent.
        if (null == stream) {
            throw new RuntimeException("Post stream is null!");
        }
        this.method = RequestMethod.POST;
        contentType = "application/octet-stream";
        binary = stream;
        return this;
    }

    /**
     * 设置请求方式
     *
     * @param method {@link RequestMethod#GET}或{@link RequestMethod#POST}
     */
    public RequestBuilder method(int method) {
        // Accepts codes 0 to 7 only; for example method(RequestMethod.POST_FILES), code 8, throws,
        // so multi-file upload can only be chosen through postFiles.
        if (method < RequestMethod.CODE_MIN || method > RequestMethod.CODE_MAX) {
            throw new RuntimeException("Not supported request method code!");
        }
        this.method = method;
        return this;
    }

    /**
     * 请求的Url
     */
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * The primitive and String overloads all write to params, the form parameters.
     */
    public RequestBuilder addParam(String key, boolean value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder addParam(String key, int value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder addParam(String key, long value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder addParam(String key, float value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder addParam(String key, short value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Unlike the other overloads, this one writes to jsonParams; a boxed value such as
     * Integer.valueOf(5) also lands here, since Java picks the Object overload before trying
     * unboxing to int.
     */
    public RequestBuilder addParam(String key, Object value) {
        jsonParams.put(key, value);
        return this;
    }

    public RequestBuilder addParam(String key, File file) {
        // If building the FileBinary throws, the stack trace is printed, the key is not added and
        // the builder is still returned, so the caller gets no error.
        try {
            FileBinary binary = new FileBinary(file);
            params.put(key, binary);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestBuilder addParam(String key, Bitmap value) {
        params.put(key, new BitmapBinary(value));
        return this;
    }

    public RequestBuilder addParam(String key, byte[] value) {
        params.put(key, new ByteArrayBinary(value));
        return this;
    }

    /**
     * Every entry goes to params, not jsonParams, even for object values; a null map is ignored
     * and existing keys are overwritten.
     */
    public RequestBuilder addParams(Map<String, Object> params) {
        if (null != params) {
            this.params.putAll(params);
        }
        return this;
    }

    /**
     * 设置请求优先级: IMMEDIATE, HIGH, NORMAL, LOW.
     */
    public RequestBuilder setPriority(Priority requestPriority) {
        // A null argument matches no branch and falls through to NORMAL.
        if (requestPriority == Priority.LOW) {
            this.priority = RunnablePriority.LOW;
        } else if (requestPriority == Priority.HIGH) {
            this.priority = RunnablePriority.HIGH;
        } else if (requestPriority == Priority.IMMEDIATE) {
            this.priority = RunnablePriority.IMMEDIATE;
        } else {
            this.priority = RunnablePriority.NORMAL;
        }
        return this;
    }

    /**
     * Bitmap解码配置,默认ARGB_8888
     */
    public RequestBuilder bitmapDecode(Bitmap.Config config) {
        // Stored without a null check; recycle does not touch this field.
        decodeConfig = config;
        return this;
    }

    /**
     * 设置请求的媒体类型
     */
    public RequestBuilder setContentType(String typeContent) {
        this.contentType = typeContent;
        return this;
    }

    /**
     * 设置缓存模式
     */
    public RequestBuilder cacheMode(CacheMode cacheMode) {
        cacheControl.setCacheMode(cacheMode);
        return this;
    }

    /**
     * 设置结果观察所在的线程
     */
    public RequestBuilder observeOnMainThread(boolean on) {
        this.isOnMainThread = on;
        return this;
    }

    /**
     * 设置缓存有效期
     *
     * @param maxAge 有效期
     * @param unit   有效期单位
     */
    public RequestBuilder maxAge(int maxAge, TimeUnit unit) {
        if (maxAge < 0) throw new IllegalArgumentException("maxAge < 0: " + maxAge);
        // For example maxAge(2, TimeUnit.MINUTES) gives 120000 milliseconds; TimeUnit.toMillis
        // saturates at Long.MAX_VALUE instead of overflowing.
        long maxAgeMills = unit.toMillis(maxAge);
        cacheControl.setMaxAgeMilliSeconds(maxAgeMills > Long.MAX_VALUE ? Integer.MAX_VALUE : maxAgeMills);
        return this;
    }

    /**
     * 指定响应接口及回调唯一标识
     */
    public RequestBuilder into(Object responseCallback, String tag, Object... params) {
        // Only a weak reference is held, so the callback can be garbage collected unless the
        // caller keeps its own strong reference until the response arrives.
        this.responseCallback = new WeakReference<>(responseCallback);
        this.responseTag = tag;
        // With no extra arguments, varargs supplies an empty array, not null.
        this.responseCallbackParams = params;
        return this;
    }

    /**
     * 请求参数优先级
     */
    public enum Priority {
        /**
         * 低优先级
         */
        LOW,
        /**
         * 正常优先级
         */
        NORMAL,
        /**
         * 高优先级
         */
        HIGH,
        /**
         * 立即执行
         */
        IMMEDIATE
    }

    /**
     * 构建Json请求
     */
    public BasicRequest buildJsonRequest(Class clz) {
        // Each build method passes this same builder on, so the request should take what it needs
        // before the builder is recycled.
        return new CommonRequest(this, clz);
    }

    /**
     * 构建String请求
     */
    public BasicRequest buildStringRequest() {
        return new StringRequest(this);
    }

    /**
     * 构建File请求
     */
    public BasicRequest buildFileRequest(String filePath) {
        return new FileRequest(this, filePath);
    }

    /**
     * 构建Zip请求
     */
    public BasicRequest buildZipRequest(String filePath, String targetPath) {
        return new ZipRequest(this, filePath, targetPath);
    }

    /**
     * 构建Image请求
     */
    public BasicRequest buildImgRequest() {
        return new ImageRequest(this);
    }

    /**
     * Builds a request that gets the old APK file, a patch string and a target file path along
     * with this builder.
     */
    public BasicRequest buildPatchRequest(File oldApk, String patch, String targetFile) {
        return new BsPatchRequest(this, oldApk, patch, targetFile);
    }

    public BasicRequest buildCompleteRequest() {
        return new CompleteRequest(this);
    }

    public ByteArrayRequest buildByteArrayRequest() {
        return new ByteArrayRequest(this);
    }
}
