package shopstub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Endpoints of the in-app browser: the H5 pages of seed web.json "pages" (keyed by path), and "/h5/echo", which a
 * page reaches through the bridge's request/get? and request/post? and which answers with the method and
 * parameters it got.
 */
public final class WebApi {
    private WebApi() {
    }

    static void register(ShopServer s) {
        JSONObject pages = s.store().seed("web").getJSONObject("pages");
        for (String path : pages.keySet()) {
            s.route(path, req -> Reply.raw("text/html; charset=utf-8", pages.getString(path).getBytes(StandardCharsets.UTF_8)));
        }
        s.route("/h5/echo", req -> {
            JSONObject entry = new JSONObject(true);
            entry.put("method", req.method());
            entry.put("params", req.params());
            return entry;
        });
    }
}
