/*
 * Only fixes the title key. The null conversation, the empty content and the disabled delete all
 * come from EntryItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.language.LanguageKey;

/**
 * The entry row that opens the blocked-conversation list.
 */
public class BlockConversationItem extends EntryItem {
    public BlockConversationItem() {
        super(LanguageKey.KEY_BLOCK);
    }
}
