/*
 * Base of every list row that stands for a screen instead of a conversation. It answers the row
 * questions with no conversation, no content and no delete, so subclasses only pass a title key.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

/**
 * A list row with no conversation that opens another screen; its title is a language key.
 */
public abstract class EntryItem implements IConversationView {
    private final String titleKey;

    protected EntryItem(String titleKey) {
        this.titleKey = titleKey;
    }

    @Override
    public IConversation getConversation() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        // The key is looked up on every call, so a language change shows up the next time the row
        // is bound.
        return LanguageManager.getLangKey(titleKey);
    }

    @Override
    public CharSequence getContent() {
        // An empty string rather than null, so the content line is simply blank.
        return "";
    }

    @Override
    public boolean deleteEnable() {
        return false;
    }

    /**
     * Does nothing, in line with deleteEnable always returning false.
     */
    @Override
    public void delete() {
    }
}
