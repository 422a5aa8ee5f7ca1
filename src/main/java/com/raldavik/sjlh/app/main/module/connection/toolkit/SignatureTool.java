/*
 * Hands out keys and a check result from the native Safe layer through one lazily created shared
 * instance. The public key, private key and Alipay RSA string are fetched once and kept in fields.
 * The DES key and the check result are fetched again on every call. getParamSN passes the two
 * cached keys with the parameter to SignatureImpl, and toHexString formats bytes as
 * colon-separated hex pairs.
 */
package com.raldavik.sjlh.app.main.module.connection.toolkit;

import android.content.Context;
import android.util.Log;

import com.raldavik.security.Safe;
import com.raldavik.sjlh.common.utils.SignatureImpl;

public class SignatureTool {

    private static SignatureTool instance;

    private SignatureTool() {

    }

    public static SignatureTool getInstance() {
        if (instance == null) {
            instance = new SignatureTool();
        }
        return instance;
    }

    String publicKey;
    String privateKey;
    String alipayRSA;

    /**
     * 获取默认公钥
     */
    public String getPublicKey(Context context) {
        // A null or empty value counts as not loaded, so if the native call returns an empty key
        // the next call asks again.
        if (publicKey == null || publicKey.equals("")) {
            publicKey = Safe.getInstance().getPublicKeyNative(context);
        }
        return publicKey;
    }

    /**
     * 获取默认私钥
     */
    public String getDefaultPrivateKey(Context context) {
        if (privateKey == null || privateKey.equals("")) {
            privateKey = Safe.getInstance().getPrivateKeyNative(context);
        }
        return privateKey;
    }

    /**
     * 获取默认DES 加密的KEY
     */
    public String getDESKey(Context context) {

        // Not cached like the keys above: each call goes to the native layer.
        String DESKEY = Safe.getInstance().getDESKeyNative(context);

        return DESKEY;
    }

    /**
     * 获取alipaySDK 用RSA
     */
    public String getAlipayRSA(Context context) {
        if (alipayRSA == null || alipayRSA.equals("")) {
            alipayRSA = Safe.getInstance().getAlipayRSANative(context);
        }
        // Null from the native call becomes an empty string, so callers never get null, and that
        // empty value is fetched again on the next call.
        if (alipayRSA == null) {
            alipayRSA = "";
        }
        return alipayRSA;

    }

    /**
     * 是否认证通过
     */
    public boolean isCheckPass(Context mContext) {
        boolean isCheckPass = Safe.getInstance().isCheckPassNative(mContext);
        Log.e("tag", "isCheckPass=" + isCheckPass);
        return isCheckPass;
    }

    /**
     * 获取参数的签名
     */
    public synchronized String getParamSN(Context context, String param) {

        // Synchronized on the instance, so concurrent signers do not fill the two cached key
        // fields at the same time.
        String privateKey = getDefaultPrivateKey(context);
        return SignatureImpl.getParamSN(context, param, getPublicKey(context), privateKey);
    }

    /**
     * 将字节数组转为以冒号分隔的十六进制字符串
     */
    public String toHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        // Two hex digits per byte with a colon between pairs but none at the end: {0x0A, 0xFF}
        // gives 0A:FF, and an empty array gives an empty string.
        for (int i = 0, j = b.length; i < j; i++) {
            byte2hex(b[i], buffer);
            if (i < j - 1) {
                buffer.append(":");
            }
        }
        return buffer.toString();
    }

    private void byte2hex(byte b, StringBuffer buf) {
        char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
                'B', 'C', 'D', 'E', 'F'};
        // Masking before shifting drops the sign extension of negative bytes: -1 (0xFF) gives high
        // 15 and low 15, so FF.
        int high = ((b & 0xf0) >> 4);
        int low = (b & 0x0f);
        buf.append(hexChars[high]);
        buf.append(hexChars[low]);
    }

    /**
     * param1 must not be null; a null param2 gives false.
     */
    public boolean equalsCom(String param1, String param2) {
        return param1.equals(param2);
    }

}
