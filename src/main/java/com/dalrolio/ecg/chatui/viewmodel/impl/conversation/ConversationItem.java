/*
 * Adapts one IConversation to a list row. The title and content texts are computed by UIApi, and
 * deletion goes through MessageHelper on the wrapped channel controller. After a successful
 * delete, the conversation subject gets the recipient id so that listening screens can react.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.cyvalia.utils.MessageHelper;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.lanvetor.channel.ECKChannelController;

/**
 * A list row of one conversation; single and group chats can be deleted by swipe.
 */
public class ConversationItem implements IConversationView {
    private final IConversation conversation;

    public ConversationItem(IConversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public IConversation getConversation() {
        return conversation;
    }

    @Override
    public CharSequence getTitle() {
        // Asked again on every call and never cached, so a rebound row shows the conversation's
        // current state.
        return ChatUIManager.getInstance().getUIApi().getConversationTitle(conversation);
    }

    @Override
    public CharSequence getContent() {
        return ChatUIManager.getInstance().getUIApi().getConversationContent(conversation);
    }

    @Override
    public boolean deleteEnable() {
        // Every other conversation type returns false, and its row offers no swipe delete.
        return conversation.getType() == ConversationType.SINGLE || conversation.getType() == ConversationType.GROUP;
    }

    @Override
    public void delete() {
        // The cast requires the wrapped object to be an ECKChannelController. The subject is told
        // only when MessageHelper reports that the deletion succeeded.
        if (MessageHelper.deleteConversation((ECKChannelController) conversation.getConversation())) {
            ChatApiManager.getInstance().getConversation().getChatSubject().onNext(conversation.getRecipient().getRecipientId());
        }
    }
}
