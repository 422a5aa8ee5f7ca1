/*
 * Declares an empty public class with no fields or methods.
 */
package com.raldavik.cache.wrapper;

public class ReactNativeCacheImpl {
}
