/*
 * String helpers for URLs: path and suffix extraction, MIME lookup, query parsing into a map,
 * percent encoding and decoding, regex checks and parameter appending. getMimeType builds on
 * getFileExtension, isMatchQuery and getQueryValue on getQuery, and addParams on isUrl. The regex
 * checks use String.matches, so the whole string must match.
 */
package com.raldavik.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class UrlUtils {

    public static final String MOBILE_NUMBER_MATCHER = "^(((13[0-9])|(15[0-3,5-9])|(18[0,5-6,7-9]))([0-9]{8}))$";

    public static final String POSTCODE_MATCHER = "([0-9]){6}+";

    /**
     * Optional scheme, optional dotted subdomain prefix, one of three listed names under ".com",
     * optional port, and an optional tail that starts with "/", "?" or "#".
     */
    public final static String URL_INNER_MATCHER = "((http://)|(https://)){0,1}([\\w-\\.]+\\.){0,1}(52shangou|51xianqu|shandiangou)\\.com(:\\d+){0,1}([/?#].*){0,1}";

    /**
     * Needs a host of word characters, dashes or dots followed by one of the listed endings;
     * anything may follow.
     */
    public final static String URL_MATCHER = "((http://)|(https://)){0,1}[\\w-\\.]+\\.(com|net|cn|gov\\.cn|org|name|com\\.cn|net\\.cn|org\\.cn|info|biz|cc|tv|hk|mobi|example)/{0,1}.*";

    private UrlUtils() {
    }

    public static String getPath(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        int end = url.indexOf("?");
        // A "?" at index 0 fails the "> 0" test, so "?a=1" comes back unchanged.
        if (end > 0) {
            return url.substring(0, end);
        }
        return url;
    }

    public static String getSuffix(String url) {
        if (TextUtils.isEmpty(url))
            return "";

        String ext = "unknown";
        try {
            ext = MimeTypeMap.getFileExtensionFromUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When MimeTypeMap finds nothing, the last dot before any "?" is used. For "h/a.PNG?x=1",
        // the tail "png?x=1" is lowercased and cut at "?" to give "png"; "b.tar.gz#top" is cut at
        // "#" to give "gz".
        if (ext == null || ext.equals("") || ext.equals("unknown")) {
            int end = url.indexOf("?");
            // The dot index found in the prefix is also valid in the full string, because the
            // prefix starts at 0.
            int start = end != -1 ? url.substring(0, end).lastIndexOf(".") : url.lastIndexOf(".");
            ext = "unknown";
            // No dot, or a dot as the last character, leaves "unknown".
            if (start != -1 && start < url.length() - 1) {
                ext = url.substring(start + 1).toLowerCase();

                end = ext.indexOf("?");
                if (end != -1) {
                    ext = ext.substring(0, end);
                }

                end = ext.indexOf("#");
                if (end != -1) {
                    ext = ext.substring(0, end);
                }
            }
        }

        return ext;
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = null;
        try {
            extension = getFileExtension(url);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback table for extensions the system map does not know; an extension not listed here
        // yields null.
        if (type == null && extension != null) {
            if (extension.equalsIgnoreCase("php") || extension.equalsIgnoreCase("htm") || extension.equalsIgnoreCase("html")
                    || extension.equalsIgnoreCase("hts")) {
                type = "text/html";
            } else if (extension.equalsIgnoreCase("js")) {
                type = "application/x-javascript";
            } else if (extension.equalsIgnoreCase("css")) {
                type = "text/css";
            } else if (extension.equalsIgnoreCase("java") || extension.equalsIgnoreCase("xml") || extension.equalsIgnoreCase("txt")) {
                type = "text/plain";
            } else if (extension.equalsIgnoreCase("jpe") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg")
                    || extension.equalsIgnoreCase("jpz")) {
                type = "image/jpeg";
            } else if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("pnz")) {
                type = "image/png";
            } else if (extension.equalsIgnoreCase("webp")) {
                type = "image/webp";
            } else if (extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("ifm")) {
                type = "image/gif";
            } else if (extension.equalsIgnoreCase("css")) {
                type = "text/css";
            }
        }

        return type;
    }

    private static String getFileExtension(String url) {
        if (url == null)
            return null;

        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(ext)) {
            if (url.contains("@")) {
                int end = url.lastIndexOf('?');
                if (end > 0) {
                    url = url.substring(0, end);
                }
                if (url.endsWith(".webp")) {
                    ext = "webp";
                } else if (url.endsWith(".png")) {
                    ext = "png";
                } else if (url.endsWith(".jpg")) {
                    ext = "jpg";
                }
            }
        }

        return ext;
    }

    public static HashMap<String, String> getQuery(String url) {
        HashMap<String, String> query = new HashMap<String, String>();
        if (url == null)
            return query;
        // Parses the text after the last "?". Only pairs with exactly one "=" are kept, values
        // stay encoded, a later duplicate key overwrites an earlier one, and a fragment stays in
        // the last value: "?a=1&b&c=2#f" gives a=1 and c=2#f.
        int index = url.lastIndexOf("?");
        if (index != -1) {
            String[] pairs = url.substring(index + 1, url.length()).split("&");
            if (pairs != null && pairs.length > 0) {
                String[] params;
                for (int i = 0; i < pairs.length; i++) {
                    params = pairs[i].split("=");
                    if (params != null && params.length == 2) {
                        query.put(params[0], params[1]);
                    }
                }
            }
        }

        return query;
    }

    public static boolean isMatchQuery(String url, String matchQuery) {
        HashMap<String, String> params = getQuery(url);
        // A key counts only if its pair had exactly one "=", so "?flag" leaves "flag" absent.
        if (params.containsKey(matchQuery)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getQueryValue(String url, String matchQuery) {
        HashMap<String, String> params = getQuery(url);
        return params.get(matchQuery);
    }

    public static String getHost(String url) {
        String host = url;
        try {
            URL u = new URL(url);
            host = u.getHost();
        } catch (MalformedURLException e) {

        }

        return host;
    }

    public static String decodeUrl(String encodedUrl) {
        try {
            // A "%" not followed by two hex digits becomes "%25", so "100%" decodes to "100%"
            // instead of being rejected by URLDecoder; "+" still decodes to a space.
            encodedUrl = encodedUrl.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            return URLDecoder.decode(encodedUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String encodeUrl(String decodingUrl) {
        try {
            // Form encoding: spaces become "+", and "/", ":" and "?" are percent-encoded as well.
            return URLEncoder.encode(decodingUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String getEncodedCh(String orgUrl) {
        if (!TextUtils.isEmpty(orgUrl)) {
            for (int i = 0; i < orgUrl.length(); i++) {
                char c = orgUrl.charAt(i);
                // A char never exceeds 65535, so every char from 19968 upward is replaced with its
                // UTF-8 percent escape.
                if ((int) c >= 19968 && (int) c <= 171941) {
                    String encodedCh = null;
                    try {
                        encodedCh = URLEncoder.encode(String.valueOf(c), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String beReplacedCh = String.valueOf(c);
                    // Earlier copies of this char are already escaped, so indexOf finds the one at
                    // i. The loop then steps through the inserted ASCII escape, which lies below
                    // the range, and re-reads the grown length on each pass.
                    orgUrl = orgUrl.substring(0, orgUrl.indexOf(beReplacedCh)) +
                            encodedCh + orgUrl.substring(orgUrl.indexOf(beReplacedCh) + beReplacedCh.length(), orgUrl.length());
                }
            }
        }
        return orgUrl;
    }

    public static boolean isUrl(String url) {
        if (url == null)
            return false;
        return url.matches(URL_MATCHER);
    }

    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        } else {
            return "http://" + url;
        }
    }

    public static boolean isInnerUrl(String url) {
        if (url == null)
            return false;
        return url.matches(URL_INNER_MATCHER);
    }

    public static boolean isCommonUrl(String url) {
        if(!TextUtils.isEmpty(url)){
            return url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://");
        }
        return false;
    }

    public static String addParams(String baseUrl, String key, String value) {
        // Example with key k and value v: "a.com/p" gives "a.com/p?k=v", "a.com/p?" gives
        // "a.com/p?k=v", and "a.com/p?x=1" gives "a.com/p?x=1&k=v". Key and value are not encoded,
        // and a string that isUrl rejects is returned unchanged.
        if (isUrl(baseUrl)) {
            String param = key + "=" + value;
            if (baseUrl.contains("?")) {
                if (baseUrl.indexOf("?") == baseUrl.length() - 1) {
                    baseUrl = baseUrl + param;
                } else {
                    baseUrl = baseUrl + "&" + param;
                }
            } else {
                baseUrl = baseUrl + "?" + param;
            }
        }

        return baseUrl;
    }
}
