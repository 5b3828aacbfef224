/*
 * Loads app.properties from the classpath once and serves keys from it. get triggers the load, so
 * no start-up call is needed.
 */
package com.solmelio.gansu.dao.config;

import com.solmelio.gansu.common.utils.LogUtils;

import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
    private static Properties settings;

    public static synchronized void loadConfig() {
        // Together with synchronized, this check makes concurrent first calls load only once.
        if (settings != null) {
            return;
        }
        settings = new Properties();
        try (InputStream in = AppConfig.class.getResourceAsStream("/app.properties")) {
            settings.load(in);
        } catch (Exception e) {
            // A missing or unreadable file is only logged: settings is already set, so get returns
            // null for every key and the load is never retried.
            LogUtils.e("AppConfig " + e.getMessage());
        }
    }

    public static String get(String key) {
        loadConfig();
        return settings.getProperty(key);
    }
}
