/*
 * Contract between the chat screens and the conversation store. It covers lifecycle calls,
 * subjects that push change notices, lookups by id and type, and Single wrappers that turn the
 * list queries into view models. ChatApiManager.initApi drives init and destroy. ChatFragment
 * calls enterConversation when it starts and quitConversation when it is destroyed, and listens on
 * the chat subject in between.
 */
package com.dalrolio.ecg.chatui.data.api;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;

import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.ConversationListView;

import java.util.concurrent.Callable;

import io.reactivex.Single;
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

    /**
     * ChatFragment calls this with the channel id its controller reports, and later calls
     * quitConversation with the same id and type.
     */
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

    /** The rows of the conversation list screen (queried when subscribed). */
    default Single<IConversationListView> querySingleConversationList() {
        // fromCallable defers the query until subscription, so it runs on the subscriber's
        // scheduler and each subscription reads the store again. An exception thrown by the query
        // reaches the subscriber as an error.
        return Single.fromCallable(new Callable<IConversationListView>() {
            @Override
            public IConversationListView call() {
                // Only the main list gets the extra block-list row passed to ConversationListView.
                return new ConversationListView(queryConversationList(), new BlockConversationItem());
            }
        });
    }

    default Single<IConversationListView> querySingleBlockConversationList() {
        return Single.fromCallable(new Callable<IConversationListView>() {
            @Override
            public IConversationListView call() {
                return new ConversationListView(queryBlockConversationList());
            }
        });
    }

    default Single<IConversationListView> querySingleModConversationList() {
        return Single.fromCallable(new Callable<IConversationListView>() {
            @Override
            public IConversationListView call() {
                return new ConversationListView(queryModConversationList());
            }
        });
    }

    default Single<IConversationListView> querySingleCustomConversationList() {
        return Single.fromCallable(new Callable<IConversationListView>() {
            @Override
            public IConversationListView call() {
                // The custom list is built through the custom factory rather than the constructor
                // the other three use.
                return ConversationListView.custom(queryCustomConversationList());
            }
        });
    }
}
