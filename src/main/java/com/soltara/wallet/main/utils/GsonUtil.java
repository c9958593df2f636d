/*
 * Wraps one shared Gson instance, so JSON conversion across the app uses the same default
 * configuration.
 */
package com.soltara.wallet.main.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
