/*
 * Reads a stored secret-key record from preferences, checks its expiry against the locally cached
 * server time, and returns the key. When the record's sign flag is 1, the key is first turned from
 * hex into bytes and AES-decrypted. getParamSN signs a request query string: it sorts the
 * parameters case-insensitively, appends the secret and returns an MD5 hex digest.
 * getdFireEnterUrl builds a separate entry URL from user, location and time values held in a
 * TreeMap, so one key order feeds both buildSign's SHA-1 signature and the final query string. All
 * methods are static and keep no mutable state between calls.
 */
package com.raldavik.sjlh.app.main.module.connection.toolkit;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.runtime.storage.KeyStorage;
import com.raldavik.sjlh.common.utils.DateTimeConvertUtil;
import com.raldavik.sjlh.common.utils.HashUtil;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DigestUtils;
import com.raldavik.utils.SLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SignatureImpl {

    private static String DFIRE_TEST_URL = "";

    /**
     * Returns null when the record is absent, when it lacks invalidDate, sk or sign, when its
     * expiry is 0 or already past, or when decryption fails. msk is used only as the AES key for a
     * record whose sign is 1.
     */
    public static String getNetworkPrivateKey(Context context, String msk) {
        String sk_info = PreferenceProvider.instance(context).getSKInfo();
        if (sk_info == null) {
            return null;
        }

        // The record is parsed like a query string, e.g. "sk=ABCD&sign=1&invalidDate=..." becomes
        // {sk→ABCD, sign→1, invalidDate→...}. Any piece that does not split into exactly two parts
        // is dropped, so a value that itself contains '=' is lost.
        String[] sk_infos = sk_info.split("&");
        HashMap<String, String> skInfoMap = new HashMap<String, String>();

        if (sk_infos != null) {
            for (int i = 0; i < sk_infos.length; i++) {
                String[] params = sk_infos[i].split("=");
                if (params != null && params.length == 2) {
                    skInfoMap.put(params[0], params[1]);
                }
            }
        }

        String expire = skInfoMap.get("invalidDate");
        if (TextUtils.isEmpty(expire)) {
            return null;
        }

        long expireDate = DateTimeConvertUtil.convertStringToLong(expire);
        if (expireDate == 0) {
            return null;
        }

        // Expiry is compared with the server time cached on the device, not the device clock, so
        // both values must use the same unit.
        long curServerTime = KeyStorage.getCurServerTimeFromLocal(context);
        if (expireDate < curServerTime) {
            return null;
        }

        String sk = skInfoMap.get("sk");
        if (TextUtils.isEmpty(sk)) {
            return null;
        }

        int sign = 0;
        String signStr;
        signStr = skInfoMap.get("sign");
        if (TextUtils.isEmpty(signStr)) {
            return null;
        }

        // A non-numeric sign is only logged: sign stays 0 and sk is returned as stored, without
        // decryption.
        try {
            sign = Integer.parseInt(signStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // decrypt returns null on cipher errors, which makes decode throw when it builds the
        // String; this catch turns both kinds of failure into a null result.
        if (sign == 1) {
            try {
                sk = decode(sk, msk, "");
            } catch (Exception e) {
                e.printStackTrace();
                sk = null;
            }
        }

        return sk;
    }

    /**
     * Encodes the string's bytes, in the platform default charset, as uppercase hex pairs
     * separated by spaces, e.g. "Ab" → "41 62". trim drops the trailing space.
     */
    private static String str2HexStr(String str) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            // Masking before the shift stops a negative byte from sign-extending, e.g. byte 0xE9
            // gives index 14 ('E') for the high nibble and 9 for the low one.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Converts hex ciphertext to bytes, decrypts them with key and ivStr as UTF-8 bytes, and
     * builds the result String in the platform default charset.
     */
    public static String decode(String content, String key, String ivStr) {

        String msgInfo = "";
        byte[] sk = parseHexStr2Byte(content);
        byte[] mi = decrypt(sk, key, ivStr);
        msgInfo = new String(mi);

        return msgInfo;
    }

    /**
     * Each pair of hex digits becomes one byte, e.g. "1F" → 1*16+15 = 31 and "FF" → 255, which the
     * cast wraps to -1. An odd trailing digit is ignored, a non-hex digit throws
     * NumberFormatException, and an empty string returns null.
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr.length() < 1)
            return null;
        byte[] result = new byte[hexStr.length() / 2];
        int bit = 0;
        for (int i = 0; i < hexStr.length() / 2; i++) {
            bit = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16) * 16 + Integer.parseInt(
                    hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) bit;
        }
        return result;
    }

    final static String algorithmStr = "AES/CBC/PKCS5Padding";

    /**
     * The key bytes are used as they are, so their length must be a valid AES size (16, 24 or 32
     * bytes). Any checked cipher or encoding exception is logged and null is returned instead of
     * being thrown.
     */
    private static byte[] decrypt(byte[] content, String key, String ivStr) {
        try {
            byte[] k = getKey(key);
            SecretKeySpec ks = new SecretKeySpec(k, "AES");
            Cipher cipher = Cipher.getInstance(algorithmStr);
            cipher.init(Cipher.DECRYPT_MODE, ks, new IvParameterSpec(ivStr.getBytes("utf-8")));
            return cipher.doFinal(content);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the UTF-8 bytes of key; a null key gets a new 24-byte array instead.
     */
    private static byte[] getKey(String key) {
        byte[] k = null;
        try {
            k = key != null ? key.getBytes("utf-8") : new byte[24];
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return k;
    }

    /**
     * A null ak or sk returns "" rather than a digest. Otherwise sk is appended after the last
     * pair with no separator before the MD5.
     */
    public static synchronized String getParamSN(final Context context, String params, String ak, String sk) {
        if (sk == null) {
            return "";
        }

        if (ak == null) {
            return "";
        }

        String paramSN = null;
        String[] sParams = null;

        if (params != null) {
            sParams = params.split("&");
        }

        if (sParams != null && sParams.length > 0) {
            ArrayList<String> keys = new ArrayList<String>();

            // The check looks at the raw text, so any key or value containing "ak" also stops the
            // extra ak pair from being added.
            if (!params.contains("ak")) {
                keys.add("ak");
            }

            HashMap<String, String> mapParams = new HashMap<String, String>();
            if (!params.contains("ak")) {
                try {
                    mapParams.put("ak", URLEncoder.encode(ak, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < sParams.length; i++) {
                // Pairs that do not split into exactly two parts, such as "a=" or "a=b=c", are
                // skipped. A repeated key is added to keys twice but keeps only its last value in
                // the map, so that pair appears twice with the last value.
                String[] p = sParams[i].split("=");
                if (p != null && p.length == 2) {
                    String key = p[0];
                    String value = p[1];

                    if (!key.equals("sn")) {
                        mapParams.put(key, value);
                        keys.add(key);
                    }
                }
            }

            // Worked example: params "b=2&a=1", ak "K", sk "S" give keys [ak, b, a]. After
            // sorting, the string is "a=1&ak=K&b=2", and "a=1&ak=K&b=2S" is what gets hashed.
            Collections.sort(keys, new Comparator<String>() {

                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }

            });

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < keys.size(); i++) {
                sb.append(keys.get(i));
                sb.append("=");

                //param value
                String value = mapParams.get(keys.get(i));
                sb.append(value);
                sb.append("&");
            }

            // Drops the trailing '&' so that sk follows the last value directly.
            if (sb.length() > 0) {
                sb.delete(sb.length() - 1, sb.length());
            }

            paramSN = sb.append(sk).toString();
            paramSN = DigestUtils.md5ToHex(paramSN);
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("ak=" + ak);
            paramSN = sb.append(sk).toString();
            paramSN = DigestUtils.md5ToHex(paramSN);
        }

        return paramSN;
    }

    //获取dFire入口链接
    public static String getdFireEnterUrl(final Context context) {
        // A TreeMap iterates in ascending key order (algorithm, appKey, currentTime, lat, lng,
        // phone, sign, userId), and both buildSign and the query loop below depend on that order.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("appKey", "YOUR_DFIRE_APP_KEY");
        params.put("userId", PreferenceProvider.instance(context).getUserId());
        params.put("lng", PreferenceProvider.instance(context).getLngParam());
        params.put("lat", PreferenceProvider.instance(context).getLatParam());
        params.put("phone", PreferenceProvider.instance(context).getMobile());
        // Integer division by 1000 drops the last three digits, e.g. 1234567 → "1234".
        params.put("currentTime", KeyStorage.getCurServerTimeFromLocal(context) / 1000 + "");
        params.put("algorithm", "SHA1");
        // The signature is computed before the sign entry is added, so it covers every parameter
        // except itself.
        params.put("sign", buildSign(params));

        Set<Map.Entry<String, String>> entrys = params.entrySet();
        StringBuffer sb = new StringBuffer();
        sb.append(UrlProvider.getDFireUrl() + "?");
        Map.Entry<String, String> entry = null;
        Iterator<Map.Entry<String, String>> it = entrys.iterator();
        // Keys and values go into the URL without URL encoding, exactly as they were signed.
        while (it.hasNext()) {
            entry = it.next();
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("&");
        }

        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        String requestUrlStr = sb.toString();
        SLog.d("TAG", "url : " + requestUrlStr);
        return requestUrlStr;
    }

    /**
     * Concatenates the client secret (chosen by UrlProvider.isOnline), then every key and value
     * with no separators in map order, then the secret again, and returns the uppercase SHA-1. For
     * example, {a→1, b→2} gives sha1(secret + "a1b2" + secret).
     */
    private static String buildSign(Map<String, String> params) {
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        StringBuffer sb = new StringBuffer();
        String client = UrlProvider.isOnline() ? "YOUR_ONLINE_CLIENT_SECRET" : "YOUR_DAILY_CLIENT_SECRET";
        sb.append(client);
        Map.Entry<String, String> entry = null;
        Iterator<Map.Entry<String, String>> it = entrys.iterator();
        while (it.hasNext()) {
            entry = it.next();
            sb.append(entry.getKey());
            sb.append(entry.getValue());
        }
        sb.append(client);
        String sign = HashUtil.sha1(sb.toString()).toUpperCase();
        SLog.d("TAG", "sign : " + sign);
        return sign;
    }

}
