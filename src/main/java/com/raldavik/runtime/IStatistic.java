package com.raldavik.runtime;

import java.util.Map;

public interface IStatistic {
    void insert(String key, String value);

    /**
     * Takes a whole map of string pairs, where insert takes a single key and value.
     */
    void bindData(Map<String, String> data);
}
