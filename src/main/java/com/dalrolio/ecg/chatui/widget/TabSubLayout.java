/*
 * Shows the title of the other channel as centred text on the switch's background. Clicks are
 * handled by whoever sets the listener.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.lib.R;

/**
 * The switch above a tab's messages between its main channel and its sub channel (dragon mate);
 * it shows the title of the channel a click goes to.
 */
public class TabSubLayout extends TextView {
    public TabSubLayout(Context context) {
        this(context, null);
    }

    public TabSubLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.ecg_chatui_tab_sub_bg);
    }

    /**
     * Only sets the text. Callers pass the label from CountryItem.getTitle or
     * AllianceItem.getTitle.
     */
    public void setTitle(String title) {
        setText(title);
    }
}
