/*
 * A quick action's title, icon and type, and the call that runs it.
 */
package com.dalrolio.ecg.chatui.quickaction;

import android.graphics.drawable.Drawable;

public interface IQuickAction {
    String getTitle();

    Drawable getIcon();

    QuickActionType getAction();

    void doAction();
}
