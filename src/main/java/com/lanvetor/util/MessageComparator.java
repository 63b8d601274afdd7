/*
 * Orders chat messages by server time for sorting.
 */
package com.lanvetor.util;

import com.lanvetor.channel.ECKMessageInfo;

import java.util.Comparator;

/**
 * Oldest first, by serverTime; a null entry compares as equal.
 */
public class MessageComparator implements Comparator<ECKMessageInfo> {

    @Override
    public int compare(ECKMessageInfo o1, ECKMessageInfo o2) {
        if (o1 == null || o2 == null) {
            return 0;
        }
        // Long.compare avoids the overflow that subtracting two times could cause.
        return Long.compare(o1.serverTime, o2.serverTime);
    }
}
