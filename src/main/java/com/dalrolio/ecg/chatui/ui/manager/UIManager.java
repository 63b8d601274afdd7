/*
 * Turns a drawable name that is known only at run time into a resource id of the running app's
 * package.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import android.content.Context;
import android.text.TextUtils;

/**
 * Looks up resources the game names at run time.
 */
public class UIManager {
    private UIManager() {
    }

    /**
     * The id of the drawable with this name in the app's resources, or 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        // A null context or an empty name returns 0 early. getIdentifier also gives 0 for an
        // unknown name, so callers test one value.
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
