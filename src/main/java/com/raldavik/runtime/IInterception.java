/*
 * Decides whether a URL may be accessed and supplies intercepted web responses.
 */
package com.raldavik.runtime;

import com.raldavik.runtime.bean.webview.WebResponse;

public interface IInterception {
    boolean allowAccessUrl(String resourceUrl);

    WebResponse getInterceptWebResource(String targetUrl);
}
