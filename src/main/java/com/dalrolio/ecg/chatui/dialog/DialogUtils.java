/*
 * Walks a context down to the activity it wraps, so a dialog is shown only on a live activity.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Checks before a dialog is shown.
 */
public class DialogUtils {
    /** True when the context is, or wraps, an activity that is not finishing or destroyed. */
    public static boolean checkActivity(Context context) {
        // Unwraps until an Activity is found. An application context, or a wrapper whose base is
        // not a ContextWrapper, ends the loop without one and gives false.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        // Both checks are needed, because an activity that is finishing is not yet destroyed.
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
