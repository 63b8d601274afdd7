/*
 * Builds its tabs lazily from a list of titles. Each tab gets a custom view that holds the title
 * and a badge. setIndicate updates one badge by position, and setTabSelect only ever selects.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.lib.R;

import java.util.List;

/**
 * The main chat screen's tab strip: one tab per title, each with an unread badge.
 */
public class ChatTabLayout extends TabLayout {
    public ChatTabLayout(Context context) {
        this(context, null);
    }

    public ChatTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes one tab per title on the first call; later calls only rename the tabs.
     */
    public void setTitle(List<String> titles) {
        // A later, shorter list leaves the extra tabs in place with their old titles.
        for (int i = 0; i < titles.size(); i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                // The view is inflated without attaching it, because addTab puts it into the tab
                // strip itself.
                tab = newTab().setCustomView(LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_widget_tab_item, this, false));
                // false keeps the first added tab from being selected automatically, which leaves
                // the choice to setTabSelect.
                addTab(tab, false);
            }
            ((TextView) tab.getCustomView().findViewById(R.id.ecg_chatui_tab_title)).setText(titles.get(i));
        }
    }

    public void setIndicate(int position, String count, boolean show) {
        Tab tab = getTabAt(position);
        // A position with no tab, or a tab without a custom view, is ignored. Calling this before
        // setTitle therefore does nothing.
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        TextView badge = tab.getCustomView().findViewById(R.id.ecg_chatui_tab_badge);
        badge.setText(count);
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTabSelect(Tab tab, boolean select) {
        // A false select, or a null tab, leaves the current selection as it is. This method never
        // deselects.
        if (tab != null && select) {
            tab.select();
        }
    }
}
