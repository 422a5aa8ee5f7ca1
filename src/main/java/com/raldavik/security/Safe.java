/*
 * One shared instance reads key strings from BuildConfig through BuildConfigUtils and passes them
 * to SignatureImpl for signing. The key getters ignore their Context argument, so null is accepted
 * there.
 */
package com.raldavik.security;

import android.content.Context;

import com.raldavik.sjlh.common.utils.SignatureImpl;
import com.raldavik.utils.BuildConfigUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's keys and request signing. The keys are settings of the build (fields of BuildConfig);
 * signing goes through SignatureImpl.
 */
public class Safe {

    private static final Safe sInstance = new Safe();

    public static Safe getInstance() {
        return sInstance;
    }

    private static String buildSetting(String name) {
        Object value = BuildConfigUtils.getBuildConfigValue(name);
        // A null value, a value that is not a String, or an empty String all give null, so callers
        // see null rather than "".
        return value instanceof String && !((String) value).isEmpty() ? (String) value : null;
    }

    public String getPublicKey(Context context) {
        return getPublicKeyNative(context);
    }

    /**
     * Signature (sn) of a url query with the app's key pair.
     */
    public String getParamSN(Context context, String query) {
        return SignatureImpl.getParamSN(context, query, getPublicKeyNative(context), getPrivateKeyNative(context));
    }

    public String getPublicKeyNative(Context context) {
        return buildSetting("API_PUBLIC_KEY");
    }

    public String getPrivateKeyNative(Context context) {
        return buildSetting("API_PRIVATE_KEY");
    }

    public String getDESKeyNative(Context context) {
        return buildSetting("DES_KEY");
    }

    public String getAlipayRSANative(Context context) {
        return buildSetting("ALIPAY_RSA_KEY");
    }

    /**
     * The integrity check of the native security library, which this build does not have: it
     * never passes.
     */
    public boolean isCheckPassNative(Context context) {
        return false;
    }

    /**
     * The params plus ak and sn, sn signing the params (values url-encoded) with the salt as key.
     */
    public Map<String, Object> getPaySignature(Map<String, ?> params, String salt) {
        // The copy keeps the original, unencoded values, and ak and sn overwrite any parameters of
        // the same name.
        Map<String, Object> signed = new HashMap<String, Object>(params);
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            try {
                // String.valueOf turns a null value into "null" before encoding.
                pairs.add(entry.getKey() + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Sorting whole "key=value" strings orders them by key first. For example, {b:2, a:"x y"}
        // becomes "a=x+y&b=2", since URLEncoder turns a space into +.
        Collections.sort(pairs);
        StringBuilder query = new StringBuilder();
        for (String pair : pairs) {
            if (query.length() > 0) query.append("&");
            query.append(pair);
        }
        // Passing null works here because getPublicKeyNative ignores its context.
        String ak = getPublicKeyNative(null);
        signed.put("ak", ak);
        signed.put("sn", SignatureImpl.getParamSN(null, query.toString(), ak, salt));
        return signed;
    }
}
