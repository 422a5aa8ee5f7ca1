/*
 * Finds the character set named in an HTTP header map, falling back first to the Content-Encoding
 * value and then to a default the caller supplies.
 */
package com.raldavik.webInterception;

import java.util.Map;

/**
 * Utility class for lightweight HTTP parsing.
 */
public class HttpHeaderParser {

    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            // Starts at index 1 because params[0] is the media type; "text/html; charset=gbk"
            // yields "gbk". The parameter name must be exactly lowercase "charset", and a quoted
            // value keeps its quotes.
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2) {
                    if (pair[0].equals("charset")) {
                        return pair[1];
                    }
                }
            }
        }
        String contentEncoding = headers.get("Content-Encoding");
        // With no usable charset parameter, any non-empty Content-Encoding value is returned as it
        // is, in place of a charset.
        if (contentEncoding != null && !contentEncoding.equals("")) {
            return contentEncoding;
        } else {
            return defaultCharset;
        }
    }

    /**
     * Returns the charset specified in the Content-Type of this header,
     * or UTF-8 if none can be found.
     */
    public static String parseCharset(Map<String, String> headers) {
        return parseCharset(headers, "UTF-8");
    }

}
