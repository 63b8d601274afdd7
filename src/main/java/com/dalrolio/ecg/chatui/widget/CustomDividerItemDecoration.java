/*
 * Uses the standard RecyclerView divider, but with the chat's own divider drawable instead of the
 * theme's.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;

import com.dalrolio.ecg.chatui.lib.R;

/**
 * The line between the rows of the chat lists, drawn with the chat's divider colour.
 */
public class CustomDividerItemDecoration extends DividerItemDecoration {
    public CustomDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        // The drawable replaces the default one set by the super constructor, so the decoration
        // draws this line in the given orientation.
        setDrawable(ContextCompat.getDrawable(context, R.drawable.ecg_chatui_divider));
    }
}
