/*
 * Computes MD5 digests of bytes, UTF-8 strings and files, turning each into text with
 * DigestUtils.bytesToHexString.
 */
package com.raldavik.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5 摘要，结果为32位小写十六进制 ·
 */
public class Md5Utils {

    public static String stringMD5(byte[] data) {
        return DigestUtils.bytesToHexString(newDigest().digest(data));
    }

    public static String stringMD5(String value) {
        try {
            return stringMD5(value.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this path is not expected to
            // run.
            throw new RuntimeException(e);
        }
    }

    /**
     * 文件的 md5，读取失败返回 null ·
     */
    public static String getFileMD5(File file) {
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Hashes the file in 8 KB chunks, so a large file is never held in memory whole. A
            // missing or unreadable file returns null.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return DigestUtils.bytesToHexString(digest.digest());
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private static MessageDigest newDigest() {
        // A fresh instance per call, because a MessageDigest keeps state between update and
        // digest.
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("noSuchAlgorithm", e);
        }
    }
}
