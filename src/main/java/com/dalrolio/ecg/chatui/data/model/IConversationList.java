/*
 * Holds the conversations that ConversationApi's list queries return.
 */
package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

public interface IConversationList {

    List<IConversation> getConversationList();
}
