/*
 * Message and conversation utilities for the chat UI. They identify the current user's own
 * messages, delete a conversation from storage and from the channel manager, sort conversations
 * and compare messages for equality. The equality check unwraps UI messages to their payloads and
 * compares ECK messages with isSameMessage rather than equals.
 */
package com.cyvalia.utils;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.db.DBManager;
import com.lanvetor.user.ECKUserItem;
import com.lanvetor.user.ECKUserManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.utils.ConversationComparator;

import java.util.Collections;
import java.util.List;

public class MessageHelper {

    /**
     * A message counts as the user's own only when the sender id and the current user's id are
     * both present and equal; any missing data gives false.
     */
    public static boolean isSelfMessage(ECKMessageInfo messageInfo) {
        if (messageInfo == null || TextUtils.isEmpty(messageInfo.sendUserId)) {
            return false;
        }
        ECKUserItem user = ECKUserManager.getInstance().getCurrentUserItem();
        if (user == null || user.getUserInfo() == null) {
            return false;
        }
        return messageInfo.sendUserId.equals(user.getUserInfo().userId);
    }

    public static boolean deleteConversation(ECKChannelController controller) {
        if (controller == null || controller.channelInfo == null) {
            return false;
        }
        // Drops the channel's stored messages and its row, then the channel itself.
        DBManager.getInstance().deleteMessages(controller.channelInfo, controller.channelInfo.getMessageList().toArray(new ECKMessageInfo[0]));
        DBManager.getInstance().deleteChannel(controller.channelInfo);
        // The return value reflects only the removal from the manager; nothing from the database
        // deletes above is checked.
        return ECKChannelManager.getInstance().removeChannelController(controller);
    }

    public static void sort(List<IConversation> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Collections.sort(list, new ConversationComparator());
    }

    public static boolean isEqualMessage(IMessage message1, IMessage message2) {
        // The non-short-circuit | and & give the same result here as || and &&, because isNull has
        // no side effects. Both null gives true, and exactly one null gives false.
        if (isNull(message1) | isNull(message2)) {
            return isNull(message1) & isNull(message2);
        }

        Object info1 = message1.getMessage();
        Object info2 = message2.getMessage();
        if (isNull(info1) | isNull(info2)) {
            return isNull(info1) & isNull(info2);
        }

        // Two ECK payloads compare with isSameMessage. Any other pair, including one ECK payload
        // and one of another type, falls back to info1.equals(info2).
        if (isECKMessageInfo(info1) & isECKMessageInfo(info2)) {
            return isEqualMessage((ECKMessageInfo) info1, (ECKMessageInfo) info2);
        }

        return info1.equals(info2);
    }

    public static boolean isHornEnable(ConversationType type) {
        return false;
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    private static boolean isECKMessageInfo(Object obj) {
        return obj != null && obj instanceof ECKMessageInfo;
    }

    private static boolean isEqualMessage(ECKMessageInfo message1, ECKMessageInfo message2) {
        if (isNull(message1) | isNull(message2)) {
            return isNull(message1) & isNull(message2);
        }

        return message1.isSameMessage(message2);
    }
}
