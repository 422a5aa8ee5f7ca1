/*
 * Builds, once per injected class, a JavaScript snippet that defines one wrapper per eligible
 * method, plus a map keyed by name and argument count that call uses to dispatch the JSON text a
 * page passes to prompt. Each wrapper serialises the method name and its arguments, and the
 * injected helper parses the reply, throwing result when code is not 200. The page must run
 * getPreloadInterfaceJS before using the object; the early return in the snippet keeps a second
 * injection from replacing it.
 */
package com.raldavik.webview.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.raldavik.utils.SLog;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * JS 调用 Java 的桥（API &lt; 17，经 prompt 传入）：把类中第一个参数为 WebView 的 public static 方法
 * 以 window.&lt;name&gt;.&lt;方法名&gt;(...) 暴露给页面。页面调用时 prompt 的内容为
 * {"method":"名称","args":[...]}，返回 {"code":200,"result":...} 或 {"code":500,"result":"错误"}。
 */
public class JsCallJava {
    private static final String TAG = "JsCallJava";

    private final Map<String, Method> mMethods = new HashMap<>();
    private final String mPreloadInterfaceJS;

    public JsCallJava(String injectedName, Class<?> injectedCls) {
        StringBuilder js = new StringBuilder("javascript:(function(b){if(b.").append(injectedName)
                .append(")return;var c=function(m,a){var r=JSON.parse(prompt(JSON.stringify({method:m,args:Array.prototype.slice.call(a)})));")
                .append("if(r.code!=200)throw r.result;return r.result;};b.").append(injectedName).append("={");
        boolean first = true;
        for (Method method : injectedCls.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())
                    || types.length == 0 || types[0] != WebView.class) {
                continue;
            }
            // The key leaves out the WebView parameter, e.g. foo(WebView, String, int) is stored
            // as foo_2, matching the number of arguments the page sends.
            mMethods.put(key(method.getName(), types.length - 1), method);
            if (!first) js.append(',');
            js.append(method.getName()).append(":function(){return c('").append(method.getName()).append("',arguments);}");
            first = false;
        }
        js.append("};})(window)");
        mPreloadInterfaceJS = js.toString();
    }

    private static String key(String name, int argCount) {
        return name + "_" + argCount;
    }

    public String getPreloadInterfaceJS() {
        return mPreloadInterfaceJS;
    }

    public String call(WebView webView, String jsonStr) {
        try {
            JSONObject call = JSON.parseObject(jsonStr);
            JSONArray args = call.getJSONArray("args");
            int count = args == null ? 0 : args.size();
            // Dispatch is by name and by the number of JSON arguments, so calling foo with three
            // arguments when only foo_2 exists answers 500 method not found.
            Method method = mMethods.get(key(call.getString("method"), count));
            if (method == null) {
                return result(500, "method not found: " + call.getString("method"));
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[count + 1];
            values[0] = webView;
            for (int i = 0; i < count; i++) {
                // Each JSON value is converted by fastjson to the declared parameter type, e.g.
                // the string 3 to an int; a failed conversion falls into the catch below.
                values[i + 1] = TypeUtils.cast(args.get(i), types[i + 1], ParserConfig.getGlobalInstance());
            }
            return result(200, method.invoke(null, values));
        } catch (Exception e) {
            SLog.e(TAG, "call failed: " + jsonStr, e);
            // For an exception thrown inside the invoked method, the reflection wrapper's cause is
            // reported, so the page sees the real error text.
            return result(500, String.valueOf(e.getCause() != null ? e.getCause() : e));
        }
    }

    private static String result(int code, Object result) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("result", result);
        return json.toJSONString();
    }
}
