package shopstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** In-memory state of the stub shop backend, seeded from the plain data files stubs/server/seed/<area>.json. */
public final class Store {
    /** The cookie that carries a login session. */
    public static final String SESSION_COOKIE = "sid";

    private final Map<String, JSONObject> seeds = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> states = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** The seed data of an area (empty when it has no file), loaded once and then kept, changes included. */
    public JSONObject seed(String area) {
        return seeds.computeIfAbsent(area, name -> {
            File file = new File(seedDir(), name + ".json");
            if (!file.isFile()) {
                return new JSONObject(true);
            }
            try {
                return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("unreadable seed " + file, e);
            }
        });
    }

    /** Mutable per-area state. */
    public Map<String, Object> state(String area) {
        return states.computeIfAbsent(area, name -> new ConcurrentHashMap<>());
    }

    /** Opens a session for the user and returns its token, sent as cookie {@link #SESSION_COOKIE} (and usable as the salt). */
    public String newSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    /** The Set-Cookie value that hands the session to the app, valid on every host of the shop's domain. */
    public static String sessionCookie(String token) {
        return SESSION_COOKIE + "=" + token + "; Domain=shop.example; Path=/";
    }

    /** The user of a session token, or null. */
    public String userOf(String token) {
        return token == null ? null : sessions.get(token);
    }

    public void endSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    static File seedDir() {
        String dir = System.getProperty("shopstub.seed");
        return new File(dir != null ? dir : "stubs/server/seed");
    }
}
