/*
 * Holds one channel's stored fields and its in-memory messages. A channel is built either fresh
 * from an id and type, which also derives its room id, or from a Channel-table cursor.
 * getContentValues writes the same fields back under the names in COLUMNS, so the cursor
 * constructor and getContentValues must change together. addMessageItemList is the one method here
 * that grows the message list: it drops duplicates through contains and isSameMessage, then
 * restores time order.
 */
package com.lanvetor.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyvalia.utils.Utils;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.util.MessageComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One chat channel: a row of the Channel table, plus its messages held in memory (oldest first).
 */
public class ECKChannelInfo {

    /**
     * Projection for Channel-table reads; it names the columns getContentValues writes, though the
     * cursor constructor never reads isDeleted.
     */
    private static final String[] COLUMNS = {"ChannelType", "ChannelId", "roomId", "memberUids", "ChatRoomOwner",
            "CustomName", "LatestTime", "unreadMessageCount", "lastReadMessageTime", "isDeleted"};

    private String channelId;
    private String roomId;
    private ECKChannelType channelType;
    /**
     * Copy-on-write, so readers iterating the live list from getMessageList never hit a
     * concurrent-modification error while messages are added or re-sorted.
     */
    private final List<ECKMessageInfo> messageList = new CopyOnWriteArrayList<>();

    public long lastMessageTime = -1;
    /** True until a read from the database came back short. */
    public boolean hasMoreMessage = true;
    public String groupName;
    public String chatRoomOwner;
    public List<String> memberUids = new ArrayList<>();
    public int unreadMessageCount;
    public long lastReadMessageTime;

    public ECKChannelInfo() {
    }

    public ECKChannelInfo(String channelId, ECKChannelType channelType) {
        this.channelId = channelId;
        this.channelType = channelType;
        // The room id is derived from type and id here; the other constructors take it from the
        // cursor or leave it to setRoomId.
        this.roomId = Utils.getRoomId(channelType, channelId);
    }

    public ECKChannelInfo(Cursor cursor) {
        channelType = ECKChannelType.fromInt(cursor.getInt(cursor.getColumnIndex("ChannelType")));
        channelId = cursor.getString(cursor.getColumnIndex("ChannelId"));
        roomId = cursor.getString(cursor.getColumnIndex("roomId"));
        String members = cursor.getString(cursor.getColumnIndex("memberUids"));
        // A null or empty column leaves the list empty rather than holding one empty id; "a,b"
        // becomes [a, b], the form TextUtils.join writes back.
        if (!TextUtils.isEmpty(members)) {
            memberUids.addAll(Arrays.asList(members.split(",")));
        }
        chatRoomOwner = cursor.getString(cursor.getColumnIndex("ChatRoomOwner"));
        groupName = cursor.getString(cursor.getColumnIndex("CustomName"));
        lastMessageTime = cursor.getLong(cursor.getColumnIndex("LatestTime"));
        unreadMessageCount = cursor.getInt(cursor.getColumnIndex("unreadMessageCount"));
        lastReadMessageTime = cursor.getLong(cursor.getColumnIndex("lastReadMessageTime"));
    }

    public static String[] getSelectArrays() {
        // Returns a copy, so callers cannot change the shared projection.
        return COLUMNS.clone();
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public ECKChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ECKChannelType channelType) {
        this.channelType = channelType;
    }

    /** The live list of messages in memory, oldest first. */
    public List<ECKMessageInfo> getMessageList() {
        return messageList;
    }

    /**
     * Adds the messages not held yet and keeps the list in time order; the list may be the live
     * list itself, after the caller added to it.
     */
    public void addMessageItemList(List<ECKMessageInfo> list) {
        if (list == null) {
            return;
        }
        // Iterates a copy. When list is messageList itself, its entries match themselves in
        // contains and are not added twice.
        for (ECKMessageInfo message : new ArrayList<>(list)) {
            if (message != null && !contains(message)) {
                messageList.add(message);
            }
        }
        // Sorts a copy and swaps it in only when the order changed, so appending already in time
        // order needs no clear and refill.
        List<ECKMessageInfo> sorted = new ArrayList<>(messageList);
        Collections.sort(sorted, new MessageComparator());
        if (!sorted.equals(messageList)) {
            messageList.clear();
            messageList.addAll(sorted);
        }
    }

    boolean contains(ECKMessageInfo message) {
        for (ECKMessageInfo held : messageList) {
            // Checks identity first, then a server or local uuid match through isSameMessage.
            if (held == message || held.isSameMessage(message)) {
                return true;
            }
        }
        return false;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // A null type is stored as 0 and a null room id as an empty string.
        values.put("ChannelType", channelType == null ? 0 : channelType.value());
        values.put("ChannelId", channelId);
        values.put("roomId", roomId == null ? "" : roomId);
        values.put("memberUids", TextUtils.join(",", memberUids));
        values.put("ChatRoomOwner", chatRoomOwner);
        values.put("CustomName", groupName);
        values.put("LatestTime", lastMessageTime);
        values.put("unreadMessageCount", unreadMessageCount);
        values.put("lastReadMessageTime", lastReadMessageTime);
        // Every save marks the row as not deleted, so storing a channel again brings back a row
        // flagged as deleted.
        values.put("isDeleted", 0);
        return values;
    }

    /**
     * Channels built only for a view (dragon mate, battle) or without an id are not stored.
     */
    public boolean needNotSaveDB() {
        return TextUtils.isEmpty(channelId) || channelType == null || channelType == ECKChannelType.DRAGON_MATE
                || channelType == ECKChannelType.BATTLE || channelType == ECKChannelType.DEFAULT;
    }
}
