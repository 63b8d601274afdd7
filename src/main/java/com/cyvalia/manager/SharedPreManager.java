/*
 * Static helpers store long values in the private preferences file NAME. A missing key reads as 0,
 * and apply saves writes asynchronously.
 */
package com.cyvalia.manager;

import android.content.Context;

/**
 * The chat SDK's preferences.
 */
public class SharedPreManager {

    private static final String NAME = "chat_sdk";

    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void setLong(Context context, String key, long value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
