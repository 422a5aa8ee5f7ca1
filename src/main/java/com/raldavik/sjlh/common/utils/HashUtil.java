/*
 * Hashes a string's UTF-8 bytes with SHA-1 and writes the 20-byte digest as 40 lower-case hex
 * characters.
 */
package com.raldavik.sjlh.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests of strings.
 */
public class HashUtil {

    /** Lower-case hex SHA-1 of the UTF-8 bytes of text. */
    public static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte positive, so byte -1 prints as "ff" and
                // every byte takes exactly two characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
