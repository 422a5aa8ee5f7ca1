/*
 * Computes MD5 digests of UTF-8 text and renders byte arrays as lowercase hex. md5ToHex encodes
 * the text, digestToByte runs MessageDigest, and bytesToHexString formats the 16-byte result as 32
 * hex characters.
 */
package com.raldavik.login.safe;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    private static final String TAG="DigestUtils";

    private static final String MD5="MD5";


    /**
     * Returns null only if UTF-8 encoding is unsupported; a null text throws NullPointerException.
     */
    public static String md5ToHex(String text) {
        String sign=null;
        try {
            byte[] bytes=text.getBytes("utf-8");
            sign=digest(bytes,MD5);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "e" ,e);

        }
        return sign;
    }

    private static String digest(byte[] data, String algorithm) {
        byte bsign[]=digestToByte(data,algorithm);
        return bytesToHexString(bsign);
    }

    /**
     * Each byte becomes two characters, high nibble first: byte -1 gives "ff" and 10 gives "0a".
     * The 0xf mask keeps sign-extended negative bytes within indexes 0 to 15.
     */
    public static String bytesToHexString(byte[] bt) {
        char[] digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        char[] ch = new char[bt.length * 2];
        int k = 0;
        for (byte b: bt) {
            ch[k++] = digit[b >>>4 & 0xf];
            ch[k++] = digit[b & 0xf];
        }
        return new String(ch);
    }

    private static byte[] digestToByte(byte[] data, String algorithm) {
        byte[] bsign=null;
        try {
            MessageDigest md5=MessageDigest.getInstance(algorithm);
            bsign=md5.digest(data);
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name becomes an unchecked exception, so callers never handle a
            // checked one.
            throw new RuntimeException("noSuchAlgorithm", e);
        }
        return bsign;
    }
}
