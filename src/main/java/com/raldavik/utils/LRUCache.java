/*
 * Fixed-capacity cache that pairs a Hashtable from key to node with a doubly linked list ordered
 * by recency: first is the most recently used node and last is the eviction candidate. put, get
 * and remove synchronize on the cache so the table and the list change together.
 */
package com.raldavik.utils;

import java.util.Hashtable;

/**
 * 最近最少使用缓存：超过容量时移除最久未访问的项 ·
 */
public class LRUCache {

    private final int cacheSize;
    private final Hashtable<Object, CacheNode> caches;
    private CacheNode first;
    private CacheNode last;

    /**
     * A negative size makes the Hashtable constructor throw; with size 0, one entry is still kept.
     */
    public LRUCache(int size) {
        cacheSize = size;
        caches = new Hashtable<Object, CacheNode>(size);
    }

    public synchronized void put(Object key, Object value) {
        CacheNode node = caches.get(key);
        if (node == null) {
            // Evicts only when a new key arrives at capacity, so updating an existing key never
            // evicts. With size 2, the sequence put A, put B, get A, put C evicts B.
            if (caches.size() >= cacheSize) {
                removeLast();
            }
            node = new CacheNode();
            node.key = key;
        }
        // Keys must be non-null for Hashtable. A null value is allowed, but get then returns null
        // just as for a miss.
        node.value = value;
        moveToHead(node);
        caches.put(key, node);
    }

    public synchronized Object get(Object key) {
        CacheNode node = caches.get(key);
        if (node == null) return null;
        moveToHead(node);
        return node.value;
    }

    public synchronized Object remove(Object key) {
        CacheNode node = caches.remove(key);
        if (node == null) return null;
        unlink(node);
        return node.value;
    }

    public synchronized void clear() {
        first = null;
        last = null;
        caches.clear();
    }

    public Hashtable<Object, CacheNode> getCaches() {
        return caches;
    }

    private void removeLast() {
        if (last != null) {
            caches.remove(last.key);
            unlink(last);
        }
    }

    private void unlink(CacheNode node) {
        if (node.prev != null) node.prev.next = node.next;
        if (node.next != null) node.next.prev = node.prev;
        if (node == first) first = node.next;
        if (node == last) last = node.prev;
        node.prev = null;
        node.next = null;
    }

    private void moveToHead(CacheNode node) {
        if (node == first) return;
        unlink(node);
        node.next = first;
        if (first != null) first.prev = node;
        first = node;
        if (last == null) last = node;
    }

    public static class CacheNode {
        CacheNode prev;
        CacheNode next;
        public Object key;
        public Object value;
    }
}
