/*
 * Builds analytics events as string maps and hands them to whatever IStatistic module
 * ModuleManager supplies; when none is registered, nothing is reported. Most trace methods follow
 * one sequence. They take a map from a small shared pool with obtainMap and fill it. They
 * serialize it to JSON, either inside insert(String, Map) or beforehand with JSON.toJSONString.
 * They report it under a fixed event key, then clear the map and return it with recycle. The pool
 * is the only shared state, and serialization always happens before recycle, so the cleared map
 * can be reused at once. Other methods attach trace data to IAutoTraceView instances or pass a
 * TraceBuilder's values through build.
 */
package com.raldavik.runtime;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldavik.runtime.autotrace.IAutoTraceView;
import com.raldavik.utils.SLog;
import com.raldavik.utils.SpmUtil;
import com.raldavik.utils.StorageUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class AppTraceTool {
    /**
     * At most three cleared maps are kept for reuse. A SynchronizedPool lets any thread acquire
     * and release them.
     */
    private static final int REQUEST_EVENTS_POOL_SIZE = 3;
    private static final Pools.SynchronizedPool<Map<String, String>> EVENTS_POOL =
            new Pools.SynchronizedPool<>(REQUEST_EVENTS_POOL_SIZE);

    /**
     * Returns a pooled map when one is available; acquire yields null once the pool is empty, and
     * a new HashMap is created instead. Maps only reach the pool through recycle, which clears
     * them, so callers always get a non-null, empty map.
     */
    public static Map<String, String> obtainMap() {
        Map<String, String> m = EVENTS_POOL.acquire();
        if (m == null) {
            m = new HashMap<>(10);
        }
        return m;
    }

    /**
     * Clears before releasing so the next obtainMap caller starts empty. The map must not be
     * touched after this call, because another caller may already own it. Releasing the same map
     * again while it is still pooled makes the pool throw IllegalStateException. Once three maps
     * are pooled, an extra one is discarded. Null is ignored.
     */
    public static void recycle(Map<String, String> map) {
        if (map == null) {
            return;
        }
        map.clear();
        EVENTS_POOL.release(map);
    }

    /**
     * Serializes the map to a JSON string right away, which is why callers may recycle it
     * afterwards. An empty or null key drops the event before any work, and a missing statistics
     * module drops it silently.
     */
    public static void insert(@NonNull String key, Map<String, String> result) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        String value = JSONObject.toJSONString(result);
        IStatistic statistics = ModuleManager.getModule(IStatistic.class);
        if (statistics != null) {
            statistics.insert(key, value);
        }
    }

    /**
     * Unlike the map overload, this does no key check and passes the value through as given.
     * Callers that pre-serialize with JSON.toJSONString land here.
     */
    public static void insert(String key, String value) {
        IStatistic statistics = ModuleManager.getModule(IStatistic.class);
        if (statistics != null) {
            statistics.insert(key, value);
        }
    }

    /**
     * Hands the builder's values to the statistics module's bindData rather than insert. The
     * builder is then recycled even when no module is present, so it must not be used after this
     * call.
     */
    public static void build(TraceBuilder builder) {
        if (builder == null) {
            return;
        }

        IStatistic statistics = ModuleManager.getModule(IStatistic.class);
        if (statistics != null) {
            statistics.bindData(builder.getValues());
        }

        builder.recycle();
    }

    /**
     * 点击路径上报
     */
    public static void traceClickPath(String path) {
        // Reports under clickMonitorV1, the same key the automatic variant below uses, with the
        // path as the only field; an empty path reports nothing.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Map<String, String> result = obtainMap();
        result.put("xpath", path);
        insert("clickMonitorV1", result);
        recycle(result);
    }

    /**
     * 自动收集点击事件
     */
    public static void traceClickPath(String xPath, Map<String, Object> data) {
        if (TextUtils.isEmpty(xPath)) {
            return;
        }
        Map<String, String> result = obtainMap();
        result.put("xpath", xPath);
        // Anything thrown while reading data, such as a null data map, is caught and printed. The
        // event is still sent with whatever fields were added so far, at minimum xpath.
        try {
            Object url = data.get("url");
            if (url != null) {
                result.put("url", url.toString());
            }
            Object spmContent = data.get("spmContent");
            SLog.d("AutoTraceModule", "spmContent:", spmContent);
            if (spmContent != null && spmContent instanceof JSONObject) {
                // Every non-null entry of spmContent is flattened into the top level as a string
                // after xpath and url, so a key named xpath or url inside it overwrites those.
                // Example: url "a" with spmContent {"pos":2,"tag":null} gives xpath, url "a" and
                // pos "2".
                for (String key : ((JSONObject) spmContent).keySet()) {
                    Object value = ((JSONObject) spmContent).get(key);
                    if (value != null) {
                        result.put(key, value.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        insert("clickMonitorV1", result);
        recycle(result);
    } ///////////////////////////////////////////////// 崩溃异常统计 /////////////////////////////////////////////////


    /**
     * 上报异常及其全部 cause 的堆栈
     */
    public static void traceException(Throwable e) {
        // Writes the top-level trace and then each cause's trace, walking getCause until null,
        // into one string reported under exc. Any failure while formatting or reporting is caught
        // and printed, so the caller never sees an exception.
        String exceptionText = "";
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            exceptionText = writer.toString();
            insert("exc", exceptionText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void traceException(Throwable e, String msg) {
        String exceptionText = "";
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            exceptionText = writer.toString();
            // The message follows the trace text directly after a "msg:" prefix with no separator.
            // A msg of "timeout" ends the report with "...msg:timeout", and a null msg yields
            // "msg:null".
            insert("exc", exceptionText + "msg:" + msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    ///////////////////////////////////// B端使用到的上报事件 /////////////////////////////////////

    public static void traceDiskWarn(Context context) {
        //"存储空间警告"(B)

        try {
            long exterAvailSize = StorageUtils.getAvailableExternalMemorySize();
            long interAvailSize = StorageUtils.getAvailableInternalMemorySize();
            String installLoc = StorageUtils.getInstallLoc(context);
            // Sizes and the install location are read first, and the event is reported only when
            // StorageUtils says the disk is low.
            if (StorageUtils.isLowDisk(context)) {
                Map<String, String> map = obtainMap();
                map.put("installLoc", installLoc);
                // Available sizes are multiplied by 1024 × 1024 before reporting, so a reading of
                // 5 becomes 5242880. The two total sizes are reported as returned.
                map.put("exterAvailSize", String.valueOf(exterAvailSize * 1024L * 1024L));
                map.put("exterTotalSize", String.valueOf(StorageUtils.getTotalExternalMemorySize()));
                map.put("interAvailSize", String.valueOf(interAvailSize * 1024L * 1024L));
                map.put("interTotalSize", String.valueOf(StorageUtils.getTotalInternalMemorySize()));
                String jsonStr = JSON.toJSONString(map);
                insert("diskWarn", jsonStr);
                recycle(map);

            }
        } catch (Exception e) {
            // A failure in any storage query or in reporting is caught and printed; the caller
            // never sees it.
            e.printStackTrace();
        }
    }


    public static void traceRequestIncomplete(String debugData) {
        //"API参数不全"(B)
        String event = debugData;
        // The string goes straight to insert(String, String), so no JSON wrapping is added around
        // the debug text.
        insert("incomplete", event);
    }

    /**
     * Numbers are stringified before serializing, so the JSON carries them as quoted strings.
     * Example: delay 350 and code 200 give "delay":"350" and "code":"200".
     */
    public static void traceRequestDelay(String url, long delay, int code) {
        //"API请求延迟"(B)
        Map<String, String> map = obtainMap();
        map.put("url", url);
        map.put("delay", String.valueOf(delay));
        map.put("code", String.valueOf(code));
        String jsonStr = JSON.toJSONString(map);
        insert("requestDelay", jsonStr);
        recycle(map);
    }

    /**
     * Same shape as the delay event but keyed reqFail, with msg in place of delay. fastjson omits
     * null values by default, so a null msg or url simply drops that field.
     */
    public static void traceRequestFail(String url, String msg, int code) {
        //"API请求失败"(B)
        Map<String, String> map = obtainMap();
        map.put("code", String.valueOf(code));
        map.put("msg", msg);
        map.put("url", url);
        String jsonStr = JSON.toJSONString(map);
        insert("reqFail", jsonStr);
        recycle(map);
    }

    public static void tracePageDelay(String pTag, long delay) {
        //"页面加载延迟"(B)
        Map<String, String> map = obtainMap();
        map.put("delay", String.valueOf(delay));
        map.put("pTag", pTag); //页面tag
        // The threshold is 5000: a delay of 4999 reports flag "0", while 5000 or more reports "1".
        if (delay < 5000) {
            map.put("flag", "0");//0--正常 1--异常
        } else {
            map.put("flag", "1");
        }
        String jsonStr = JSON.toJSONString(map);
        insert("pDelay", jsonStr);
        recycle(map);
    }

    /**
     * Reports msg, the numeric errCode as a string, and the page tag under the pageFailure key.
     */
    public static void tracePageFail(String pTag, String msg, int errCode) {
        //"页面加载失败"(B)
        Map<String, String> map = obtainMap();
        map.put("msg", msg);
        map.put("errCode", String.valueOf(errCode));
        map.put("pTag", pTag);//页面的tag
        String jsonStr = JSON.toJSONString(map);
        insert("pageFailure", jsonStr);
        recycle(map);
    }

    /**
     * All three webview interception methods share the interceptWebView key and differ only in
     * type. Only the network variant adds result, the hit flag as "true" or "false".
     */
    public static void traceInterceptWebViewCache(String pTag) {
        //"拦截H5页面" 0-正常1-命中缓存 2-网络加载

        Map<String, String> map = obtainMap();
        map.put("type", "1");
        map.put("pTag", pTag);
        String jsonStr = JSON.toJSONString(map);
        insert("interceptWebView", jsonStr);
        recycle(map);
    }

    public static void traceInterceptWebViewNetwork(String pTag, boolean ifHit) {
        //"拦截H5页面" 0-正常1-命中缓存 2-网络加载
        Map<String, String> map = obtainMap();
        map.put("type", "2");
        map.put("result", String.valueOf(ifHit));
        map.put("pTag", pTag);
        String jsonStr = JSON.toJSONString(map);
        insert("interceptWebView", jsonStr);
        recycle(map);
    }

    public static void traceNotInterceptWebView(String pTag) {
        //"拦截H5页面" 0-正常1-命中缓存 2-网络加载

        Map<String, String> map = obtainMap();
        map.put("type", "0");
        map.put("pTag", pTag);
        String jsonStr = JSON.toJSONString(map);
        insert("interceptWebView", jsonStr);
        recycle(map);
    }


    public static void traceIntercept(String event) {
        //"拦截API"(B)
        insert("intercept", event);
    }

    /**
     * The three preload methods share the preload key and differ by type. Full and incremental
     * carry result as "true" or "false", while one-by-one sends only type and configMd5.
     */
    public static void tracePreloadFull(String configMd5, boolean isSuccess) {
        //"预加载" 0-全量预加载1-增量预加载 2-一对一预加载
        Map<String, String> map = obtainMap();
        map.put("type", "0");
        map.put("configMd5", configMd5);
        map.put("result", String.valueOf(isSuccess));
        String jsonStr = JSON.toJSONString(map);
        insert("preload", jsonStr);
        recycle(map);
    }

    public static void tracePreloadIncremental(String configMd5, boolean isSuccess) {
        //"预加载" 0-全量预加载1-增量预加载 2-一对一预加载
        Map<String, String> map = obtainMap();
        map.put("type", "1");
        map.put("configMd5", configMd5);
        map.put("result", String.valueOf(isSuccess));
        String jsonStr = JSON.toJSONString(map);
        insert("preload", jsonStr);
        recycle(map);
    }

    public static void tracePreloadOneByOne(String configMd5) {
        //"预加载" 0-全量预加载1-增量预加载 2-一对一预加载
        Map<String, String> map = obtainMap();
        map.put("type", "2");
        map.put("configMd5", configMd5);
        String jsonStr = JSON.toJSONString(map);
        insert("preload", jsonStr);
        recycle(map);
    }

    /**
     * Reports under pushError and renames errorMsg to errorMessage in the payload.
     */
    public static void tracePushInitFailed(String errorCode, String errorMsg) {
        Map<String, String> map = obtainMap();
        map.put("errorCode", errorCode);
        map.put("errorMessage", errorMsg);
        String jsonStr = JSON.toJSONString(map);
        insert("pushError", jsonStr);
        recycle(map);
    }


    ////////////////////////////////////////////////// 自动埋点相关上个版本API(已废弃) ///////////////////////////////////////////////

    /**
     * 收集点击事件
     *
     * @param url
     */
    @Deprecated
    public static void traceClick(String url) {
        // Legacy click event under clickMonitor rather than clickMonitorV1. It carries the URL and
        // the spm that SpmUtil extracts from it.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Map<String, String> result = obtainMap();
        result.put("url", url);
        result.put("spm", SpmUtil.parseSpmFromUrl(url));

        insert("clickMonitor", result);
        recycle(result);
    }

    /**
     * Uses the map overload of insert, so serialization happens there; success becomes "true" or
     * "false".
     */
    public static void traceMsgAck(String msgId, boolean success, String phoneNumber) {
        Map<String, String> map = obtainMap();
        map.put("result", String.valueOf(success));
        map.put("msgId", msgId);
        map.put("phone", phoneNumber);
        insert("msgAck", map);
        recycle(map);
    }

    @Deprecated
    public static void click(@NonNull String spm) {
        if (TextUtils.isEmpty(spm)) {
            return;
        }

        Map<String, String> result = obtainMap();
        result.put("spm", spm);

        insert("clickMonitor", result);
        recycle(result);
    }

    /**
     * 使用方式:点击的时候
     *
     * @param refer 来源
     */
    @Deprecated
    public static void clickAppendRef(@NonNull String spm, String refer) {
        if (TextUtils.isEmpty(spm)) {
            return;
        }

        Map<String, String> result = obtainMap();
        result.put("spm", spm);

        // Referrer is added only when refer is non-empty, so an empty refer produces the same
        // event as click.
        if (!TextUtils.isEmpty(refer)) {
            result.put("Referrer", refer);
        }

        insert("clickMonitor", result);
        recycle(result);
    }

    /**
     * 使用方式:点击的时候
     *
     * @param actType 动作类型
     */
    @Deprecated
    public static void clickAppendAct(@NonNull String spm, String actType) {
        if (TextUtils.isEmpty(spm)) {
            return;
        }

        Map<String, String> result = obtainMap();
        result.put("spm", spm);

        // actType is optional in the same way: empty or null leaves the field out.
        if (!TextUtils.isEmpty(actType)) {
            result.put("actType", actType);
        }

        insert("clickMonitor", result);
        recycle(result);
    }

    /**
     * 使用方式:点击的时候
     *
     * @param id 上报的Id
     */
    @Deprecated
    public static void clickAppendId(@NonNull String spm, long id) {
        if (TextUtils.isEmpty(spm)) {
            return;
        }

        Map<String, String> result = obtainMap();
        result.put("spm", spm);

        // Id is always added here, even -1, unlike the clickAppendAll methods where -1 means omit.
        result.put("Id", String.valueOf(id));

        insert("clickMonitor", result);
        recycle(result);
    }

    /**
     * @param url   跳转的url
     * @param spm   收集的spm
     * @param refer 来源
     */
    @Deprecated
    public static void clickAppendRefWithUrl(String url, @NonNull String spm, String refer) {
        if (TextUtils.isEmpty(spm)) {
            return;
        }

        // The reported spm is the result of SpmUtil.attachSpm on url and spm, not the raw spm.
        String spm2 = SpmUtil.attachSpm(url, spm);
        Map<String, String> result = obtainMap();
        result.put("spm", spm2);

        if (!TextUtils.isEmpty(refer)) {
            result.put("Referrer", refer);
        }

        insert("clickMonitor", result);
        recycle(result);
    }

    /**
     * @param configKey 对应config.json文件的url key
     * @param spm       收集的spm
     * @param refer     来源
     */
    @Deprecated
    public static void clickAppendRefWithTag(String configKey, @NonNull String spm, String refer) {
        if (TextUtils.isEmpty(spm)) {
            return;
        }

        // An IConfig module must be registered when this runs, as the returned module is called
        // directly to resolve configKey into a URL.
        IConfig iConfig = ModuleManager.getModule(IConfig.class);
        String url = iConfig.getConfigUrl(configKey);
        String spm2 = SpmUtil.attachSpm(url, spm);

        Map<String, String> result = obtainMap();
        result.put("spm", spm2);

        if (!TextUtils.isEmpty(refer)) {
            result.put("Referrer", refer);
        }

        insert("clickMonitor", result);
        recycle(result);
    }

    /**
     * @param url     跳转的url
     * @param spm     收集的spm
     * @param refer   来源
     * @param id      上报的Id，-1 时不上报
     * @param actType 动作类型
     */
    @Deprecated
    public static void clickAppendAllWithUrl(String url, @NonNull String spm, String refer, long id,
                                             String actType) {
        if (TextUtils.isEmpty(spm)) {
            return;
        }

        String spm2 = SpmUtil.attachSpm(url, spm);
        Map<String, String> result = obtainMap();
        result.put("spm", spm2);

        if (!TextUtils.isEmpty(refer)) {
            result.put("Referrer", refer);
        }
        // -1 is the sentinel for no Id: id 0 still reports "0", and only -1 leaves the field out.
        if (id != -1) {
            result.put("Id", id + "");
        }
        if (!TextUtils.isEmpty(actType)) {
            result.put("actType", actType);
        }

        insert("clickMonitor", result);

        recycle(result);
    }

    /**
     * @param configKey 对应config.json文件的url key
     * @param spm       收集的spm
     * @param refer     来源
     * @param id        上报的Id，-1 时不上报
     * @param actType   动作类型
     */
    @Deprecated
    public static void clickAppendAllWithTag(String configKey, @NonNull String spm, String refer,
                                             long id, String actType) {
        if (TextUtils.isEmpty(spm)) {
            return;
        }

        // Same precondition as clickAppendRefWithTag: an IConfig module must be available to turn
        // configKey into the URL.
        IConfig iConfig = ModuleManager.getModule(IConfig.class);
        String url = iConfig.getConfigUrl(configKey);
        String spm2 = SpmUtil.attachSpm(url, spm);

        Map<String, String> result = obtainMap();
        result.put("spm", spm2);

        if (!TextUtils.isEmpty(refer)) {
            result.put("Referrer", refer);
        }
        if (id != -1) {
            result.put("Id", id + "");
        }
        if (!TextUtils.isEmpty(actType)) {
            result.put("actType", actType);
        }

        insert("clickMonitor", result);
        recycle(result);
    }

    /**
     * The html argument is reported under url in an htmlClick event; calledFromPush does the same
     * under pushClick.
     */
    public static void calledFromHtml(String html) {
        Map<String, String> result = obtainMap();
        result.put("url", html);

        insert("htmlClick", result);
        recycle(result);
    }

    public static void calledFromPush(String pushData) {
        Map<String, String> result = obtainMap();
        result.put("url", pushData);

        insert("pushClick", result);
        recycle(result);
    }

    @Deprecated
    public static void appUpdate(@NonNull String spm, String latestVersionName) {
        if (TextUtils.isEmpty(spm)) {
            return;
        }

        // This map is allocated directly rather than taken from the pool. recycle still clears it
        // and offers it to the pool, where it may be kept for later obtainMap calls.
        Map<String, String> result = new HashMap<>();
        result.put("spm", spm);
        result.put("latestVersionName", latestVersionName);

        insert("clickMonitor", result);
        recycle(result);
    }

    @Deprecated
    public static void traceClickSpm(String spm) {
    }

    @Deprecated
    public static void traceClickValue(String value) {
    }

    /**
     * 首页banner广告点击上报
     */
    @Deprecated
    public static void homepageAdvClicked(String imgUrl, double px, double py) {
        // Coordinates become strings by concatenation, so 12.0 is reported as "12.0".
        Map<String, String> result = obtainMap();
        result.put("imgUrl", imgUrl);
        result.put("px", px + "");
        result.put("py", py + "");
        insert("clickMonitor", result);
        recycle(result);
    }

    public static void traceLaunchApp() {
        insert("openApp", "");
    }

    public static void traceOpenPage(String pageUrl, String originUrl) {
        Map<String, String> openPageInfo = obtainMap();
        // The opened page goes under "url" and the previous page under "originUrl".
        openPageInfo.put("url", pageUrl);
        openPageInfo.put("originUrl", originUrl);
        insert("openPage", openPageInfo);

        recycle(openPageInfo);
    }

    /**
     * The duration is passed through as the caller's string without parsing. traceCloseApp below
     * sends the same two fields under closeApp.
     */
    public static void traceLeavePage(String url, String continuedSecond) {
        Map<String, String> leavePageInfo = obtainMap();
        leavePageInfo.put("url", url);
        leavePageInfo.put("continuedSecond", continuedSecond);
        insert("leavePage", leavePageInfo);

        recycle(leavePageInfo);
    }

    public static void traceCloseApp(String url, String continuedSecond) {
        Map<String, String> leaveAppInfo = obtainMap();
        leaveAppInfo.put("url", url);
        leaveAppInfo.put("continuedSecond", continuedSecond);
        insert("closeApp", leaveAppInfo);

        recycle(leaveAppInfo);
    }

    /**
     * Payload names differ from the parameters: currentUrl goes under webViewUrl, invokeMethodName
     * under actionUrl and reason under exception.
     */
    public static void traceWebBridgeError(String currentUrl, String invokeMethodName, String reason) {
        Map<String, String> map = obtainMap();
        map.put("webViewUrl", currentUrl);
        map.put("actionUrl", invokeMethodName);
        map.put("exception", reason);
        insert("hyBridMonitor", map);
        recycle(map);
    }

    public static void traceNetworkInvoke(String tag, String outcome, Object[] callbackArgs) {

    }

    public static void requestStatus(String status) {
        Map<String, String> map = obtainMap();
        map.put("status", status);
        insert("bangRequest", map);
        recycle(map);
    }

    /**
     * statusCode is stored as status and method as type.
     */
    public static void tracePayFail(String method, String statusCode) {
        Map<String, String> map = obtainMap();
        map.put("status", statusCode);
        map.put("type", method);
        String jsonStr = JSON.toJSONString(map);
        insert("tracePayFail", jsonStr);
        recycle(map);
    }

    /**
     * appVersion is stored under md5 and triggerSource under url, so readers of forceRefresh
     * events must look for those keys.
     */
    public static void forceRefresh(String appVersion, boolean isSuccess, String triggerSource) {
        Map<String, String> map = obtainMap();
        map.put("md5", appVersion);
        map.put("isSuccess", String.valueOf(isSuccess));
        map.put("url", triggerSource);
        String jsonStr = JSON.toJSONString(map);
        insert("forceRefresh", jsonStr);
        recycle(map);
    }

    /**
     * Both values are stringified, so a delay of 1200 and a flag of 1 become "1200" and "1".
     */
    public static void forceRefreshDelay(long delay, int flag) {
        Map<String, String> map = obtainMap();
        map.put("delay", String.valueOf(delay));
        map.put("flag", String.valueOf(flag));
        String jsonStr = JSON.toJSONString(map);
        insert("forceRefreshDelay", jsonStr);
        recycle(map);
    }

    public static void bindTraceData(View view, JSONObject data) {
        // Null views and views that do not implement IAutoTraceView are ignored. The data is bound
        // under spmContent, the same key traceClickPath(String, Map) looks up in its data map.
        if (view instanceof IAutoTraceView) {
            ((IAutoTraceView) view).bindTraceData("spmContent", data);
        }
    }

    public static void bindTraceIndex(View view, int index) {
        // The index is bound as an int under index; null or untracked views are skipped.
        if (view instanceof IAutoTraceView) {
            ((IAutoTraceView) view).bindTraceData("index", index);
        }
    }

    public static void bindTraceArea(View view, String area) {
        // Unlike the other two bind methods, this one also rejects a null area.
        if (view == null || area == null) {
            return;
        }

        if (view instanceof IAutoTraceView) {
            ((IAutoTraceView) view).bindTraceData("area", area);
        }
    }

    /**
     * 上报堆内存使用情况
     *
     * @param result
     */
    public static void traceHeapUsage(String result) {
        // The heap summary is carried under the url key in a heapUsage event.
        Map<String, String> map = obtainMap();
        map.put("url", result);
        String jsonStr = JSON.toJSONString(map);
        insert("heapUsage", jsonStr);
        recycle(map);
    }

    /**
     * 上报主线程卡顿日志
     *
     * @param result
     */
    public static void traceMainLooperBlockLog(String result) {
        // Both main-looper methods report under blockLog; this one puts its text under url.
        Map<String, String> map = obtainMap();
        map.put("url", result);
        String jsonStr = JSON.toJSONString(map);
        insert("blockLog", jsonStr);
        recycle(map);
    }

    /**
     * 上报主线程卡顿信息
     *
     * @param result
     */
    public static void traceMainLooperBlock(String result) {
        // This one puts its text under blockInfo instead of url, which is how the two blockLog
        // events can be told apart.
        Map<String, String> map = obtainMap();
        map.put("blockInfo", result);
        String jsonStr = JSON.toJSONString(map);
        insert("blockLog", jsonStr);
        recycle(map);
    }
}
