package shopstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * Endpoints of update, feedback, statistics, push and spm: the update service offers the version of seed misc.json
 * "update" when it is newer than the caller's and serves its file; the upload host keeps photos under a key; the
 * stats host takes zipped event lists and answers "OK"; the push host records acks; the spm host lists seed "spm".
 */
public final class MiscApi {
    private static final String AREA = "misc";
    private static Store store;

    private MiscApi() {
    }

    static void register(ShopServer s) {
        store = s.store();
        JSONObject seed = store.seed(AREA);
        s.route("/version/app/update.jsonp", req -> {
            JSONObject offer = offer(seed.getJSONObject("update"), req.param("appversion"), req.host());
            JSONObject data = new JSONObject(true);
            data.put("appversion", offer.get("appVersion"));
            for (String key : new String[]{"title", "content", "file", "size"}) {
                data.put(key, offer.get(key));
            }
            data.put("need", offer.getIntValue("level") >= 1);
            data.put("force", offer.getIntValue("level") == 2);
            JSONObject whole = new JSONObject(true);
            whole.put("status", true);
            whole.put("code", 200);
            whole.put("data", data);
            return Reply.json(whole);
        });
        s.route("/content/upgrade.jsonp", req -> {
            JSONObject entry = new JSONObject(true);
            entry.put("androidUpdate", Collections.singletonMap("0", offer(seed.getJSONObject("update"), req.param("appVersion"), req.host())));
            entry.put("androidPatch", new JSONObject());
            return entry;
        });
        s.route("/download/*", req -> Reply.raw("application/vnd.android.package-archive", apk(req.path())));
        s.route("/sp/upload/stream", req -> {
            if (Boolean.TRUE.equals(state().get("uploadBroken"))) {
                return Reply.fail(500, "上传失败").status(500);
            }
            List<Object> uploads = list("uploads");
            String key = "feedback/" + (uploads.size() + 1) + ".jpg";
            uploads.add(key);
            JSONObject reply = new JSONObject();
            reply.put("key", key);
            return Reply.json(reply);
        });
        s.route("/sp/upload/new", req -> {
            JSONObject reply = new JSONObject();
            reply.put("desc", "http://files.example/sp/files/" + req.bodyBytes().length);
            return Reply.json(reply);
        });
        s.route("/member/submitUserComment.do", req -> {
            list("comments").add(req.json());
            return null;
        });
        s.route("/appstat/uploadStream", req -> {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(req.bodyBytes()))) {
                zip.getNextEntry();
                ByteArrayOutputStream json = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = zip.read(buffer)) != -1; ) {
                    json.write(buffer, 0, read);
                }
                list("events").addAll(JSON.parseArray(json.toString("UTF-8")));
            }
            return Reply.raw("text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        });
        s.route("/msgcenter/msgack", req -> {
            list("acks").add(req.param("msgid"));
            return Reply.raw("text/plain", "true".getBytes(StandardCharsets.UTF_8));
        });
        JSONObject spm = seed.getJSONObject("spm");
        s.route("/baohe/crm/spm/appList.json", req -> spm.getJSONArray("apps"));
        s.route("/baohe/crm/spm/pageList.json", req -> select(spm.getJSONArray("pages"), req, "appCode"));
        s.route("/baohe/crm/spm/moduleList.json", req -> select(spm.getJSONArray("modules"), req, "appCode", "pageCode"));
        s.route("/baohe/crm/spm/posList.json", req -> select(spm.getJSONArray("positions"), req, "appCode", "pageCode", "moduleCode"));
        s.route("/baohe/crm/spm/addOrUpdateSpmMap", req -> {
            list("spmMaps").add(new JSONObject(new java.util.HashMap<String, Object>(req.params())));
            return null;
        });
    }

    /** The seed version as NewUpdateInfo: level 1 (2 when forced) if newer than the caller's version, else 0. */
    private static JSONObject offer(JSONObject update, String callerVersion, String host) {
        String version = update.getString("version");
        JSONObject info = new JSONObject(true);
        info.put("appVersion", version);
        info.put("title", update.getString("title"));
        info.put("content", update.getString("content"));
        info.put("size", update.getString("size"));
        info.put("file", "http://" + host + "/download/sjlh-" + version + ".apk");
        boolean newer = compare(version, callerVersion) > 0;
        info.put("level", !newer ? 0 : update.getBooleanValue("force") ? 2 : 1);
        return info;
    }

    private static int compare(String a, String b) {
        String[] left = a.split("\\."), right = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i].replaceAll("\\D", "0")) : 0;
            int r = i < right.length ? Integer.parseInt(right[i].replaceAll("\\D", "0")) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    /** The file served for a version: its name repeated to 8 KB. */
    private static byte[] apk(String path) {
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        byte[] apk = new byte[8192];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = name[i % name.length];
        }
        return apk;
    }

    private static JSONArray select(JSONArray items, Req req, String... keys) {
        JSONArray selected = new JSONArray();
        for (Object item : items) {
            boolean match = true;
            for (String key : keys) {
                match &= String.valueOf(((JSONObject) item).get(key)).equals(req.param(key));
            }
            if (match) {
                selected.add(item);
            }
        }
        return selected;
    }

    private static Map<String, Object> state() {
        return store.state(AREA);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(String name) {
        return (List<Object>) state().computeIfAbsent(name, key -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Test-only: makes the photo upload answer HTTP 500 (or work again). */
    public static void breakUploads(boolean broken) {
        state().put("uploadBroken", broken);
    }

    /** Test-only: what a list of the area holds: uploads, comments, events, acks, spmMaps. */
    public static List<Object> received(String name) {
        return list(name);
    }
}
