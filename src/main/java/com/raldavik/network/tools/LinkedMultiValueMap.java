/*
 * Supplies a LinkedHashMap as the backing store to the base multi-value map.
 */
package com.raldavik.network.tools;

import java.util.LinkedHashMap;

public class LinkedMultiValueMap<K, V> extends BasicMultiValueMap<K, V> {
    public LinkedMultiValueMap() {
        super(new LinkedHashMap());
    }
}
