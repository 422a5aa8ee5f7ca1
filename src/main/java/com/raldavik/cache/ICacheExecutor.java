/*
 * Contract for a cache store keyed by CacheKey: get, put, remove, clear, and its directory path.
 */
package com.raldavik.cache;

import com.raldavik.runtime.cache.CacheEntry;
import com.raldavik.runtime.cache.CacheKey;

public interface ICacheExecutor {


	CacheEntry get(CacheKey cacheKey);

	void put(CacheKey cacheKey, CacheEntry entry);

	void remove(CacheKey cacheKey);

	void clear();

    String getCacheDir();

}
