/*
 * A fixed tab list built in the constructor. Positions are list indexes found with indexOf, and
 * titles come back in the same order, so each tab's title and position line up.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;

import java.util.ArrayList;
import java.util.List;

/**
 * The order of the main screen's tabs: country, alliance, then the custom (conversation list) tab.
 * The dragon-mate channels are the sub tabs of country and alliance, so there is no mate tab of
 * its own (getTabMate is -1).
 */
public class ChatTabManager {
    private final List<ChatTab> mTabs = new ArrayList<>();

    public ChatTabManager() {
        mTabs.add(ChatTab.COUNTRY);
        mTabs.add(ChatTab.ALLIANCE);
        mTabs.add(ChatTab.CUSTOM);
    }

    public int getTab(ChatTab chatTab) {
        // COUNTRY is at 0, ALLIANCE at 1 and CUSTOM at 2; indexOf gives -1 for a tab that is not
        // in the list.
        return mTabs.indexOf(chatTab);
    }

    public ChatTab getChatTab(int position) {
        // A position out of range, such as -1 or 3, gives null instead of throwing.
        return position >= 0 && position < mTabs.size() ? mTabs.get(position) : null;
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public int getTabCountry() {
        return getTab(ChatTab.COUNTRY);
    }

    public int getTabAlliance() {
        return getTab(ChatTab.ALLIANCE);
    }

    public int getTabCustom() {
        return getTab(ChatTab.CUSTOM);
    }

    public int getTabMate() {
        // No position equals -1, so comparing this with a real tab position never matches.
        return -1;
    }

    public List<String> getTabTitle() {
        List<String> titles = new ArrayList<>(mTabs.size());
        for (ChatTab tab : mTabs) {
            if (tab == ChatTab.COUNTRY) {
                titles.add(LanguageManager.getLangKey(LanguageKey.KEY_COUNTRY));
            } else if (tab == ChatTab.ALLIANCE) {
                titles.add(LanguageManager.getLangKey(LanguageKey.KEY_ALLIANCE));
            } else {
                // Every tab other than country and alliance, which here is only CUSTOM, gets the
                // message title.
                titles.add(LanguageManager.getLangKey(LanguageKey.KEY_MESSAGE));
            }
        }
        return titles;
    }
}
