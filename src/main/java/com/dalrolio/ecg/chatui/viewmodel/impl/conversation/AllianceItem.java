/*
 * Supplies the localized label for the alliance tab's channel switch. The class has only static
 * members.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;

/**
 * The alliance tab's channels: the alliance chat (main) and the alliance dragon-mate chat (sub).
 */
public class AllianceItem {
    private AllianceItem() {
    }

    /**
     * The title of the sub switch: while the main channel shows, it names the sub channel it
     * switches to, and the other way round.
     */
    public static String getTitle(boolean isMain) {
        // isMain true gives the mate-chat text and false gives the alliance text. The label
        // therefore always names the channel that is not showing.
        return LanguageManager.getLangKey(isMain ? LanguageKey.KEY_CHAT_UNION_MATE : LanguageKey.KEY_ALLIANCE);
    }
}
