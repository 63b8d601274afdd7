/*
 * Supplies the localized label for the country tab's channel switch. The class has only static
 * members.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;

/**
 * The country tab's channels: the country chat (main) and the world dragon-mate chat (sub).
 */
public class CountryItem {
    private CountryItem() {
    }

    /**
     * The title of the sub switch: while the main channel shows, it names the sub channel it
     * switches to, and the other way round.
     */
    public static String getTitle(boolean isMain) {
        // isMain true gives the world mate-chat text and false gives the country text. The label
        // therefore always names the channel that is not showing.
        return LanguageManager.getLangKey(isMain ? LanguageKey.KEY_CHAT_WORLD_MATE : LanguageKey.KEY_COUNTRY);
    }
}
