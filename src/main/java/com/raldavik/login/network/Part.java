/*
 * Immutable key-value pair for one request parameter, with value equality, so a hashed collection
 * keeps one copy per distinct key and value.
 */
package com.raldavik.login.network;

/**
 * One request parameter. Two parts with the same key and value are equal, so RequestParams adds
 * such a pair only once.
 */
public class Part {
    private final String key;
    private final String value;

    public Part(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Part)) {
            return false;
        }
        Part other = (Part) o;
        // Both key and value must be non-null, or equals and hashCode throw a
        // NullPointerException.
        return key.equals(other.key) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + value.hashCode();
    }
}
