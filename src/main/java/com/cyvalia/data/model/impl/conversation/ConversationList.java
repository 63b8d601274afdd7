/*
 * Hands the UI a list of conversations.
 */
package com.cyvalia.data.model.impl.conversation;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;

import java.util.List;

public class ConversationList implements IConversationList {

    /**
     * The list is kept as passed, not copied, so later changes to it show through
     * getConversationList.
     */
    private final List<IConversation> conversations;

    public ConversationList(List<IConversation> conversations) {
        this.conversations = conversations;
    }

    @Override
    public List<IConversation> getConversationList() {
        return conversations;
    }
}
