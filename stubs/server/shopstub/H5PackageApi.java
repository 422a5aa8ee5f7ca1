package shopstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raldavik.runtime.cache.CacheEntry;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;

/**
 * The H5 offline package that preload.PreloadModule fetches (provider.ModuleUrl: market-h5-package/v2/<md5>.zip and
 * market-h5-package-patch/v2/<new>-<old>.patch): a zip of the pages of seed web.json, one entry
 * web_cache/<md5 of the page's URL>.0 a page, the app's web-cache header (written by its own CacheEntry.CacheHeader)
 * followed by the page. A package is named by the md5 of the config (ConfigApi), which lists each page with its md5,
 * so a changed page makes a new package. Every package built is kept, so a newer one is also served as a bsdiff patch
 * from an older one.
 */
public final class H5PackageApi {
    private H5PackageApi() {
    }

    static void register(ShopServer s) throws Exception {
        Store store = s.store();
        Map<String, Object> built = store.state("h5package");
        current(store);
        s.route("/appresource/*", req -> {
            current(store);
            String name = req.path().substring(req.path().lastIndexOf('/') + 1);
            String[] md5s = name.replaceFirst("\\.(zip|patch)$", "").split("-");
            if (req.path().contains("/market-h5-package/v2/") && name.endsWith(".zip") && built.containsKey(md5s[0])) {
                return Reply.raw("application/zip", (byte[]) built.get(md5s[0]));
            }
            if (req.path().contains("/market-h5-package-patch/v2/") && name.endsWith(".patch") && md5s.length == 2
                    && built.containsKey(md5s[0]) && built.containsKey(md5s[1])) {
                ByteArrayOutputStream patch = new ByteArrayOutputStream();
                Diff.diff((byte[]) built.get(md5s[1]), (byte[]) built.get(md5s[0]), patch);
                return Reply.raw("application/octet-stream", patch.toByteArray());
            }
            return Reply.fail(404, "no such package: " + req.path()).status(404);
        });
    }

    /** The config's cacheConfig.normal: each page's URL (seed web.json "origin" and its path) and the md5 of its text. */
    static JSONArray pages(Store store) throws Exception {
        JSONObject web = store.seed("web");
        JSONArray pages = new JSONArray();
        for (Map.Entry<String, Object> page : web.getJSONObject("pages").entrySet()) {
            JSONObject entry = new JSONObject(true);
            entry.put("mainUrl", web.getString("origin") + page.getKey());
            entry.put("verify", Signature.md5((String) page.getValue()));
            pages.add(entry);
        }
        return pages;
    }

    /** Builds the package of the config served now, unless it is built. */
    private static void current(Store store) throws Exception {
        String md5 = Signature.md5(ConfigApi.configText(store));
        Map<String, Object> built = store.state("h5package");
        if (!built.containsKey(md5)) {
            built.put(md5, zip(store));
        }
    }

    private static byte[] zip(Store store) throws Exception {
        JSONObject web = store.seed("web");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, Object> page : web.getJSONObject("pages").entrySet()) {
                String key = Signature.md5(web.getString("origin") + page.getKey());
                ZipEntry entry = new ZipEntry("web_cache/" + key + ".0");
                entry.setTime(0);
                zip.putNextEntry(entry);
                CacheEntry cached = new CacheEntry();
                cached.data = ((String) page.getValue()).getBytes(StandardCharsets.UTF_8);
                cached.responseHeaders.put("Content-Type", "text/html; charset=utf-8");
                new CacheEntry.CacheHeader(key, cached).writeHeader(zip);
                zip.write(cached.data);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
