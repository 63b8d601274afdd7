/*
 * Builds a conversation list screen's rows once, at construction. The entry rows come first and
 * wrap every conversation of the given list in a ConversationItem, keeping the list's order. No
 * sorting happens here.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a conversation list screen: optional entry rows, then one row per conversation.
 */
public class ConversationListView implements IConversationListView {
    private final List<IConversationView> conversations = new ArrayList<>();

    /**
     * Entry rows are added in argument order, so they sit at the top. Passing none gives a plain
     * conversation list.
     */
    public ConversationListView(IConversationList list, IConversationView... entries) {
        for (IConversationView entry : entries) {
            conversations.add(entry);
        }
        for (IConversation conversation : list.getConversationList()) {
            conversations.add(new ConversationItem(conversation));
        }
    }

    /** The custom tab: friends, shield list, mod list and blocked list, then the conversations. */
    public static IConversationListView custom(IConversationList list) {
        // Each call builds new entry rows, in the order friends, shield list, mod list, blocked
        // list.
        return new ConversationListView(list, new CustomListItem.FriendItem(), new CustomListItem.ShieldItem(),
                new CustomListItem.ModItem(), new BlockConversationItem());
    }

    @Override
    public List<IConversationView> getConversations() {
        // Returns the live list itself, so a caller that changes it changes this object's rows.
        return conversations;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }
}
