/*
 * Serves the wallet endpoints from per-user account objects held in the store's pay state. Each
 * action runs under that account's lock, after the login check and, for signed calls, the
 * signature check.
 */
package shopstub;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Endpoints of the wallet ("gopay"): pay password and its verification code, password-free pay, the store card, pay
 * confirmations and the identity SDK's key. Each logged-in user has an account (seed pay.json "account") holding the
 * pay password; only users that "authedUsers" names have passed the real-name check. Signed calls carry ak and sn as
 * Safe.getPaySignature makes them from the other fields with the login salt (the session token) as key. A pay
 * confirmation that passes every check answers unpaid: the wallet is not rebuilt.
 */
public final class PayApi {
    static final int NO_FREE_PAY = 500;
    static final int NO_PAY_PWD = 501;
    static final int WRONG_PAY_PWD = 502;
    static final int UNPAID = 504;
    static final int CODE_ERROR = 10105;
    static final int NOT_LOGIN = 10212;
    private static final String SECURITY = "/gopay/app/account/security/";
    private static final Random RANDOM = new Random();

    private PayApi() {
    }

    /** What an endpoint does with the caller's account: an entry, a Reply, or null for an empty success. */
    private interface AccountAction {
        Object run(JSONObject account) throws Exception;
    }

    static void register(ShopServer s) {
        Store store = s.store();
        s.route(SECURITY + "sendSmsCode", req -> withAccount(store, req, false, PayApi::sendCode));
        s.route(SECURITY + "sendVoiceCode", req -> withAccount(store, req, false, PayApi::sendCode));
        s.route(SECURITY + "setPayPwd", req -> withAccount(store, req, true, account -> {
            String code = account.getString("code");
            if (code == null || !code.equals(req.param("checkCode"))) {
                return Reply.fail(CODE_ERROR, "验证码错误");
            }
            if (req.param("pwd") == null || !req.param("pwd").matches("\\d{6}")) {
                return Reply.fail(WRONG_PAY_PWD, "支付密码须为6位数字");
            }
            account.remove("code");
            account.put("pwd", req.param("pwd"));
            return null;
        }));
        s.route("/gopay/app/pay/pwdValid", req -> withAccount(store, req, true, account -> checkPwd(account, req.param("pwd"))));
        s.route(SECURITY + "openNoNeedPwdForPay", req -> withAccount(store, req, true, account -> {
            Reply refused = checkPwd(account, req.param("pwd"));
            if (refused == null) {
                account.put("freePayPwd", true);
            }
            return refused;
        }));
        s.route(SECURITY + "closeNoNeedPwdForPay", req -> withAccount(store, req, false, account -> {
            account.put("freePayPwd", false);
            return null;
        }));
        s.route("/gopay/app/pay/confirm", req -> withAccount(store, req, true, account -> {
            String pwd = req.param("pwd");
            Reply refused;
            if (pwd != null) {
                refused = checkPwd(account, pwd);
            } else if (account.getString("pwd") == null) {
                refused = Reply.fail(NO_PAY_PWD, "请先设置支付密码");
            } else {
                refused = account.getBooleanValue("freePayPwd") ? null : Reply.fail(NO_FREE_PAY, "未开通免密支付");
            }
            return refused != null ? refused : Reply.fail(UNPAID, "订单未支付");
        }));
        s.route(SECURITY + "queryStoreCard", req -> withAccount(store, req, false, account -> {
            JSONObject card = new JSONObject(true);
            for (String key : new String[]{"allBalance", "availableBalance", "open", "status"}) {
                card.put(key, account.get(key));
            }
            return card;
        }));
        s.route(SECURITY + "queryAccountStatus", req -> withAccount(store, req, false, account -> {
            JSONObject status = new JSONObject(true);
            status.put("freePayPwd", account.getBooleanValue("freePayPwd"));
            status.put("hasPayPwd", account.getString("pwd") != null);
            status.put("authed", account.getBooleanValue("authed"));
            return status;
        }));
        s.route("/gopay/shuli/generateKey", req -> withAccount(store, req, false, account -> {
            JSONObject identify = store.seed("pay").getJSONObject("identify");
            JSONObject key = new JSONObject(true);
            key.put("signCert", identify.getString("signCert"));
            key.put("signData", Signature.md5(new TreeMap<>(req.params()) + identify.getString("signKey")));
            return key;
        }));
    }

    /** The last verification code sent to the user, or null (test read). */
    public static String lastCode(ShopServer s, String user) {
        return account(s.store(), user).getString("code");
    }

    /** Whether the user's password-free pay is on (test read). */
    public static boolean freePay(ShopServer s, String user) {
        return account(s.store(), user).getBooleanValue("freePayPwd");
    }

    private static Object withAccount(Store store, Req req, boolean signed, AccountAction action) throws Exception {
        String salt = req.cookie(Store.SESSION_COOKIE);
        String user = store.userOf(salt);
        if (user == null) {
            return Reply.fail(NOT_LOGIN, "用户未登录");
        }
        if (signed && !paySigned(req, salt)) {
            return Reply.fail(Signature.BAD_SIGN, "签名错误");
        }
        JSONObject account = account(store, user);
        synchronized (account) {
            Object result = action.run(account);
            return result instanceof Reply ? result : Reply.ok(result);
        }
    }

    /** A new account starts from the seed's, real-name checked only when the seed names its user in "authedUsers". */
    private static JSONObject account(Store store, String user) {
        return (JSONObject) store.state("pay").computeIfAbsent(user, id -> {
            JSONObject account = store.seed("pay").getJSONObject("account").clone();
            account.put("authed", store.seed("pay").getJSONArray("authedUsers").contains(id));
            return account;
        });
    }

    /**
     * Nothing is sent by SMS or voice here: both send endpoints only store a fresh six-digit code
     * in the account, where a test reads it through lastCode.
     */
    private static Object sendCode(JSONObject account) {
        account.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        return null;
    }

    /** null when the pay password is set and equals pwd, else the refusal. */
    private static Reply checkPwd(JSONObject account, String pwd) {
        if (account.getString("pwd") == null) {
            return Reply.fail(NO_PAY_PWD, "请先设置支付密码");
        }
        return account.getString("pwd").equals(pwd) ? null : Reply.fail(WRONG_PAY_PWD, "支付密码错误");
    }

    /** The sn that Safe.getPaySignature (the app's own signer, reached by reflection) gives the other fields and the salt. */
    private static boolean paySigned(Req req, String salt) throws Exception {
        Map<String, String> fields = new HashMap<>(req.params());
        fields.remove("ak");
        fields.remove("sn");
        Object safe = Class.forName("com.raldavik.security.Safe").getMethod("getInstance").invoke(null);
        Map<?, ?> signed = (Map<?, ?>) safe.getClass().getMethod("getPaySignature", Map.class, String.class)
                .invoke(safe, fields, salt);
        return signed.get("sn") != null && signed.get("sn").equals(req.param("sn"));
    }
}
