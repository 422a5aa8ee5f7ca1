/*
 * Holds string keys and URL prefixes for bridge operations, with an HTTP path and a custom scheme,
 * each ending in '?' so query parameters can follow.
 */
package com.raldavik.sjlh.app.main.webview;

public class WebViewConstants {

    public static final String QUERY_ACTION = "action";
    public static final String HTTP_URL_OPERATION = "bridge/operation?";
    public static final String DAGUANJIA_URL_OPERATION = "daguanjia://operation?";
    public static final String ACTION_KEY = "action";
    public static final String PARAMS_KEY = "params";
}
