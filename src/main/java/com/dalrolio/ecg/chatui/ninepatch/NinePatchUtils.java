package com.dalrolio.ecg.chatui.ninepatch;

import android.content.Context;

/**
 * Nine-patch art of the chat (bubbles from dynamic resources) is built against the application
 * context kept here by the SDK's init.
 */
public class NinePatchUtils {
    private static Context sContext;

    private NinePatchUtils() {
    }

    public static void init(Context context) {
        // Only the application context is kept, so the static field never holds an activity. A
        // later init replaces the stored context.
        sContext = context.getApplicationContext();
    }
}
