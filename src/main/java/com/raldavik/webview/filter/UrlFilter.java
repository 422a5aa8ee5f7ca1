/*
 * Base for URL filters: subclasses decide each URL in doFilter, and setAvailable stores a flag
 * they can read.
 */
package com.raldavik.webview.filter;

public abstract class  UrlFilter {
    protected boolean available = true;
    public abstract boolean doFilter(String url);
    public void setAvailable(boolean available) {
        this.available = available;
    }
}
