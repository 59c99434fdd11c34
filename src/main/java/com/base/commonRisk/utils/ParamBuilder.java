/*
 * Fluent builder for a string map; putting an existing key replaces its value.
 */
package com.base.commonRisk.utils;

import java.util.HashMap;
import java.util.Map;

public class ParamBuilder {
    private final Map<String, String> params = new HashMap<>();

    public static ParamBuilder newBuilder() {
        return new ParamBuilder();
    }

    public ParamBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        // Returns the builder's own map, not a copy, so later puts change it.
        return params;
    }
}
