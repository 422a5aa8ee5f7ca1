/*
 * Computes an MD5 digest of a string's UTF-8 bytes and renders it as lowercase hex. md5ToHex
 * encodes, digestToByte hashes, and bytesToHexString formats.
 */
package com.raldavik.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    private static final String TAG = "DigestUtils";
    private static final String MD5 = "MD5";

    public static String md5ToHex(String value){
        try {
            // A null value throws NullPointerException; null is returned only if UTF-8 is
            // unsupported.
            return digest(value.getBytes("utf-8"), MD5);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "e", e);
        }
        return null;
    }

    private static String digest(byte[] data, String algorithm) {
        return bytesToHexString(digestToByte(data, algorithm));
    }

    public static String bytesToHexString(byte[] data) {
        final char[] digits = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // Two chars per byte, so a 16-byte MD5 gives 32 characters.
        char[] buf = new char[2 * data.length];
        int i = 0;
        for (byte b : data) {
            // Masking after the shift removes the sign bits, so byte 0xAB (-85) yields 'a' then
            // 'b'.
            buf[i++] = digits[(b >>> 4) & 0x0F];
            buf[i++] = digits[b & 0x0F];
        }
        return new String(buf);
    }

    private static byte[] digestToByte(byte[] data, String algorithm) {
        try {
            MessageDigest message = MessageDigest.getInstance(algorithm);
            return message.digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so callers need no catch.
            throw new RuntimeException("noSuchAlgorithm", e);
        }

    }
}
