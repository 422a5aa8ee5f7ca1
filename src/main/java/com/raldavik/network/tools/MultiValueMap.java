package com.raldavik.network.tools;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each key holds a list of values, as the List types of getValues, entrySet and remove show. add
 * and set take either one value or a whole list.
 */
public abstract interface MultiValueMap<K, V> {
    public abstract void add(K paramK, V paramV);

    public abstract void add(K paramK, List<V> paramList);

    public abstract boolean containsKey(K paramK);

    public abstract V getValue(K paramK);

    public abstract V getValue(K paramK, int paramInt);

    public abstract List<V> getValues(K paramK);

    public abstract void set(K paramK, V paramV);

    public abstract void set(K paramK, List<V> paramList);

    public abstract boolean isEmpty();

    public abstract void clear();

    public abstract Set<K> keySet();

    public abstract List<V> values();

    public abstract Set<Map.Entry<K, List<V>>> entrySet();

    public abstract List<V> remove(K paramK);

    public abstract int size();
}
