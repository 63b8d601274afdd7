/*
 * What a list row needs to draw itself and to offer deletion: two texts, a flag saying whether
 * delete is allowed, and the delete action behind it.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chatui.data.model.IConversation;

/**
 * One row of a conversation list: a conversation, or an entry row (null conversation) that opens
 * another screen.
 */
public interface IConversationView {
    IConversation getConversation();

    CharSequence getTitle();

    CharSequence getContent();

    boolean deleteEnable();

    void delete();
}
