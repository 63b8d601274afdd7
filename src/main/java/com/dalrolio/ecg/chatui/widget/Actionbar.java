/*
 * Inflates the bar's layout and collects its four buttons once. Every button then shares the one
 * listener set on the bar. The detail and add buttons can be hidden individually. The title is
 * text only and is not among the buttons.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.lib.R;

/**
 * The title bar of the chat screens: back, title, detail, add and close. Its click listener goes
 * to the buttons, so a handler tells them apart by view id.
 */
public class Actionbar extends LinearLayout {
    private final TextView mTitle;
    private final View[] mButtons;

    public Actionbar(Context context) {
        this(context, null);
    }

    public Actionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_widget_actionbar, this, true);
        mTitle = findViewById(R.id.ecg_chatui_actionbar_title);
        mButtons = new View[]{findViewById(R.id.ecg_chatui_actionbar_back), findViewById(R.id.ecg_chatui_actionbar_detail),
                findViewById(R.id.ecg_chatui_actionbar_add), findViewById(R.id.ecg_chatui_actionbar_close)};
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setAddEnable(boolean enable) {
        // GONE, not INVISIBLE, so the other buttons and the title take up the freed space.
        findViewById(R.id.ecg_chatui_actionbar_add).setVisibility(enable ? VISIBLE : GONE);
    }

    public void setDetailEnable(boolean enable) {
        findViewById(R.id.ecg_chatui_actionbar_detail).setVisibility(enable ? VISIBLE : GONE);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // super is not called, so taps on the bar outside the four buttons do not reach the
        // listener.
        for (View button : mButtons) {
            button.setOnClickListener(listener);
        }
    }
}
