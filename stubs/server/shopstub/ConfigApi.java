package shopstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;

/**
 * The remote config that configv2 loads (provider.ModuleUrl: market_v2-android-config.json, its md5 file and
 * getServTime). The config is the seed file config.json; its md5 is computed from the text served and also names
 * the H5 package (H5PackageApi).
 */
public final class ConfigApi {
    static void register(ShopServer s) {
        Store store = s.store();
        s.route("/appconfig/*", req -> {
            String text = configText(store);
            if (req.path().endsWith("-config-md5.json")) {
                return Reply.raw("text/plain; charset=utf-8", Signature.md5(text).getBytes(StandardCharsets.UTF_8));
            }
            if (req.path().endsWith("-config.json")) {
                return Reply.raw("application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
            return Reply.fail(404, "no such config: " + req.path()).status(404);
        });
        // Server time in seconds, as plain text.
        s.route("/getServTime", req -> Reply.raw("text/plain", String.valueOf(System.currentTimeMillis() / 1000).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The config as served, its cacheConfig.normal listing the pages of the H5 package (H5PackageApi) as they are now;
     * a test may change store.seed("config") to publish a new one.
     */
    public static String configText(Store store) throws Exception {
        JSONObject config = store.seed("config");
        synchronized (config) {
            config.getJSONObject("cacheConfig").put("normal", H5PackageApi.pages(store));
            return JSON.toJSONString(config, SerializerFeature.SortField, SerializerFeature.MapSortField);
        }
    }
}
