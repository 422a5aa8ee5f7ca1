/*
 * Turns a URL that a page requests or navigates to into a bridge call. The constructor decodes the
 * URL once, then scans the decoded text for marker substrings to fill in an action name and, for
 * JSON payloads, a params map. CHybridWebViewClient builds one event per request and sets sync to
 * show whether it came from resource interception or from navigation. It then hands the event to
 * the first WebActionTarget that accepts getAction(). When no marker matches, action stays null
 * and isEmpty() is true, so the client skips dispatch entirely.
 */
package com.raldavik.sjlh.app.main.module.glue;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.raldavik.utils.JsonMapper;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class ActionEvent {

    /**
     * Markers searched for in the decoded URL. For the two operation markers, everything after the
     * marker up to the end of the URL is parsed as one JSON object with action and params keys,
     * for example operation?{"action":"getVersion","params":{}}.
     */
    private static final String DAGUANJIA_URL_OPERATION = "daguanjia://operation?";
    private static final String HTTP_URL_OPERATION = "bridge/operation?";
    private static final String AJAX_GET = "request/get?";
    private static final String AJAX_POST = "request/post?";
    private static final String NEW_APP_PAGE = "page=new-app-page";
    private static final String MODAL_PAGE = "";
    private static final String LOGIN_HTML = "login_in_app";

    private static final String ACTION_KEY = "action";
    private static final String PARAMS_KEY = "params";
    private WebView webView;
    private String action;
    private Map<String, Object> params;
    private String url;
    private String urlDecoded;
    private boolean sync;

    /**
     * Decoding must happen before buildUrl, because the markers and the JSON braces only appear as
     * plain text once percent-escapes are undone.
     */
    public ActionEvent(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
        this.urlDecoded = this.decodeUrl(url);
        buildUrl(this.urlDecoded);
    }

    /**
     * Example: "a%zzb%41" becomes "a%25zzb%41" and decodes to "a%zzbA"; without the escape,
     * URLDecoder throws on "%zz". A '+' in the payload also decodes to a space, so JSON containing
     * a literal plus must send it as %2B.
     */
    public String decodeUrl(String url) {
        try {
            // escape stray '%' signs so URLDecoder does not reject them
            String result = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            return URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    private void buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            // Only the first matching branch applies, in this order: custom-scheme operation,
            // bridge path operation, login marker, GET request, POST request. A URL containing
            // both a bridge marker and the login marker is therefore treated as a bridge call.
            int b300_daguanjia = url.indexOf(DAGUANJIA_URL_OPERATION);
            int b300_index = url.indexOf(HTTP_URL_OPERATION);
            int ajax_get_index = url.indexOf(AJAX_GET);
            int ajax_post_index = url.indexOf(AJAX_POST);
            int new_app_page = url.indexOf(NEW_APP_PAGE);
            int login_html = url.indexOf(LOGIN_HTML);

            if (b300_daguanjia != -1) {
                int beginIndex = b300_daguanjia + DAGUANJIA_URL_OPERATION.length();
                String jsonStr = url.substring(beginIndex, url.length());
                Map<String, Object> args = JsonMapper.json2map(jsonStr);
                if (args != null && !args.isEmpty()) {
                    action = (String) args.get(ACTION_KEY);
                    params = (Map<String, Object>) args.get(PARAMS_KEY);
                }
            } else if (b300_index != -1) {
                int beginIndex = b300_index + HTTP_URL_OPERATION.length();
                String jsonStr = url.substring(beginIndex, url.length());
                Map<String, Object> args = JsonMapper.json2map(jsonStr);
                if (args != null && !args.isEmpty()) {
                    action = (String) args.get(ACTION_KEY);
                    params = (Map<String, Object>) args.get(PARAMS_KEY);
                }
            } else if (login_html != -1) {
                action = ActionEvent.LOGIN_HTML;
            } else if (ajax_get_index != -1) {
                action = DataActions.ACTION_AJAX_REQUEST_GET;
            } else if (ajax_post_index != -1) {
                action = DataActions.ACTION_AJAX_REQUEST_POST;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True both for URLs with no marker and for JSON payloads without an action key or with an
     * empty string as the action.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(action);
    }

    public String getUrl() {
        return url;
    }

    public String getDecodedUrl() {
        return urlDecoded;
    }

    public String getAction() {
        return action;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

}
