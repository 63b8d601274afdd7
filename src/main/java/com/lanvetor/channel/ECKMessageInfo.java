/*
 * Carries one chat message between three forms: a chat-table row read by the cursor constructor, a
 * server map read by parseServerMessages, and the ContentValues that getContentValues writes back.
 * COLUMNS must name the same columns in both directions, and these match the chat table that
 * ChatContentProvider creates. Messages are told apart by server uuid or, before the server
 * answers, by the local uuid that addLocalMessageUuid assigns. isSameMessage compares these ids so
 * that ECKChannelInfo can drop duplicates.
 */
package com.lanvetor.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanvetor.common.ECKChannelType;
import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.common.ECKMessageStatu;
import com.lanvetor.user.ECKUserManager;
import com.lanvetor.util.ECKSafe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One chat message: a row of a channel's chat table, and what the chat server sends
 * (keys msgId, localUuid, channelId, channelType, sender, content, time, gameType, showType,
 * appExtra, userInfo).
 */
public class ECKMessageInfo {

    private static final String[] COLUMNS = {"CreateTime", "serverUUid", "localMessageUuid", "ChannelId",
            "ChannelType", "SenderId", "Contents", "gameType", "showType", "appExtra", "gameExtra", "Status",
            "OriginalLang", "TranslatedLang", "TranslateMsg"};

    public long serverTime;
    public String messageUuid;
    public String localMessageUuid;
    public String channelId;
    public ECKChannelType channelType;
    public String sendUserId;
    public String messageContent;
    public int gameType;
    public ECKMessageShowType showType = ECKMessageShowType.NORMAL;
    public String appExtra;
    /** The game's own data sent along with the message (its userInfo). */
    public String gameExtra;
    /**
     * Messages count as received unless a sender sets another status.
     */
    public ECKMessageStatu messageStatu = ECKMessageStatu.Received;
    public String originalLanguage;
    public String translatedLanguage;
    public String translatedMessage;

    public ECKMessageInfo() {
    }

    /**
     * Missing columns read as null or 0 through the helpers below, so a cursor with a narrower
     * projection still builds a message.
     */
    public ECKMessageInfo(Cursor cursor) {
        serverTime = getLong(cursor, "CreateTime");
        messageUuid = getString(cursor, "serverUUid");
        localMessageUuid = getString(cursor, "localMessageUuid");
        channelId = getString(cursor, "ChannelId");
        // ChannelType is read as a long and narrowed, since getLong is the helper that reports 0
        // for an absent column.
        channelType = ECKChannelType.fromInt((int) getLong(cursor, "ChannelType"));
        sendUserId = getString(cursor, "SenderId");
        messageContent = getString(cursor, "Contents");
        gameType = (int) getLong(cursor, "gameType");
        showType = ECKMessageShowType.fromInt((int) getLong(cursor, "showType"));
        appExtra = getString(cursor, "appExtra");
        gameExtra = getString(cursor, "gameExtra");
        messageStatu = ECKMessageStatu.fromInt((int) getLong(cursor, "Status"));
        originalLanguage = getString(cursor, "OriginalLang");
        translatedLanguage = getString(cursor, "TranslatedLang");
        translatedMessage = getString(cursor, "TranslateMsg");
    }

    public static String[] getMsgTableArrays() {
        return COLUMNS.clone();
    }

    /**
     * Messages as the server sends them. A single chat's channelId "a_b" names both users and
     * becomes the other user's id, the id of the local single conversation.
     */
    public static List<ECKMessageInfo> parseServerMessages(ArrayList<Map<String, Object>> serverMessages) {
        List<ECKMessageInfo> list = new ArrayList<>();
        // A null input gives an empty, mutable list.
        if (serverMessages == null) {
            return list;
        }
        for (Map<String, Object> map : serverMessages) {
            // Null entries are dropped, so the result can be shorter than the input.
            if (map == null) {
                continue;
            }
            ECKMessageInfo info = new ECKMessageInfo();
            info.messageUuid = ECKSafe.stringForMapKey(map, "msgId");
            info.localMessageUuid = ECKSafe.stringForMapKey(map, "localUuid");
            info.channelType = ECKChannelType.fromInt(ECKSafe.intForMapKey(map, "channelType"));
            info.channelId = ECKSafe.stringForMapKey(map, "channelId");
            info.sendUserId = ECKSafe.stringForMapKey(map, "sender");
            info.messageContent = ECKSafe.stringForMapKey(map, "content");
            info.serverTime = ECKSafe.longForMapKey(map, "time");
            info.gameType = ECKSafe.intForMapKey(map, "gameType");
            info.showType = ECKMessageShowType.fromInt(ECKSafe.intForMapKey(map, "showType"));
            info.appExtra = ECKSafe.stringForMapKey(map, "appExtra");
            info.gameExtra = ECKSafe.stringForMapKey(map, "userInfo");
            // Example: with current user "u1", both "u1_u2" and "u2_u1" become "u2". An id without
            // exactly one underscore stays as sent. With no user logged in, ids[0] is taken, since
            // equals(null) is false.
            if (info.channelType == ECKChannelType.SINGLE && info.channelId != null) {
                String[] ids = info.channelId.split("_");
                String me = ECKUserManager.getInstance().getCurrentUserId();
                if (ids.length == 2) {
                    info.channelId = ids[0].equals(me) ? ids[1] : ids[0];
                }
            }
            list.add(info);
        }
        return list;
    }

    /**
     * Keeps an existing local uuid, so a message sent again still matches its first copy through
     * isSameMessage.
     */
    public void addLocalMessageUuid() {
        if (TextUtils.isEmpty(localMessageUuid)) {
            localMessageUuid = UUID.randomUUID().toString();
        }
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("CreateTime", serverTime);
        values.put("serverUUid", messageUuid);
        values.put("localMessageUuid", localMessageUuid);
        values.put("ChannelId", channelId);
        values.put("ChannelType", channelType == null ? 0 : channelType.value());
        values.put("SenderId", sendUserId);
        values.put("Contents", messageContent);
        values.put("gameType", gameType);
        // A null show type is stored as NORMAL's 0.
        values.put("showType", showType == null ? 0 : showType.value());
        values.put("appExtra", appExtra);
        values.put("gameExtra", gameExtra);
        // Status is stored by ordinal, which ECKMessageStatu.fromInt reads back, so reordering the
        // enum constants changes what stored rows mean.
        values.put("Status", messageStatu == null ? ECKMessageStatu.Received.ordinal() : messageStatu.ordinal());
        values.put("OriginalLang", originalLanguage);
        values.put("TranslatedLang", translatedLanguage);
        values.put("TranslateMsg", translatedMessage);
        return values;
    }

    /**
     * The same server message, or for one not yet acknowledged, the same local message.
     */
    public boolean isSameMessage(ECKMessageInfo other) {
        if (other == null) {
            return false;
        }
        // Example: two messages with messageUuid "s1" match even when their local uuids differ.
        // With differing or empty server uuids, equal localMessageUuid values such as "l1" still
        // match. Two messages whose ids are all empty never match.
        if (!TextUtils.isEmpty(messageUuid) && messageUuid.equals(other.messageUuid)) {
            return true;
        }
        return !TextUtils.isEmpty(localMessageUuid) && localMessageUuid.equals(other.localMessageUuid);
    }

    private static String getString(Cursor cursor, String column) {
        // An absent column gives index -1, which is read here as null rather than passed to the
        // cursor.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
