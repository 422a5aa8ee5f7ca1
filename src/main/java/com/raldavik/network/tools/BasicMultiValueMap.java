/*
 * Multi-value map that keeps a list of values per key in the map passed to the constructor, using
 * that map directly without copying it, so its kind sets key order and equality. add appends to a
 * key's list and creates the list on first use, while set replaces the whole list.
 */
package com.raldavik.network.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MultiValueMap over a given Map of value lists; the map's kind decides key order and comparison.
 */
public class BasicMultiValueMap<K, V> implements MultiValueMap<K, V> {

    private final Map<K, List<V>> mSource;

    public BasicMultiValueMap(Map<K, List<V>> source) {
        mSource = source;
    }

    @Override
    public void add(K key, V value) {
        // Null keys are dropped silently, so a backing map such as a TreeMap that rejects null
        // never sees one.
        if (key == null) return;
        List<V> values = mSource.get(key);
        if (values == null) {
            values = new ArrayList<>(1);
            mSource.put(key, values);
        }
        values.add(value);
    }

    @Override
    public void add(K key, List<V> values) {
        for (V value : values) add(key, value);
    }

    @Override
    public boolean containsKey(K key) {
        return mSource.containsKey(key);
    }

    @Override
    public V getValue(K key) {
        return getValue(key, 0);
    }

    @Override
    public V getValue(K key, int index) {
        List<V> values = mSource.get(key);
        // An unknown key or an out-of-range index gives null rather than an exception.
        return values != null && index >= 0 && index < values.size() ? values.get(index) : null;
    }

    @Override
    public List<V> getValues(K key) {
        // The stored list itself is returned, or null for an unknown key, so changing the list
        // changes the map.
        return mSource.get(key);
    }

    @Override
    public void set(K key, V value) {
        mSource.remove(key);
        add(key, value);
    }

    @Override
    public void set(K key, List<V> values) {
        // The given list is stored as is, without a copy.
        mSource.put(key, values);
    }

    @Override
    public boolean isEmpty() {
        return mSource.isEmpty();
    }

    @Override
    public void clear() {
        mSource.clear();
    }

    @Override
    public Set<K> keySet() {
        return mSource.keySet();
    }

    @Override
    public List<V> values() {
        List<V> all = new ArrayList<>();
        for (List<V> values : mSource.values()) all.addAll(values);
        return all;
    }

    @Override
    public Set<Map.Entry<K, List<V>>> entrySet() {
        return mSource.entrySet();
    }

    @Override
    public List<V> remove(K key) {
        return mSource.remove(key);
    }

    @Override
    public int size() {
        return mSource.size();
    }

    protected Map<K, List<V>> getSource() {
        return mSource;
    }
}
