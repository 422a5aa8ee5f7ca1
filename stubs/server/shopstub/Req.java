/*
 * Reads one exchange fully into memory, lower-cases header names for lookup, and merges query,
 * form and JSON body fields into a single parameter map.
 */
package shopstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request the stub shop backend got: method, host, path, parameters, body, headers and cookies. */
public final class Req {
    private final String method;
    private final String host;
    private final String path;
    private final String rawQuery;
    private final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Store store;
    private JSONObject json;

    Req(HttpExchange exchange, Store store) throws IOException {
        this.store = store;
        method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        for (Map.Entry<String, java.util.List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey().toLowerCase(), String.join("; ", entry.getValue()));
        }
        // Through the proxy setting the request line holds the absolute URI; else the Host header names the host.
        String hostName = uri.getHost() != null ? uri.getHost() : header("Host");
        host = hostName == null ? "" : hostName.replaceFirst(":\\d+$", "");
        // Repeated slashes count as one, as the shop's web server merges them.
        path = uri.getPath() == null ? "/" : uri.getPath().replaceAll("/{2,}", "/");
        rawQuery = uri.getRawQuery();
        body = readAll(exchange.getRequestBody());
        // Query fields go in first, so a form or JSON body field of the same name replaces them.
        parseForm(rawQuery);
        String contentType = header("Content-Type");
        String text = body();
        if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
            parseForm(text);
        } else if (text.trim().startsWith("{")) {
            try {
                json = JSON.parseObject(text);
                for (String key : json.keySet()) {
                    Object value = json.get(key);
                    params.put(key, value == null ? null : value.toString());
                }
            } catch (RuntimeException notJson) {
                json = null;
            }
        }
    }

    public String method() {
        return method;
    }

    public String host() {
        return host;
    }

    public String path() {
        return path;
    }

    /** A query, form or JSON body field, or null. */
    public String param(String name) {
        return params.get(name);
    }

    public Map<String, String> params() {
        return params;
    }

    public String body() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as sent, e.g. an uploaded file. */
    public byte[] bodyBytes() {
        return body;
    }

    /** The body as JSON, or null when it is none. */
    public JSONObject json() {
        return json;
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    public String cookie(String name) {
        String cookies = header("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String pair : cookies.split(";\\s*|,\\s*")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).trim().equals(name)) {
                return pair.substring(equals + 1).trim();
            }
        }
        return null;
    }

    /** The logged-in user's id from the session cookie, or null. */
    public String user() {
        return store.userOf(cookie(Store.SESSION_COOKIE));
    }

    /** The query as sent (still encoded), or null. */
    String rawQuery() {
        return rawQuery;
    }

    @Override
    public String toString() {
        return method + " " + host + path + (rawQuery == null ? "" : "?" + rawQuery);
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(decode(key), decode(value));
        }
    }

    static String decode(String text) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException notEncoded) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
