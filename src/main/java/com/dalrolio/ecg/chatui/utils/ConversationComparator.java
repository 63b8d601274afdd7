/*
 * Orders conversations for the list by the time of each one's last message. A null conversation or
 * a missing last message reads as time 0.
 */
package com.dalrolio.ecg.chatui.utils;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;

import java.util.Comparator;

/**
 * Newest last message first; a conversation without a last message, or with time 0, goes last.
 */
public class ConversationComparator implements Comparator<IConversation> {
    @Override
    public int compare(IConversation o1, IConversation o2) {
        long time1 = getTime(o1);
        long time2 = getTime(o2);
        if (time1 == time2) {
            return 0;
        }
        // Zero is tested only after equality, so two conversations without messages compare as
        // equal. For example, times 0 and 500 give 1, which puts the empty one after; times 800
        // and 500 give -1.
        if (time1 == 0) {
            return 1;
        }
        if (time2 == 0) {
            return -1;
        }
        return time1 > time2 ? -1 : 1;
    }

    private static long getTime(IConversation conversation) {
        IMessage message = conversation == null ? null : conversation.getLastMessage();
        return message == null ? 0 : message.getTime();
    }
}
