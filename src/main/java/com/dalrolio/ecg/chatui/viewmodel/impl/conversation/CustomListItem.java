/*
 * Groups the custom tab's entry rows as subclasses of EntryItem. They differ only in their title
 * key, so a screen can tell which entry was tapped by the row's class. Each one is built with no
 * arguments.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.language.LanguageKey;

/**
 * The entry rows of the custom tab: friends, shield list, mod conversations and the timeline.
 */
public class CustomListItem {
    public static class FriendItem extends EntryItem {
        public FriendItem() {
            super(LanguageKey.KEY_FRIEND);
        }
    }

    public static class ShieldItem extends EntryItem {
        public ShieldItem() {
            super(LanguageKey.KEY_SHIELD_LIST);
        }
    }

    public static class ModItem extends EntryItem {
        public ModItem() {
            super(LanguageKey.KEY_MOD);
        }
    }

    public static class TimeLineItem extends EntryItem {
        public TimeLineItem() {
            super(LanguageKey.KEY_TIMELINE);
        }
    }
}
