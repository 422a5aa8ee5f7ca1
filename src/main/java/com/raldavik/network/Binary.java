package com.raldavik.network;

/**
 * Upload body content: the raw bytes plus the MIME type sent with them.
 */
public interface Binary {

    /**
     * get binary
     * @return byte array
     */
    byte[] getBinary();

    /**
     * get file mime type
     * @return mime type
     */
    String getMimeType();
}
