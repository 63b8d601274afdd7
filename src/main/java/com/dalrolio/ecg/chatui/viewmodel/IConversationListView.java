/*
 * What a conversation list screen reads: its rows, in display order, and one count for the
 * screen's badge.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import java.util.List;

/**
 * The rows of a conversation list screen and their total unread count.
 */
public interface IConversationListView {
    List<IConversationView> getConversations();

    int getUnreadCount();
}
