/*
 * Adapts an engine channel to the UI's conversation interface. The static wrap methods choose the
 * concrete class from the channel type. Every getter reads the channel's info live from the
 * controller, so a wrapper reflects later changes to that channel. getRecipient picks a friend for
 * a single chat and a kind of group for every other type.
 */
package com.cyvalia.data.model.impl.conversation;

import com.cyvalia.data.model.impl.friend.BaseFriend;
import com.cyvalia.data.model.impl.group.AllianceGroup;
import com.cyvalia.data.model.impl.group.CountryGroup;
import com.cyvalia.data.model.impl.group.CrossGroup;
import com.cyvalia.data.model.impl.group.GlobalGroup;
import com.cyvalia.data.model.impl.group.Group;
import com.cyvalia.data.model.impl.group.LocalGroup;
import com.cyvalia.data.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.BaseRecipient;
import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.user.ECKUserInfo;
import com.lanvetor.user.ECKUserItem;
import com.lanvetor.user.ECKUserManager;

import java.util.List;

/**
 * A channel (ECKChannelController) as a conversation of the UI: a single chat is with a friend,
 * the others with a group of their kind.
 */
public abstract class BaseConversation implements IConversation {

    protected final ECKChannelController controller;
    /**
     * Set by the wrap call; the one-argument wrap passes false.
     */
    protected final boolean hasMoreMessage;

    public BaseConversation(ECKChannelController controller, boolean hasMoreMessage) {
        this.controller = controller;
        this.hasMoreMessage = hasMoreMessage;
    }

    public static IConversation wrap(ECKChannelController controller) {
        return wrap(controller, false);
    }

    /** Null for a missing controller. */
    public static IConversation wrap(ECKChannelController controller, boolean hasMoreMessage) {
        // A controller without channelInfo is treated as missing too, since every getter reads it.
        if (controller == null || controller.channelInfo == null) {
            return null;
        }
        // Only BATTLE gets its own class; every other type, SINGLE included, becomes a
        // Conversation.
        if (controller.channelInfo.getChannelType() == ECKChannelType.BATTLE) {
            return new BattleConversion(controller, hasMoreMessage);
        }
        return new Conversation(controller, hasMoreMessage);
    }

    /**
     * Behaves exactly as wrap does with the same arguments.
     */
    public static IConversation wrapMate(ECKChannelController controller, boolean hasMoreMessage) {
        return wrap(controller, hasMoreMessage);
    }

    @Override
    public ECKChannelController getConversation() {
        return controller;
    }

    @Override
    public ConversationType getType() {
        // The UI type comes from ECKChannelType.toConversationType applied to the current channel
        // type.
        return ECKChannelType.toConversationType(controller.channelInfo.getChannelType());
    }

    @Override
    public IRecipient getRecipient() {
        ECKChannelType type = controller.channelInfo.getChannelType();
        if (type == ECKChannelType.SINGLE) {
            // For a single chat the channel id is looked up as a user id. An unknown user gets a
            // placeholder item holding only that id, so the recipient is never null.
            ECKUserItem user = ECKUserManager.getInstance().getUserItem(controller.channelInfo.getChannelId());
            if (user == null) {
                ECKUserInfo info = new ECKUserInfo();
                info.userId = controller.channelInfo.getChannelId();
                user = new ECKUserItem(info);
            }
            return new BaseRecipient.SingleRecipient(BaseFriend.wrap(user));
        }
        if (type == ECKChannelType.GROUP) {
            return new BaseRecipient.GroupRecipient(new Group(controller));
        }
        // The dragon-mate channels share the country and alliance kinds of group.
        if (type == ECKChannelType.COUNTRY || type == ECKChannelType.DRAGON_MATE_COUNTRY) {
            return new BaseRecipient.GroupRecipient(new CountryGroup(controller));
        }
        if (type == ECKChannelType.ALLIANCE || type == ECKChannelType.DRAGON_MATE_ALLIANCE) {
            return new BaseRecipient.GroupRecipient(new AllianceGroup(controller));
        }
        if (type == ECKChannelType.GLOBAL) {
            return new BaseRecipient.GroupRecipient(new GlobalGroup(controller));
        }
        if (type == ECKChannelType.LOCAL) {
            return new BaseRecipient.GroupRecipient(new LocalGroup(controller));
        }
        // Any type not matched above, BATTLE included, falls back to CrossGroup.
        return new BaseRecipient.GroupRecipient(new CrossGroup(controller));
    }

    @Override
    public IMessage getLastMessage() {
        List<ECKMessageInfo> messages = controller.channelInfo.getMessageList();
        // The last element of the channel's list is taken as the latest message; an empty list
        // gives null.
        return messages.isEmpty() ? null : BaseMessage.wrap(messages.get(messages.size() - 1));
    }

    @Override
    public boolean isSingle() {
        return controller.channelInfo.getChannelType() == ECKChannelType.SINGLE;
    }
}
