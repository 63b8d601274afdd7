package com.dalrolio.ecg.chatui.data.api;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;

import io.reactivex.subjects.Subject;

/**
 * Conversation data for the chat UI (implemented by the SDK's ConversationApiImpl).
 */
public interface ConversationApi {

    void init();

    void destroy();

    /** Emits when the conversation list changed. */
    Subject getConversationSubject();

    /** Emits the id of the conversation whose messages changed ("" when some were deleted). */
    Subject getChatSubject();

    Subject getScrollSubject();

    void enterConversation(String conversationId, int type);

    void quitConversation(String conversationId, int type);

    boolean hasAllianceConversation();

    boolean hasBattleConversation();

    IConversationList queryConversationList();

    IConversationList queryBlockConversationList();

    IConversationList queryModConversationList();

    IConversationList queryCustomConversationList();

    IConversation queryConversation(String id, int type);

    /** Loads up to count older messages into the conversation; true when there may be more. */
    boolean queryMoreMessage(String conversationId, int conversationType, int count);
}
