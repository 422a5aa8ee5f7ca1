/*
 * An unchecked Error subclass for this web-view package, so catch blocks for Exception do not
 * intercept it.
 */
package com.raldavik.webview;

public class WindVaneError extends Error {

    private static final long serialVersionUID = 8736004749630607428L;

    public WindVaneError() {
        super();
    }

    public WindVaneError(String detailMessage) {
        super(detailMessage);
    }

    public WindVaneError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public WindVaneError(Throwable throwable) {
        super(throwable);
    }
}
