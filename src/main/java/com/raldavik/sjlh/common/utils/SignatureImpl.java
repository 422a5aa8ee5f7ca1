/*
 * Produces secrets and signatures for network calls. getNetworkPrivateKey parses a stored key
 * record, rejects it when fields are missing or it has expired by server time, and can AES-decrypt
 * it through decode, parseHexStr2Byte, getClear and getKey. getParamSN computes an MD5 "sn" over
 * case-insensitively sorted request parameters plus a secret. getdFireEnterUrl collects user and
 * location fields in a TreeMap, signs them with buildSign (SHA-1 between two copies of an app
 * secret) and appends everything as a query string.
 */
package com.raldavik.sjlh.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.runtime.storage.KeyStorage;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DigestUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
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
    /**
     * CBC mode needs an IV, so getClear always builds an IvParameterSpec before init.
     */
    static final String algorithmStr = "AES/CBC/PKCS5Padding";  //算法/模式/补码方式


    /**
     * The stored record is "&"-separated key=value pairs with the keys invalidDate, sk and sign.
     * The method returns null when the record is absent, a field is empty, the date parses to 0 or
     * lies before server time. When sign is "0" the sk value comes back unchanged; when it is "1"
     * sk is decrypted using the algorithm argument as the key string.
     */
    public static String getNetworkPrivateKey(Context context,String algorithm){
        String skString = PreferenceProvider.instance(context).getSKInfo();
        String sk=null;
        if(skString==null){
            return null;
        }
        String[] params = skString.split("&");
        HashMap<String,String> stringStringHashMap = new HashMap<String,String>();
        if(params!=null) {
            for(int index = 0; index < params.length; index++) {
                String aParam = params[index];
                // Pieces that do not split into exactly two parts, such as "a" or "a=b=c", are
                // dropped, and a repeated key keeps its last value.
                String[] aParamArray = aParam.split("=");
                if(aParamArray != null && aParamArray.length == 2) {
                    stringStringHashMap.put(aParamArray[0],aParamArray[1]);
                }
            }
        }

        String invalidDateStr = stringStringHashMap.get("invalidDate");
        if(TextUtils.isEmpty(invalidDateStr)){
            return null;
        }
        long invalidDate = DateTimeConvertUtil.convertStringToLong(invalidDateStr);
        if(invalidDate==0){
            return null;
        }
        long currentTime = KeyStorage.getCurServerTimeFromLocal(context);
        // The record counts as expired only when invalidDate is strictly earlier than the
        // server-adjusted time, so equal times still pass.
        if(invalidDate<currentTime){
            return null;
        }
        sk = stringStringHashMap.get("sk");
        if(TextUtils.isEmpty(sk)){
            return null;
        }
        String signAlgorithmStr = stringStringHashMap.get("sign");
        if(TextUtils.isEmpty(signAlgorithmStr)){
            return null;
        }

        // A sign value that is not a number leaves 0, which returns sk without decryption.
        int signAlgorithm= 0;
        try {
            signAlgorithm = Integer.parseInt(signAlgorithmStr);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(signAlgorithm == 1){
            try {
                sk = decode(sk,algorithm,"");
            }catch (Exception e){
                e.printStackTrace();
                // Any decryption failure yields null rather than the undecrypted hex text.
                sk=null;
            }
        }
        return sk;
    }

    private static String DFIRE_TEST_URL="";
    /**
     * 解密
     *
     */
    public static String decode( String obj, String key,String ivStr) {
        byte[] objByte = parseHexStr2Byte(obj);
        byte[] clearByte = getClear(objByte,key,ivStr);
        // The decrypted bytes are turned into text with the platform default charset.
        return new String(clearByte);
    }

    public static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr.length() < 1)
            return null;
        byte[] result = new byte[hexStr.length()/2];
        // Each pair of hex characters becomes one byte. For example, "0aff" gives 0x0a and then
        // 15*16+15=255, which the cast stores as -1. An odd trailing character is ignored, and a
        // non-hex character throws NumberFormatException.
        for (int i = 0;i< hexStr.length()/2; i++) {
            int high = Integer.parseInt(hexStr.substring(i*2, i*2+1), 16);
            int low = Integer.parseInt(hexStr.substring(i*2+1, i*2+2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    private static byte[] getClear(byte[] encrypsByte,String key,String ivStr) {
            try {
                /**
                 * 获取密钥值
                 */
                byte[] keyBytes=getKey(key);

                // AES accepts 16-, 24- or 32-byte keys, so a key string of any other UTF-8 length
                // raises InvalidKeyException; that exception, like every other one caught below,
                // is printed and null is returned.
                SecretKeySpec key2 = new SecretKeySpec(keyBytes, "AES");
                //使用AES算法
                Cipher   cipher   =  Cipher.getInstance(algorithmStr);
                 //初始化向量
                IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes("utf-8"));

                cipher.init(Cipher.DECRYPT_MODE, key2,iv);//解密模式
                return cipher.doFinal(encrypsByte);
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

    private static byte[] getKey(String key){
        byte[] keyBytes=null;
        if(key!=null){
        try {
            // A 16-character ASCII key gives 16 bytes and therefore AES-128.
            keyBytes = key.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        }else{
            //没有密钥时使用24字节的空密钥
            keyBytes = new byte[24];
        }
        return keyBytes;
    }

    /**
     * Synchronized and static, so concurrent callers sign one at a time. It returns "" when the
     * key or secret is null. For example, param "b=2&a=1", api "K" and secret "S" add ak, sort to
     * a, ak, b and hash "a=1&ak=K&b=2S".
     */
    public synchronized static String getParamSN(Context context,String param,String api,String _api_sk){
        if(_api_sk==null)return "";
        if(api==null) return "";
        String str=null;
        StringBuffer key_str = new StringBuffer();
        String[] params=null;
        if(param!=null) {
            params = param.split("&");
        }
        if(params!=null&&params.length>0) {
            List<String> list= new ArrayList<String>();
            // contains is a substring test on the whole parameter string, so any "ak" inside a
            // name or value also stops ak from being added here.
            if(!param.contains("ak")) list.add("ak");
            HashMap<String, String> hash = new HashMap<String,String>();
            if(!param.contains("ak")) {
                try {
                    hash.put("ak", URLEncoder.encode(api, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < params.length; i++) {
                String[] p = params[i].split("=");
                if(p==null||p.length!=2){
                    continue;
                }
                //防止参数重复
                if(p[0].equals("sn")){
                    continue;
                }
                hash.put(p[0], p[1]);
                // A repeated name is added to the list twice but the map keeps its last value, so
                // that pair is appended twice with the same value.
                list.add(p[0]);
            }
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String s, String ls) {
                    return s.compareToIgnoreCase(ls);
                }
            });
            for (int i = 0; i < list.size(); i++) {
                key_str.append(list.get(i)).append("=").append(hash.get(list.get(i))).append("&");
            }
            if(key_str.length() > 0) {
                // Removes the trailing "&" before the secret is appended.
                key_str.delete(key_str.length()-1,key_str.length());
            }
            key_str.append(_api_sk);
            str = DigestUtils.md5ToHex(key_str.toString());
        }else{
            // Reached only when param is null, because splitting even an empty string yields one
            // element. Here ak is not URL-encoded, so api "K" with secret "S" hashes "ak=KS".
            String ba = "ak="+api;
            key_str.append(ba).append(_api_sk);
            str =  DigestUtils.md5ToHex(key_str.toString());
        }

        return str;

    }


    public static String getdFireEnterUrl(Context context) {
        String url;
        // TreeMap keeps the keys in natural, case-sensitive order, so buildSign and the query
        // string below both see the same order.
        Map<String,String> parameters = new TreeMap<String,String>();
        parameters.put("appKey", "YOUR_DFIRE_APP_KEY");
        parameters.put("userId", PreferenceProvider.instance(context).getUserId());
        parameters.put("lng", PreferenceProvider.instance(context).getLngParam());
        parameters.put("lat", PreferenceProvider.instance(context).getLatParam());
        parameters.put("phone", PreferenceProvider.instance(context).getMobile());
        long timeStamp = KeyStorage.getCurServerTimeFromLocal(context);
        // Server time in milliseconds is cut to whole seconds; for example, 1,500,999 becomes
        // 1500.
        long time = timeStamp/1000;
        parameters.put("currentTime", time+"");
        parameters.put("algorithm", "SHA1");

        String sign = buildSign(parameters);
        // sign is added after signing, so it is not part of its own input, but it does appear in
        // the URL in its sorted position.
        parameters.put("sign",sign);

        Set<Map.Entry<String, String>> set = parameters.entrySet();

        StringBuffer strBuff = new StringBuffer();
        strBuff.append(UrlProvider.getDFireUrl() + "?");
        for (Map.Entry<String, String> entry : set) {
            strBuff.append(entry.getKey());
            strBuff.append("=");
            // Values are appended without URL encoding.
            strBuff.append(entry.getValue());
            strBuff.append("&");

        }

        if(strBuff.length() > 0) {
            strBuff.delete(strBuff.length()-1,strBuff.length());
        }
        url = strBuff.toString();
        return url;
    }

    private static String buildSign(Map<String, String> parameters) {
        Set<Map.Entry<String, String>> set = parameters.entrySet();

        StringBuffer strBuff = new StringBuffer();
        String appSecret;
        // The secret depends on UrlProvider.isOnline, so the online and test environments produce
        // different signatures.
        if (UrlProvider.isOnline()) {
            appSecret = "YOUR_DFIRE_APP_SECRET_ONLINE";
        } else {
            appSecret = "YOUR_DFIRE_APP_SECRET_TEST";
        }
        strBuff.append(appSecret);
        for(Map.Entry<String,String> entry :set){
            strBuff.append(entry.getKey());
            // Keys and values are joined with no separators; for example, {a=1, b=2} gives secret
            // + "a1b2" + secret, and a null value is appended as the text "null".
            strBuff.append(entry.getValue());
        }
        strBuff.append(appSecret);
        String sign = HashUtil.sha1(strBuff.toString());
        // The SHA-1 hex from HashUtil is uppercased before use.
        sign = sign.toUpperCase();
        return  sign;

    }

    /**
     * 字符串转为16进制字符串
     * @param param
     * @return hexstr
     */
    private static String str2HexStr(String param) {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = param.getBytes();

        for (int i = 0; i < bs.length; i++) {

            // Each byte becomes two uppercase hex digits followed by a space, and the final space
            // is trimmed; for example, "AB" (0x41, 0x42) gives "41 42". The bytes come from the
            // platform default charset.
            sb.append(chars[(bs[i] & 0xF0) >> 4]);
            sb.append(chars[bs[i] & 0x0F]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }
}
