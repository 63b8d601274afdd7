/*
 * Wraps a single shared Gson instance for turning objects into JSON and back.
 */
package com.dalrolio.ecg.chatui.utils;

import com.google.gson.Gson;

/**
 * JSON of the chat's data objects (Gson): the messages handed to the game and stored versions.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * The object, or null when the text is not JSON of that class.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Every parse or type failure is swallowed and becomes null. Callers must treat null as
        // "no object", because no exception ever reaches them.
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
