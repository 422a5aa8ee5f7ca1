/*
 * Holds what is given to the web view in place of a network load: a mime type, an encoding and a
 * stream, stored as given with no checks. The no-argument constructor leaves all three null until
 * the setters run. The stream is kept by reference and is never read or closed here, so whoever
 * consumes it must close it.
 */
package com.raldavik.runtime.bean.webview;

import java.io.InputStream;

/**
 * A resource handed to the web view instead of loading it: mime type, encoding and data.
 */
public class WebResponse {

    private String mMimeType;
    private String mEncoding;
    private InputStream mInputStream;

    public WebResponse() {
    }

    public WebResponse(String mimeType, String encoding, InputStream inputStream) {
        mMimeType = mimeType;
        mEncoding = encoding;
        mInputStream = inputStream;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public void setInputStream(InputStream inputStream) {
        mInputStream = inputStream;
    }
}
