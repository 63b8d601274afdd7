/*
 * Manages one channel's messages across memory, the database and the web socket. Sending adds a
 * local Sending message first, then updates it when the server answers. Receiving drops messages
 * already held, stores the new ones and notifies listeners and MessageWrapper. History loads read
 * from the database only. channelInfo holds the message list that all three paths change.
 */
package com.lanvetor.channel;

import com.cyvalia.listener.MessageWrapper;
import com.cyvalia.utils.ConversationHelper;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.common.ECKMessageStatu;
import com.lanvetor.common.ECKResultHander;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.network.ECKWebSocketManager;
import com.lanvetor.user.ECKUserManager;
import com.lanvetor.util.ECKSafe;
import com.lanvetor.util.TimeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One chat channel at work: its messages in memory and in the database, sending through the chat
 * server's web socket, and its listeners.
 */
public class ECKChannelController {

    public ECKChannelInfo channelInfo;

    /**
     * A copy-on-write list lets listeners add or remove themselves during a callback without a
     * ConcurrentModificationException. Each loop sees the list as it was when it started.
     */
    private final List<ECKChannelControllerListener> listeners = new CopyOnWriteArrayList<>();

    public ECKChannelController(ECKChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    /**
     * Shows and stores the message as Sending, then sends it; the server's acknowledgement gives
     * it its id and server time (SendSuccess), a refusal or lost link makes it SendFail. The
     * handler gets the server's answer either way.
     */
    public void sendMessage(String content, ECKMessageShowType showType, String appExtra, String roomList,
                            int gameChannelId, String userInfo, final ECKResultHander hander) {
        final ECKMessageInfo message = new ECKMessageInfo();
        // The local uuid identifies the message before the server gives it an id, and it travels
        // to the server as localUuid.
        message.addLocalMessageUuid();
        message.channelId = channelInfo.getChannelId();
        message.channelType = channelInfo.getChannelType();
        message.sendUserId = ECKUserManager.getInstance().getCurrentUserId();
        message.messageContent = content;
        // A null showType is sent and stored as NORMAL.
        message.showType = showType == null ? ECKMessageShowType.NORMAL : showType;
        message.appExtra = appExtra;
        message.gameExtra = userInfo;
        // This is a provisional local time. On success the server's time replaces it.
        message.serverTime = TimeManager.getInstance().getCurrentTimeMS();
        message.messageStatu = ECKMessageStatu.Sending;
        // Memory, then the database, then the listeners, all before the network call, so the
        // message shows at once even if the socket never answers.
        channelInfo.getMessageList().add(message);
        ECKDBManager.getInstance().getMessageDB().insertMessage(channelInfo, message);
        for (ECKChannelControllerListener listener : listeners) {
            listener.onMessageSend(channelInfo, message);
        }

        Map<String, Object> data = new HashMap<>();
        data.put("localUuid", message.localMessageUuid);
        data.put("channelType", message.channelType.value());
        data.put("channelId", message.channelId);
        data.put("content", content);
        data.put("showType", message.showType.value());
        data.put("appExtra", appExtra);
        data.put("userInfo", userInfo);
        data.put("roomList", roomList);
        data.put("gameChannelId", gameChannelId);
        ECKWebSocketManager.getInstance().sendMessage(data, new ECKResultHander() {
            @Override
            public void callback(Map<String, Object> result) {
                Map<String, Object> sent = ECKSafe.mapForMapKey(result, "msg");
                // Success needs both code 1 and a msg map. A code of 1 without msg counts as a
                // failure.
                if (ECKSafe.intForMapKey(result, "code") == 1 && sent != null) {
                    message.messageUuid = ECKSafe.stringForMapKey(sent, "msgId");
                    message.serverTime = ECKSafe.longForMapKey(sent, "time");
                    message.messageStatu = ECKMessageStatu.SendSuccess;
                    // the server's time may place it after messages that came in meanwhile
                    channelInfo.addMessageItemList(channelInfo.getMessageList());
                } else {
                    message.messageStatu = ECKMessageStatu.SendFail;
                }
                // The stored row is updated in both outcomes, so a failed send stays in the
                // database as SendFail.
                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, message);
                if (message.messageStatu == ECKMessageStatu.SendSuccess) {
                    MessageWrapper.getInstance().notifySendSuccess(message);
                    // Only a successful send passes on the server's msg map, wrapped in a one-item
                    // list.
                    ECKSynHistoryMsgManager.getInstance().notifyLastMessage(new ArrayList<>(Collections.singletonList(sent)));
                }
                // The handler is optional and is always called last, after memory and the database
                // reflect the outcome.
                if (hander != null) {
                    hander.callback(result);
                }
            }
        });
    }

    /**
     * Keeps the messages not held yet, in memory and in the database, and tells the listeners. The
     * country and alliance channels keep dragon-mate messages out of memory, as their loads from
     * the database do (the mate view reads them from there).
     */
    public void receiveMessages(List<ECKMessageInfo> messages) {
        // Messages already in channelInfo are dropped. The ones kept take this channel's id,
        // whatever id they arrived with.
        List<ECKMessageInfo> fresh = new ArrayList<>();
        for (ECKMessageInfo message : messages) {
            if (!messageListIsContainMessage(message)) {
                message.channelId = channelInfo.getChannelId();
                fresh.add(message);
            }
        }
        // An all-duplicate batch returns here, with no database write and no notifications.
        if (fresh.isEmpty()) {
            return;
        }
        List<ECKMessageInfo> held = new ArrayList<>();
        for (ECKMessageInfo message : fresh) {
            // A message is kept in memory unless the channel is special and the message is a mate
            // message. For example, a mate message in a special channel is stored but not held,
            // while any other message is held.
            if (!ECKChannelManager.isSpecialChannel(channelInfo.getChannelType()) || !ConversationHelper.isMateMessage(message)) {
                held.add(message);
            }
        }
        channelInfo.addMessageItemList(held);
        // The database gets every new message, including the mate messages left out of memory.
        ECKDBManager.getInstance().getMessageDB().insertMessageList(channelInfo, fresh);
        for (ECKChannelControllerListener listener : listeners) {
            listener.onReceive(channelInfo);
        }
        // MessageWrapper hears of each message one by one, after the listeners have had the
        // channel as a whole.
        for (ECKMessageInfo message : fresh) {
            MessageWrapper.getInstance().notifyReceive(message);
        }
    }

    /**
     * Reads up to count stored messages older than time into memory.
     */
    public void loadHistoryMessage(long time, int count) {
        // Results come from the database only. The server is not asked.
        List<ECKMessageInfo> list = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(channelInfo, time, count);
        channelInfo.addMessageItemList(list);
        // hasMoreMessage means the page came back full. For example, count 20 with 20 rows gives
        // true even if nothing older remains, and the next call, returning 0 rows, gives false.
        notifyListenerLoadHistoryMessageFinish(channelInfo.getChannelId(), channelInfo.getChannelType(), list.size() >= count);
    }

    public boolean messageListIsContainMessage(ECKMessageInfo message) {
        // null is never contained, so receiveMessages treats a null entry as new.
        return message != null && channelInfo.contains(message);
    }

    public void notifyListenerLoadHistoryMessageFinish(String channelId, ECKChannelType channelType, boolean hasMoreMessage) {
        for (ECKChannelControllerListener listener : listeners) {
            listener.loadHistoryMessageFinish(channelId, channelType, hasMoreMessage);
        }
    }

    public void addListener(ECKChannelControllerListener listener) {
        // null listeners and listeners added a second time are ignored, so each listener hears
        // every event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ECKChannelControllerListener listener) {
        listeners.remove(listener);
    }
}
