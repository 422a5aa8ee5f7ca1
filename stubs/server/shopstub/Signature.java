package shopstub;

import android.content.Context;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks the ak and sn headers the app's HeadsGetter sends, as the shop's backend does, with the app's own keys and
 * signer (com.raldavik.security.Safe, reached by reflection as the server is built before the app's packages).
 */
final class Signature {
    /** responseCode of a request whose signature is wrong. */
    static final int BAD_SIGN = 10001;

    private Signature() {
    }

    /** A request without an sn header (images, web pages, own-signed calls) is not checked. */
    static boolean valid(Req req) throws Exception {
        String sn = req.header("sn");
        if (sn == null) {
            return true;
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

    static String md5(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
