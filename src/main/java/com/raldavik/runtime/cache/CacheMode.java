/*
 * Three cache modes; only CACHE_FIRST makes CacheControl.shouldCache return true.
 */
package com.raldavik.runtime.cache;

/**
 * How a request uses the cache: DEFAULT and NETWORK_ONLY never touch it, CACHE_FIRST answers from
 * an unexpired entry and stores what the network returns.
 */
public enum CacheMode {
    DEFAULT,
    NETWORK_ONLY,
    CACHE_FIRST
}
