package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

/*
 * Stand-in for the Tencent X5 (TBS) web engine, which no Maven registry serves. Only the members
 * this project calls; the pages are shown by Android's own android.webkit.WebView.
 */
public class WebResourceResponse {
    /**
     * Only the MIME type, encoding and stream are kept. Android's WebResourceResponse can also
     * carry a status code, a reason phrase and headers.
     */
    private String mMimeType;
    private String mEncoding;
    private InputStream mData;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        mMimeType = mimeType;
        mEncoding = encoding;
        mData = data;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public InputStream getData() {
        return mData;
    }
}
