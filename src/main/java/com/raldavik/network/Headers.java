/*
 * Multi-value header map whose names compare case-insensitively through its TreeMap. Cookies from
 * a CookieManager can be added for a uri, and the map can be turned into one string per name for
 * requests or copied as lists for responses.
 */
package com.raldavik.network;

import com.raldavik.network.tools.BasicMultiValueMap;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Http headers: each name holds a list of values, names compare case-insensitively.
 */
public class Headers extends BasicMultiValueMap<String, String> {

    public Headers() {
        // With CASE_INSENSITIVE_ORDER, "Content-Encoding" and "content-encoding" hit the same
        // entry, so getContentEncoding finds the header whatever case it arrived in.
        super(new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER));
    }

    public String getContentEncoding() {
        return getValue("Content-Encoding");
    }

    /**
     * Adds the Cookie header that the cookie manager holds for this uri.
     */
    public void addCookie(URI uri, CookieManager cookieManager) {
        try {
            // The empty header map means only the cookies stored for uri decide the result. Each
            // returned name and value is appended, and an IOException is printed and skips the
            // rest.
            Map<String, List<String>> cookies = cookieManager.get(uri, Collections.<String, List<String>>emptyMap());
            for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
                for (String value : entry.getValue()) {
                    add(entry.getKey(), value);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One string per name, several values joined with "; ".
     */
    public Map<String, String> toRequestHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : entrySet()) {
            StringBuilder value = new StringBuilder();
            for (String one : entry.getValue()) {
                // For example, the values a=1 and b=2 become "a=1; b=2", and a single value is
                // kept as is.
                if (value.length() > 0) value.append("; ");
                value.append(one);
            }
            headers.put(entry.getKey(), value.toString());
        }
        return headers;
    }

    public Map<String, List<String>> toResponseHeaders() {
        // Names added to or removed from the copy don't affect this map, and the copy keeps the
        // sorted key order.
        return new LinkedHashMap<>(getSource());
    }

    @Override
    public Map<String, List<String>> getSource() {
        return super.getSource();
    }
}
