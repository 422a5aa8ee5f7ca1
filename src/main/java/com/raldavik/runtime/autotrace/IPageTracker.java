/*
 * Lets a page supply its referrer id as one string.
 */
package com.raldavik.runtime.autotrace;

/***
 * 提供本页面的referrer id
 */
public interface IPageTracker {
    String getReferrerId();
}
