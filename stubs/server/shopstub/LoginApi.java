package shopstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Member endpoints (member/ka/*.do): SMS/voice codes, login by code or password, password reset, user info, login
 * status, logout, and the WeChat/Weibo/Taobao logins with their mobile binding. Users are seed login.json "users"
 * plus those a code login registers. A login opens a session: its token is the cookie and the salt (entry.sk).
 */
public final class LoginApi {
    static final int MOBILE_ERROR = 10103;
    static final int MOBILE_CODE_ERROR = 10205;
    static final int CODE_PASSWORD_ERROR = 10209;
    static final int USER_NO_PASSWORD = 10211;
    static final int NOT_LOGIN = 10212;
    static final int USER_OR_PASSWORD_ERROR = 10213;
    static final int USER_NOT_EXIST = 10217;
    static final int NEED_BINDING_MOBILE = 10223;
    static final int PASSWORD_LENGTH_ERROR = 10247;
    private static final String MEMBER = "/member/ka/";
    private static final Random RANDOM = new SecureRandom();

    private LoginApi() {
    }

    static void register(ShopServer s) {
        Store store = s.store();
        s.route(MEMBER + "sendAuthCodeV1.do", req -> {
            String mobile = req.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return Reply.fail(MOBILE_ERROR, "手机号码有误");
            }
            codes(store).put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            return null;
        });
        s.route(MEMBER + "login.do", req -> {
            String mobile = req.param("mobile");
            if (!isEmpty(req.param("code"))) {
                return loginByCode(store, req, null);
            }
            String password = req.param("password");
            if (isEmpty(password)) {
                return Reply.fail(CODE_PASSWORD_ERROR, "请输入密码或验证码");
            }
            JSONObject user = user(store, "mobile", mobile);
            if (user == null) {
                return Reply.fail(USER_NOT_EXIST, "该用户没有注册过，请先去注册");
            }
            if (user.getString("password") == null) {
                return Reply.fail(USER_NO_PASSWORD, "您的账号未设置密码，请用验证码登陆并设置密码");
            }
            if (!password.equals(user.getString("password"))) {
                return Reply.fail(USER_OR_PASSWORD_ERROR, "用户名或密码错误，请重新输入");
            }
            return login(store, user, false);
        });
        s.route(MEMBER + "resetBuyerPWD.do", req -> {
            String pwd = req.param("pwd");
            if (pwd == null || pwd.length() < 6 || pwd.length() > 16) {
                return Reply.fail(PASSWORD_LENGTH_ERROR, "密码必须大于6位，小于16位");
            }
            JSONObject user = user(store, "mobile", req.param("mobile"));
            if (user == null) {
                return Reply.fail(USER_NOT_EXIST, "该用户没有注册过，请先去注册");
            }
            if (!takeCode(store, req)) {
                return Reply.fail(MOBILE_CODE_ERROR, "手机号码或验证码有误");
            }
            user.put("password", pwd);
            return login(store, user, false);
        });
        s.route(MEMBER + "getEncUserInfo.do", req -> {
            JSONObject user = user(store, "userId", req.user());
            if (user == null) {
                return Reply.fail(NOT_LOGIN, "您还没有登陆");
            }
            String userInfo = userInfo(user).toJSONString();
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] key = store.seed("login").getString("userInfoKey").getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            JSONObject entry = new JSONObject(true);
            entry.put("userInfo", userInfo);
            entry.put("encryptedUserInfo", Base64.getEncoder().encodeToString(cipher.doFinal(userInfo.getBytes(StandardCharsets.UTF_8))));
            entry.put("iv", Base64.getEncoder().encodeToString(iv));
            return entry;
        });
        s.route(MEMBER + "getLoginStatus.do", req -> req.user() == null ? Reply.fail(NOT_LOGIN, "您还没有登陆") : null);
        s.route(MEMBER + "logout.do", req -> {
            store.endSession(req.cookie(Store.SESSION_COOKIE));
            return null;
        });
        // The WeChat, Weibo and Taobao identities can't be checked here (no such services): each is taken as given.
        s.route(MEMBER + "wxAppPassport.do", req -> loginByThirdParty(store, req, "wx:" + req.param("wxCode")));
        s.route(MEMBER + "wbAppLogin.do", req -> loginByThirdParty(store, req, "wb:" + req.param("wbUId")));
        s.route(MEMBER + "tbAppLoginV1.do", req -> loginByThirdParty(store, req, "tb:" + req.param("openId")));
    }

    /** Test-only: the last code sent to a mobile (and not used yet), or null. */
    public static String lastCode(ShopServer server, String mobile) {
        return codes(server.store()).get(mobile);
    }

    /** A third-party identity logs in once bound to a mobile; it is bound by a call that carries mobile and code. */
    private static Reply loginByThirdParty(Store store, Req req, String identity) {
        Map<String, Object> bindings = map(store, "bindings");
        if (!isEmpty(req.param("mobile"))) {
            return loginByCode(store, req, identity);
        }
        JSONObject user = user(store, "userId", (String) bindings.get(identity));
        if (user == null) {
            JSONObject whole = new JSONObject(true);
            whole.put("status", false);
            whole.put("message", "未绑定手机号");
            whole.put("responseCode", NEED_BINDING_MOBILE);
            whole.put("entry", "请绑定手机号, 绑定后可用手机号登录");
            return Reply.json(whole);
        }
        return login(store, user, false);
    }

    /** Logs in the mobile's user with the code sent to it, registering a new user; binds the identity if given. */
    private static Reply loginByCode(Store store, Req req, String identity) {
        if (!takeCode(store, req)) {
            return Reply.fail(MOBILE_CODE_ERROR, "手机号码或验证码有误");
        }
        JSONArray users = store.seed("login").getJSONArray("users");
        JSONObject user;
        boolean isNew;
        synchronized (users) {
            user = user(store, "mobile", req.param("mobile"));
            isNew = user == null;
            if (isNew) {
                user = new JSONObject(true);
                user.put("userId", String.valueOf(10001 + users.size()));
                user.put("mobile", req.param("mobile"));
                user.put("userNick", "用户" + req.param("mobile").substring(7));
                user.put("avatar", "");
                users.add(user);
            }
        }
        if (identity != null) {
            map(store, "bindings").put(identity, user.getString("userId"));
        }
        return login(store, user, isNew);
    }

    private static Reply login(Store store, JSONObject user, boolean isNew) {
        String token = store.newSession(user.getString("userId"));
        JSONObject entry = new JSONObject(true);
        entry.put("sk", token);
        entry.put("userInfo", userInfo(user).toJSONString());
        entry.put("isNewUser", isNew);
        return Reply.ok(entry).header("Set-Cookie", Store.sessionCookie(token));
    }

    private static JSONObject userInfo(JSONObject user) {
        JSONObject info = new JSONObject(true);
        for (String key : new String[]{"userId", "mobile", "userNick", "avatar"}) {
            info.put(key, user.getString(key));
        }
        info.put("hasPwd", user.getString("password") != null);
        return info;
    }

    /** Uses up the code sent to the request's mobile when the request carries it. */
    private static boolean takeCode(Store store, Req req) {
        String mobile = req.param("mobile");
        String code = req.param("code");
        return mobile != null && code != null && codes(store).remove(mobile, code);
    }

    private static JSONObject user(Store store, String key, String value) {
        JSONArray users = store.seed("login").getJSONArray("users");
        synchronized (users) {
            for (int i = 0; value != null && i < users.size(); i++) {
                if (value.equals(users.getJSONObject(i).getString(key))) {
                    return users.getJSONObject(i);
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Store store, String name) {
        return (Map<String, Object>) store.state("login").computeIfAbsent(name, key -> new java.util.concurrent.ConcurrentHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> codes(Store store) {
        return (Map<String, String>) (Map<String, ?>) map(store, "codes");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
