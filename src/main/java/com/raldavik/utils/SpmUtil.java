package com.raldavik.utils;

import android.net.Uri;
import android.text.TextUtils;

public class SpmUtil {

    public static String parseSpmFromUrl(String url) {
        if(!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http") && !url.startsWith("https")) {
                url = "http://" + url;
            }

            Uri uri = Uri.parse(url);
            return uri.getQueryParameter("spm");
        }
        return null;
    }

    public static String attachSpm(String h5Url, String spm) {
        h5Url = filterSpm(h5Url);
        if (!TextUtils.isEmpty(h5Url)) {
            if (h5Url.contains("?")) {
                h5Url = h5Url + "&spm=" + spm;
            } else {
                h5Url = h5Url + "?spm=" + spm;
            }
        } else {
            // When no URL is left, the result is the bare spm value without any "spm=" key.
            h5Url = spm;
        }

        return h5Url;
    }

    /**
     * 过滤h5url中包含的所有的spm
     * @param h5Url
     * @return
     */
    private static String filterSpm(String h5Url) {
        if (TextUtils.isEmpty(h5Url)) {
            return null;
        }

        if (h5Url.contains("?")) {
            String args[] = h5Url.split("[?]");
            String url = args[0];
            // 以 "?" 结尾时没有参数部分
            String urlParams = args.length > 1 ? args[1] : "";

            // Example: "a.html?x=1&spm=2&y=3" gives "a.html?x=1&y=3"; any pair that contains
            // "spm=" anywhere is dropped, and only the text between the first and second "?" is
            // treated as the query.
            if (urlParams.contains("&")) {
                String paramsArray[] = urlParams.split("&");
                StringBuilder sb = new StringBuilder();
                sb.append(url);
                boolean isFirstAppend = true;
                for (String param : paramsArray) {
                    if (!param.contains("spm=")) {
                        if (isFirstAppend) {
                            sb.append("?").append(param);
                            isFirstAppend = false;
                        } else {
                            sb.append("&").append(param);
                        }
                    }
                }

                return sb.toString();
            } else {
                // A single pair is either kept or removed with the whole query: "a?spm=1" gives
                // "a", while "a?" stays "a?".
                if (urlParams.contains("spm=")) {
                    return url;
                } else {
                    return h5Url;
                }
            }
        } else {
            return h5Url;
        }
    }
}
