/*
 * Every text the chat screens show comes back as a Spannable, so the implementation decides the
 * styling; the interface itself holds no state.
 */
package com.dalrolio.ecg.chatui.ui.api;

import android.text.Spannable;
import android.view.View;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.view.MessageDragonMateItemView;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.DragonMateMessageItem;

/**
 * The texts, times and clicks of the chat screens, supplied by the SDK (UIApiImpl).
 */
public interface UIApi {
    Spannable getConversationTitle(IConversation conversation);

    Spannable getConversationContent(IConversation conversation);

    Spannable getMessageContent(IMessage message);

    void setDragonContent(MessageDragonMateItemView itemView, DragonMateMessageItem item);

    /**
     * Receives both a message and the one after it, so the decision can depend on the pair.
     */
    boolean isShowTimeTip(IMessage current, IMessage next);

    String getTime(long time);

    /**
     * Returns a listener rather than acting, so the caller decides where to attach it.
     */
    View.OnClickListener getMessageClick(MessageItemView itemView, IMessage message);

    Spannable getMessageTitle(IMessage message);

    Spannable getAttributeContent(IMessage message, boolean compare);

    Spannable getAttributeTitle(IMessage message);

    Spannable getErrorTip(IMessage message);
}
