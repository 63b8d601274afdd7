/*
 * Adapts an engine message to the UI's message interface, reading each value from the wrapped
 * message on demand. The styled text is built by MessageExtraSpan on first use and then cached.
 */
package com.cyvalia.data.model.impl.message;

import android.text.Spannable;

import com.cyvalia.data.model.impl.friend.BaseFriend;
import com.cyvalia.ui.impl.MessageExtraSpan;
import com.cyvalia.utils.ConversationHelper;
import com.cyvalia.utils.MessageHelper;
import com.cyvalia.utils.UserHelper;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.user.ECKUserItem;

/**
 * An engine message (ECKMessageInfo) as the UI sees it.
 */
public class BaseMessage implements IMessage {

    protected final ECKMessageInfo message;
    private MessageExtraSpan messageSpan;

    public BaseMessage(ECKMessageInfo message) {
        this.message = message;
    }

    public static IMessage wrap(ECKMessageInfo message) {
        // A null message yields null instead of a wrapper.
        return message == null ? null : new BaseMessage(message);
    }

    @Override
    public ECKMessageInfo getMessage() {
        return message;
    }

    @Override
    public Type getType() {
        // ConversationHelper decides which messages are dragon-mate messages; all others are shown
        // as plain text.
        return ConversationHelper.isMateMessage(message) ? Type.DRAGON_MATE : Type.TEXT;
    }

    @Override
    public boolean isReceive() {
        return !MessageHelper.isSelfMessage(message);
    }

    /** Null while the sender is unknown. */
    @Override
    public IFriend getSender() {
        ECKUserItem user = UserHelper.getUser(message.sendUserId);
        return user == null ? null : BaseFriend.wrap(user);
    }

    public MessageExtraSpan getMessageSpan() {
        // Built once per wrapper and reused by isSpecialMessage and getSpecialContent. A new
        // wrapper of the same message builds it again.
        if (messageSpan == null) {
            messageSpan = new MessageExtraSpan(message);
        }
        return messageSpan;
    }

    @Override
    public boolean isSpecialMessage() {
        return getMessageSpan().isSpecialMessage();
    }

    @Override
    public Spannable getSpecialContent() {
        return getMessageSpan().getContent();
    }

    @Override
    public String getContent() {
        return message.messageContent;
    }

    @Override
    public long getTime() {
        // The server time, which SystemConversation compares to choose the newer last message.
        return message.serverTime;
    }
}
