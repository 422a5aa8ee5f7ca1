/*
 * Serves the actions raised by a hybrid WebView's JavaScript. onActionEvent matches the action
 * name ignoring case, then either returns a value at once in an ActionProcessResult or answers
 * later by loading a "javascript:callback('...')" URL into the WebView. Key/value reads try the
 * BridgeProvider first and fall back to a SharedPreferences file of JS parameters. Network actions
 * either answer an intercepted ajax URL with a RequestInputStream that the annotated "ajaxRequest"
 * callbacks fill in later, or run an API call whose reply is posted back to the WebView. The
 * accepted action names are read once by reflection from DataActions and shared by every instance
 * through actionHit.
 */
package com.raldavik.sjlh.app.main.module.glue;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.glue.SActionManager;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.HeadsGetter;
import com.raldavik.runtime.ICache;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sdgapi.api.SDGApiCallback;
import com.raldavik.sdgapi.api.SDGApiEngine;
import com.raldavik.sdgapi.api.SDGApiException;
import com.raldavik.sdgapi.api.SDGApiRequest;
import com.raldavik.sdgapi.api.SDGApiResponse;
import com.raldavik.sjlh.app.main.activity.BaseFragmentActivity;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.toolkit.SignatureTool;
import com.raldavik.sjlh.app.main.module.safejsinterface.FormdataOperation;
import com.raldavik.utils.JsonMapper;
import com.raldavik.webInterception.RequestInputStream;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.utils.NetworkUtils;
import com.raldavik.utils.UrlUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * Implements WebActionTarget: actionHit says whether an action name belongs to this target, and
 * onActionEvent carries it out.
 */
public class DataLinker implements CHybridWebViewClient.WebActionTarget {

    private Context mContext;

    private Director mDirector;

    private BridgeProvider mBridgeProvider;

    /**
     * Static, so the first DataLinker built fills it and every later instance reuses it; it stays
     * null until a constructor has run, and actionHit depends on it being set.
     */
    private static List<String> mActionCollections;

    /**
     * Gets the shared Director, the JS preference file and its editor, and the BridgeProvider from
     * the given context; the preference fields are assigned here although they are declared
     * further down.
     */
    public DataLinker(Context context) {
        this.mContext = context;
        mDirector = Director.getInstance(mContext);
        mJsSharedPreferences = PreferenceProvider.instance(mContext).getJSParamsPreference();
        mJsEditor = PreferenceProvider.instance(mContext).getJSEditor();
        mBridgeProvider = BridgeProvider.instance(mContext);
        // The reflection over DataActions runs only while the shared list is still null.
        if (mActionCollections == null) {
            mActionCollections = WebActionCollections.setUpActions(DataActions.class);
        }
    }

    /**
     * Every JavaScript-facing read and removal of persisted values goes through this preference
     * file and its editor, both taken from PreferenceProvider.
     */
    private SharedPreferences mJsSharedPreferences;
    private SharedPreferences.Editor mJsEditor;

    /*
     * 获取data参数的签名值，供js调用
     */
    public String getEncryptedValue(Context context, Map map) {

        if (context == null || map == null) {
            return "false";
        }
        String value = (String) map.get(KEY_DATA);
        String encrypted = SignatureTool.getInstance().getParamSN(context, value);
        if (TextUtils.isEmpty(encrypted)) {
            encrypted = "false";
        }
        return encrypted;
    }

    /**
     * A missing or empty value comes back as the text "false", so the caller cannot tell a stored
     * "false" from an absent key.
     */
    public String getWebkitValue(String key) {
        String result = mJsSharedPreferences.getString(key, "");
        result = TextUtils.isEmpty(result) ? "false" : result;
        return result;

    }

    /**
     * commit() writes synchronously and returns whether the write succeeded; removing a key that
     * is not there still goes through commit.
     */
    public boolean deleteWebkitValue(String key) {
        boolean result = false;
        result = mJsEditor.remove(key).commit();
        return result;
    }

    /**
     * Builds "javascript:method('first', 'second')". Both arguments pass through escapeJsString so
     * they stay inside the single-quoted JS literals; for example method "cb", key "k" and value
     * "v" give javascript:cb('k', 'v').
     */
    private String getWebViewUrl(String jsMethodName, String reportUrl, String dataresult) {
        StringBuilder tempBuilder = new StringBuilder();
        tempBuilder.append("javascript:");
        tempBuilder.append(jsMethodName);
        tempBuilder.append("('");
        tempBuilder.append(BaseFragmentActivity.escapeJsString(reportUrl));
        tempBuilder.append("', '");
        tempBuilder.append(BaseFragmentActivity.escapeJsString(dataresult));
        tempBuilder.append("')");
        return tempBuilder.toString();
    }

    /**
     * Two-argument callback used by "get", which sends the key back along with its value. Nothing
     * is loaded when the WebView is null or the callback name is empty.
     */
    private void callbackWebView(WebView webView, String callback, String reportUrl, String dataResult) {
        if (webView == null || TextUtils.isEmpty(callback)) {
            return;
        }
        webView.loadUrl(getWebViewUrl(callback, reportUrl, dataResult));
    }

    /**
     * Single-argument form used by most asynchronous actions; data is placed between the quotes
     * exactly as passed, with no escaping, so callers pass plain values such as "true", a network
     * type or the UDID.
     */
    private void callbackWebView(WebView webView, String callback, String data) {
        if (webView == null || TextUtils.isEmpty(callback)) {
            return;
        }
        StringBuilder tempBuilder = new StringBuilder();
        tempBuilder.append("javascript:");
        tempBuilder.append(callback);
        tempBuilder.append("('");
        tempBuilder.append(data);
        tempBuilder.append("')");
        String dataresult = tempBuilder.toString();
        webView.loadUrl(dataresult);
    }

    @Override
    public boolean actionHit(String action) {
        if (action == null) {
            return false;
        }
        return mActionCollections.contains(action);
    }

    @Override
    public ActionProcessResult onActionEvent(ActionEvent actionEvent) {
        final String action = actionEvent.getAction();
        Map<String, Object> params = actionEvent.getParams();
        if ("set_sync".equalsIgnoreCase(action)) {
            // String.valueOf turns a missing key or value into the text "null", so it is stored
            // under or as that text rather than being skipped.
            String key = String.valueOf(params.get("key"));
            String value = String.valueOf(params.get("value"));
            mBridgeProvider.put(key, value);
            return new ActionProcessResult(true, "true");

        } else if ("get_sync".equalsIgnoreCase(action)) {

            String key = String.valueOf(params.get("key"));
            // The bridge value takes precedence; only when it is empty is the preference file
            // consulted, and that returns "false" when the key is absent there too.
            String str = mBridgeProvider.get(key);
            if (TextUtils.isEmpty(str)) {
                str = getWebkitValue(key);
            }
            return new ActionProcessResult(true, str);
            
        } else if ("delete_sync".equalsIgnoreCase(action)) {

            String key = String.valueOf(params.get("key"));
            // Both stores are cleared, so a later get_sync cannot fall back to a value left in the
            // preference file.
            deleteWebkitValue(key);
            mBridgeProvider.delete(key);
            return new ActionProcessResult(true, "true");

        } else if ("getnetwork_sync".equalsIgnoreCase(action)) {
            String netStr = NetworkUtils.getCurrentNetType(mContext);
            return new ActionProcessResult(true, netStr);

        } else if ("getEncryptedValue".equalsIgnoreCase(action)) {
            String str = getEncryptedValue(mContext, params);
            return new ActionProcessResult(true, str);

        } else if ("ajax_get".equalsIgnoreCase(action)) {

            // The response is returned before the request finishes; its stream is filled by
            // onAjaxRequestSuccess or onAjaxRequestFailed.
            WebResourceResponse webResourceResponse = ajaxRequestGet(actionEvent);
            return new ActionProcessResult(true, webResourceResponse);

        } else if ("ajax_post".equalsIgnoreCase(action)) {

            WebResourceResponse webResourceResponse = ajaxRequestPost(actionEvent);
            return new ActionProcessResult(true, webResourceResponse);

        } else if ("save".equalsIgnoreCase(action)) {

            // Every parameter becomes a bridge entry; a null value is stored as null rather than
            // as the text "null".
            if (params != null && !params.isEmpty()) {
                for (Entry<String, Object> entry : params.entrySet()) {
                    mBridgeProvider.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
                }
            }

        } else if ("get".equalsIgnoreCase(action)) {

            String callback = String.valueOf(params.get("callback"));
            WebView webView = actionEvent.getWebView();
            String key = String.valueOf(params.get("key"));
            String result = mBridgeProvider.get(key);
            // Same lookup order as get_sync, but the result goes to the page through the
            // two-argument callback together with its key.
            if (!TextUtils.isEmpty(result)) {
                callbackWebView(webView, callback, key, result);
            } else {
                result = getWebkitValue(key);
                callbackWebView(webView, callback, key, result);
            }

        } else if ("delete".equalsIgnoreCase(action)) {
            String key = String.valueOf(params.get("key"));
            mBridgeProvider.delete(key);
            deleteWebkitValue(key);

        } else if ("sendGet".equalsIgnoreCase(action)) {

            WebView webview = actionEvent.getWebView();
            String callback = String.valueOf(params.get("callback"));
            Map<String, String> headers = null;
            Map<String, Object> data = null;
            // headers and data are taken only when they are maps; any other type leaves them null,
            // so the request goes out without extra headers or a body.
            if (params.containsKey(KEY_HEADERS)) {
                if (params.get(KEY_HEADERS) instanceof Map<?, ?>) {
                    headers = (Map<String, String>) params.get(KEY_HEADERS);
                }
            }

            if (params.containsKey(KEY_DATA)) {
                if (params.get(KEY_DATA) instanceof Map<?, ?>) {
                    data = (Map<String, Object>) params.get(KEY_DATA);
                }
            }
            if (params.containsKey("url")) {
                String url = String.valueOf(params.get("url"));
                // The presence of a sequence parameter chooses sendHttp; without one, sendHttpApi
                // merges the headers and performs the request.
                if (params.containsKey(KEY_SEQUENCE)) {
                    String sequence = String.valueOf(params.get(KEY_SEQUENCE));
                    sendHttp(webview, url, data, callback, sequence, MethodEnum.GET.getMethod());
                } else {
                    sendHttpApi(webview, url, data, headers, callback, MethodEnum.GET.getMethod());
                }
            }

        } else if ("sendPost".equalsIgnoreCase(action)) {

            // Same parameter handling as sendGet, with the POST method passed on.
            WebView webview = actionEvent.getWebView();
            String callback = String.valueOf(params.get("callback"));
            Map<String, String> headers = null;
            Map<String, Object> data = null;
            if (params.containsKey(KEY_HEADERS)) {
                if (params.get(KEY_HEADERS) instanceof Map<?, ?>) {
                    headers = (Map<String, String>) params.get(KEY_HEADERS);
                }
            }

            if (params.containsKey(KEY_DATA)) {
                if (params.get(KEY_DATA) instanceof Map<?, ?>) {
                    data = (Map<String, Object>) params.get(KEY_DATA);
                }
            }
            if (params.containsKey("url")) {
                String url = String.valueOf(params.get("url"));
                if (params.containsKey(KEY_SEQUENCE)) {
                    String sequence = String.valueOf(params.get(KEY_SEQUENCE));
                    sendHttp(webview, url, data, callback, sequence, MethodEnum.POST.getMethod());
                } else {
                    sendHttpApi(webview, url, data, headers, callback, MethodEnum.POST.getMethod());
                }
            }

        } else if ("getUdid".equalsIgnoreCase(action)) {

            String callback = String.valueOf(params.get("callback"));
            // getUdid and getDeviceID both reply with the UDID from DeviceInfo.
            callbackWebView(actionEvent.getWebView(), callback, DeviceInfo.instance(mContext).getUDID());

        } else if ("statistics".equalsIgnoreCase(action)) {
            if (params != null && !params.isEmpty()) {
                String tagKey = String.valueOf(params.get("tagKey"));
                String tagValue = String.valueOf(params.get("tagValue"));
                AppTraceTool.insert(tagKey, tagValue);
            }
        } else if ("isGpsOpened".equalsIgnoreCase(action)) {
            if (actionEvent.getWebView() != null && mContext != null) {
                String callback = String.valueOf(params.get("callback"));
                // The callback gets "true" or "false" depending on whether the GPS provider is
                // enabled; nothing is sent when the WebView or context is missing.
                LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                // 判断GPS模块是否开启
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    callbackWebView(actionEvent.getWebView(), callback, "true");
                } else {
                    callbackWebView(actionEvent.getWebView(), callback, "false");
                }
            }
        } else if ("uploadDatas".equalsIgnoreCase(action)) {

        } else if ("getLocation".equalsIgnoreCase(action)) {

            String callback = String.valueOf(params.get("callback"));
            if (mDirector != null) {
                // The WebView and callback name are passed to the Director, which is responsible
                // for the reply.
                mDirector.startLocation(actionEvent.getWebView(), callback);
            }
        } else if ("getDeviceID".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            callbackWebView(actionEvent.getWebView(), callback, DeviceInfo.instance(mContext).getUDID());
        } else if ("getCacheSize".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            // getTotalCacheSize returns null when there is no ICache module, and StringBuilder
            // then appends the text "null" to the callback.
            String ret = getTotalCacheSize();
            callbackWebView(actionEvent.getWebView(), callback, ret);
        } else if ("clearCache".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            WebView webView = actionEvent.getWebView();
			// The cache is cleared first, then the page is told with an empty argument, and
			// finally the "clear_cache" action is triggered through SActionManager.
			ICache cache = ModuleManager.getModule(ICache.class);
			if(cache != null){
				cache.clear();
			}
            
            callbackWebView(webView, callback, "");

            SActionManager.getInstance().triggerAction("clear_cache", null);

        } else if ("getNetwork".equalsIgnoreCase(action)) {
            String callback = String.valueOf(params.get("callback"));
            String netStr = NetworkUtils.getCurrentNetType(mContext);
            callbackWebView(actionEvent.getWebView(), callback, netStr);
        } else if ("statistics_sync".equalsIgnoreCase(action)) {
            // Handled the same way as "statistics": tagKey and tagValue are recorded through
            // AppTraceTool.
            if (params != null && params.size() > 0) {
                String tagKey = String.valueOf(params.get("tagKey"));
                String tagValue = String.valueOf(params.get("tagValue"));
                AppTraceTool.insert(tagKey, tagValue);
            }
        }

        // Shared result for every action that did not return earlier.
        return new ActionProcessResult(true, "true");
    }

    public static class WebActionCollections {
        /**
         * Collects the string values of the static fields whose names start with "ACTION_".
         * setAccessible lets private constants be read, and field.get(null) works only because the
         * field is static; a failed read is printed and skipped.
         */
        public static List<String> setUpActions(Class clazz) {
            List<String> actionList = new ArrayList<String>();
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; fields != null && i < fields.length; i++) {
                Field field = fields[i];
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                if (Modifier.isStatic(field.getModifiers())) {

                    if (field.getName() != null && field.getName().startsWith("ACTION_")) {
                        try {
                            String value = field.get(null).toString();
                            actionList.add(value);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            return actionList;
        }
    }

    public WebResourceResponse ajaxRequestGet(ActionEvent actionEvent) {

        String url = actionEvent.getUrl();
        String str = "request/get?";
        int startIndex = url.indexOf(str);
        String tempStr = url.substring(startIndex + str.length(), url.length());
        String[] parts = tempStr.split("&");
        String tempStr1 = parts[0];
        String baseUrlStr = "baseurl=";
        String realUrl = tempStr1.substring(tempStr1.indexOf(baseUrlStr) + baseUrlStr.length(), tempStr1.length());
        realUrl = UrlUtils.getEncodedCh(UrlUtils.decodeUrl(realUrl));

        String mimeType = UrlUtils.getMimeType(realUrl);
        RequestInputStream is = new RequestInputStream();
        // into(this, "ajaxRequest", is) sends the outcome to the methods annotated with the name
        // "ajaxRequest", passing is to them.
        RequestBuilder.obtain().get().setUrl(realUrl).into(this, "ajaxRequest", is).buildCompleteRequest().send();
        return new WebResourceResponse(mimeType, "utf-8", is);
    }

    private WebResourceResponse ajaxRequestPost(ActionEvent actionEvent) {
        String url = actionEvent.getUrl();
        // The decoded text after "request/post?" is parsed as JSON; its formdata_flag selects form
        // data kept by FormdataOperation, and its baseurl is the target.
        String jsonStr = UrlUtils.getEncodedCh(UrlUtils.decodeUrl(url.substring(url.indexOf("request/post?") + "request/post?".length(), url.length())));

        JSONObject obj = JSONObject.parseObject(jsonStr);
        String formData_flag = null;
        String baseUrl = null;
        Set<Entry<String, Object>> s = obj.entrySet();
        Iterator<Entry<String, Object>> it = s.iterator();
        while (it.hasNext()) {
            Entry<String, Object> entry = it.next();
            if (entry.getKey().equals("formdata_flag")) {
                formData_flag = entry.getValue().toString();
            } else if (entry.getKey().equals("baseurl")) {
                baseUrl = entry.getValue().toString();
            }
        }

        String formDataStr = FormdataOperation.get(formData_flag);
        Map<String, String> formData = new HashMap<String, String>();
        // The form data has the shape "k=v&k2=v2"; split with limit -1 keeps empty values, so "a="
        // becomes key "a" with value "".
        String[] keyAndFormDataArr = formDataStr.split("&");
        for (int i = 0; i < keyAndFormDataArr.length; i++) {
            String[] pair = keyAndFormDataArr[i].split("=", -1);
            formData.put(UrlUtils.getEncodedCh(pair[0]), UrlUtils.getEncodedCh(pair[1]));
        }
        RequestInputStream is = new RequestInputStream();
        RequestBuilder.obtain().postFormEncode().setUrl(baseUrl).addParams(new HashMap<String, Object>(formData))
                .into(this, "ajaxRequest", is).buildCompleteRequest().send();
        // The mime type here comes from the intercepted URL, whereas the GET path takes it from
        // the target URL.
        return new WebResourceResponse(UrlUtils.getMimeType(url), "utf-8", is);
    }

    @NetworkCallback(name = "ajaxRequest", type = ResponseType.SUCCESS)
    private void onAjaxRequestSuccess(CompleteResponse response, RequestInputStream is) {
        is.setInputStream(response == null || response.getResponseBody() == null ? null : new ByteArrayInputStream(response.getResponseBody()));
    }

    @NetworkCallback(name = "ajaxRequest", type = ResponseType.FAILED)
    private void onAjaxRequestFailed(CommonError error, RequestInputStream is) {
        is.setInputStream(null);
    }

    /**
     * 获取缓存大小
     *
     * @return
     */
    public String getTotalCacheSize() {
        ICache cache = ModuleManager.getModule(ICache.class);
		if(cache != null){
			return getFormatSize(cache.getCacheSize());
		}
		return null;
    }
    /**
     * Adds up file lengths, recursing into subfolders. listFiles returns null for a plain file or
     * when it cannot list a folder, and the exception this causes is caught, so the total so far
     * is returned; such a subfolder adds 0.
     */
    public static long getFolderSize(File file) {

        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Divides by 1024 step by step and stops at the first unit whose value is at least 1 but would
     * drop below 1 at the next unit, then rounds half-up to two decimals. For example 1536 gives
     * 1.5, shown as "1.50KB"; 5242880 gives "5.00MB"; anything under 1024 bytes gives "0K".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * Starts from the HeadsGetter headers for the URL, and headers sent by the page override
     * entries with the same name. Only POST gets a body, built as "k=v&..." from data without
     * encoding. The reply text is quoted by JsonMapper and sent to the callback; a failure sends
     * the exception message instead. Returns false only when the WebView is null.
     */
    private boolean sendHttpApi(final WebView mWebView, final String url, final Map<String, Object> data,
            Map<String, String> headerData, final String callback, String method) {

        if (mWebView == null) {
            return false;
        }
        SDGApiRequest mAPiRequest = new SDGApiRequest();
        Map<String, String> headers = HeadsGetter.getHeaders(mContext, url);
        if (headerData != null) {
            for (Entry<String, String> entry : headerData.entrySet()) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }
        mAPiRequest.addPropertys(headers);

        if (MethodEnum.GET.getMethod().equalsIgnoreCase(method)) {
        } else if (MethodEnum.POST.getMethod().equalsIgnoreCase(method)) {
            mAPiRequest.setPost(true);

            StringBuilder sb = new StringBuilder();
            if (data != null && data.size() > 0) {
                for (Entry<String, Object> entry : data.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue().toString();
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                    sb.append("&");
                }

                StringBuilder resultsb = new StringBuilder();
                String buffer = sb.toString();
                // Drops the trailing "&" after the last pair; the size check guarantees at least
                // one pair, so the buffer is never empty here.
                buffer = buffer.substring(0, buffer.length() - 1);
                resultsb.append(buffer);

                mAPiRequest.setBodyData(resultsb.toString());
            }
        }

        mAPiRequest.setUrl(url);
        // The engine's callbacks may arrive off the UI thread, so each one uses WebView.post to
        // run loadUrl on the view's thread.
        SDGApiEngine.startAsynchronous(mAPiRequest, new SDGApiCallback() {
            public void onResponse(SDGApiRequest request, final SDGApiResponse response) {

                String ajaxStr = response.getData();
                final String ajaxStrFinal = JsonMapper.quote(ajaxStr);

                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        StringBuilder sb = new StringBuilder();
                        sb.append("javascript:");
                        sb.append(callback);
                        sb.append("('");
                        sb.append(ajaxStrFinal);
                        sb.append("')");
                        mWebView.loadUrl(sb.toString());
                    }
                });
            }

            public void onFail(SDGApiRequest request, final SDGApiException failureException) {

                mWebView.post(new Runnable() {

                    @Override
                    public void run() {

                        StringBuilder sb = new StringBuilder();
                        sb.append("javascript:");
                        sb.append(callback);
                        sb.append("('");
                        sb.append(failureException.getMessage());
                        sb.append("')");
                        mWebView.loadUrl(sb.toString());

                    }
                });
            }
        });
        return true;
    }

    private boolean sendHttp(final WebView mWebView, final String url, final Map<String, Object> data,
            final String callback, String sequence, String method) {
        if (mWebView == null) {
            return false;
        }
        MethodEnum.POST.getMethod().equalsIgnoreCase(method);
        return true;
    }

    /**
     * Parameter names shared by the network and signing actions.
     */
    private static final String KEY_SEQUENCE = "sequence";
    private static final String KEY_HEADERS = "headers";
    private static final String KEY_DATA = "data";

}
