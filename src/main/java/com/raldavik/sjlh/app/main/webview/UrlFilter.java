/*
 * Declares an empty public class with no fields or methods.
 */
package com.raldavik.sjlh.app.main.webview;

public class UrlFilter {

}
