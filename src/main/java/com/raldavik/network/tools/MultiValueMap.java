/*
 * Declares a map contract in which each key holds a list of values. add and set each take either
 * one value or a list, getValue can pick a value by index, getValues returns the whole list, and
 * entrySet exposes each key paired with its list.
 */
package com.raldavik.network.tools;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract interface MultiValueMap<K, V> {
    public abstract void add(K key, V value);

    public abstract void add(K key, List<V> values);

    public abstract boolean containsKey(K key);

    public abstract V getValue(K key);

    public abstract V getValue(K key, int index);

    public abstract List<V> getValues(K key);

    public abstract void set(K key, V value);

    public abstract void set(K key, List<V> values);

    public abstract boolean isEmpty();

    public abstract void clear();

    public abstract Set<K> keySet();

    public abstract List<V> values();

    public abstract Set<Map.Entry<K, List<V>>> entrySet();

    public abstract List<V> remove(K key);

    public abstract int size();
}
