/*
 * Turns objects into JSON and back through a single shared Gson instance.
 */
package com.minovo.ljs.util;

import com.google.gson.Gson;

/**
 * JSON to and from objects (Gson).
 */
public class JsonUtil {

    /**
     * Gson instances are thread-safe, so one static instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
