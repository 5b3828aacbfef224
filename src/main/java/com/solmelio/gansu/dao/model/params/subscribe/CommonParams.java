/*
 * A mutable string map of request parameters, seeded with siteId from AppConfig on construction.
 * Subclasses only add typed readers over the same map.
 */
package com.solmelio.gansu.dao.model.params.subscribe;

import com.solmelio.gansu.dao.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    private final Map<String, String> map = new HashMap<>();

    public CommonParams() {
        // Runs in every subclass constructor; a missing siteId key stores a null value.
        put("siteId", AppConfig.get("siteId"));
    }

    public void put(String key, String value) {
        map.put(key, value);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getMap() {
        return map;
    }
}
