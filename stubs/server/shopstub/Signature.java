/*
 * Lets every request without an sn header through, and sends those carrying ApiSDKVersion to
 * sdgValid. For the rest, ak must equal Safe's public key, and sn must match getParamSN of the raw
 * query, or of the decoded query after each "+" has been replaced with %2B.
 */
package shopstub;

import android.content.Context;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Checks the ak and sn headers the app's HeadsGetter sends, as the shop's backend does, with the app's own keys and
 * signer (com.raldavik.security.Safe, reached by reflection as the server is built before the app's packages), and
 * those of the SDG API gateway (com.raldavik.sdgapi) by its own scheme with the SDK's keys.
 */
final class Signature {
    /** responseCode of a request whose signature is wrong. */
    static final int BAD_SIGN = 10001;

    private Signature() {
    }

    /**
     * A request without an sn header (images, web pages, own-signed calls) is not checked; one with the SDG API headers
     * is checked by the SDG scheme.
     */
    static boolean valid(Req req) throws Exception {
        String sn = req.header("sn");
        if (sn == null) {
            return true;
        }
        if (req.header("ApiSDKVersion") != null) {
            return sdgValid(req, sn);
        }
        Object safe = Class.forName("com.raldavik.security.Safe").getMethod("getInstance").invoke(null);
        Object ak = safe.getClass().getMethod("getPublicKey", Context.class).invoke(safe, (Object) null);
        if (ak == null || !ak.equals(req.header("ak"))) {
            return false;
        }
        Method paramSn = safe.getClass().getMethod("getParamSN", Context.class, String.class);
        String query = req.rawQuery();
        // The app signs the query as it wrote it; the HTTP client may have percent-encoded what it left plain.
        return sn.equals(paramSn.invoke(safe, null, query))
                || query != null && sn.equals(paramSn.invoke(safe, null, Req.decode(query.replace("+", "%2B"))));
    }

    /**
     * As com.raldavik.sdgapi.api.SDGApiRequest signs: the sorted pairs ak, webtimestamp and those of the query (each
     * value encoded once more), joined by "&", then the SDK secret, md5.
     */
    private static boolean sdgValid(Req req, String sn) throws Exception {
        Class<?> util = Class.forName("com.raldavik.sdgapi.util.SDGApiUtil");
        String key = (String) util.getField("APISDKKEY").get(null);
        if (!key.equals(req.header("ak"))) {
            return false;
        }
        List<String> pairs = new ArrayList<>();
        pairs.add("ak=" + URLEncoder.encode(key, "UTF-8"));
        pairs.add("webtimestamp=" + req.header("webtimestamp"));
        for (String pair : req.rawQuery() == null ? new String[0] : req.rawQuery().split("&")) {
            if (pair.length() > 1) {
                String[] parts = pair.split("=");
                pairs.add(parts[0] + "=" + (parts.length == 1 ? "" : URLEncoder.encode(parts[1], "UTF-8")));
            }
        }
        Collections.sort(pairs);
        return sn.equals(md5(String.join("&", pairs) + util.getField("APISDKSECERT").get(null)));
    }

    static String md5(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
