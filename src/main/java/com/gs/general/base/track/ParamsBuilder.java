/*
 * Fluent builder that collects string tracking parameters into a HashMap; a repeated key keeps the
 * last value.
 */
package com.gs.general.base.track;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点参数构建
 */
public class ParamsBuilder {

    public static class Builder {
        private final Map<String, String> params = new HashMap<>();

        public Builder put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            // Returns the builder's own map, not a copy, so later put calls change it too.
            return params;
        }
    }
}
