/*
 * Turns JSON text into CommonResponse subtypes with one shared Gson. parse marks any non-null
 * result as successful, while failure builds an empty instance carrying only a message.
 */
package com.solmelio.gansu.dao.parser;

import com.google.gson.Gson;
import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.dao.model.response.main.SplashADResult;
import com.solmelio.gansu.dao.model.response.main.VersionUpdateResult;

// The result is never null: null or unreadable text gives _success false and the message.
public class ResponseParser {
    private static final Gson GSON = new Gson();

    public static VersionUpdateResult parseVersionUpdate(String text) {
        return parse(text, VersionUpdateResult.class);
    }

    public static SplashADResult parseSplashAd(String text) {
        return parse(text, SplashADResult.class);
    }

    public static <T extends CommonResponse> T parse(String text, Class<T> clazz) {
        String message = "no response";
        try {
            // Gson returns null for null or empty text, which leads to the "no response" message.
            T result = GSON.fromJson(text, clazz);
            if (result != null) {
                // Success is set here rather than read from the JSON, so any parseable object
                // counts; NetworkUtils.call clears it again for non-2xx statuses.
                result._success = true;
                return result;
            }
        } catch (RuntimeException e) {
            message = e.getMessage();
        }
        return failure(clazz, message);
    }

    public static <T extends CommonResponse> T failure(Class<T> clazz, String message) {
        // Parsing "{}" builds the instance the same way as a parsed reply, with _success false and
        // every field at its default.
        T result = GSON.fromJson("{}", clazz);
        result.message = message;
        return result;
    }
}
