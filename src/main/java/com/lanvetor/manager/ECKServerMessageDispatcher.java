/*
 * Receives the web socket's non-ack frames and routes them. A successful login first sets up the
 * channel controllers (the special ones, then the stored ones with their latest message) and only
 * then asks for missed history. A push updates the senders in the user cache, groups the messages
 * by channel and hands each group to its controller, then passes the batch on for last-message
 * tracking.
 */
package com.lanvetor.manager;

import com.cyvalia.utils.ChannelHelper;
import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.channel.ECKSynHistoryMsgManager;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.network.ECKWebSocketManager;
import com.lanvetor.user.ECKUserInfo;
import com.lanvetor.user.ECKUserManager;
import com.lanvetor.util.ECKSafe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes what the chat server sends to the channels: pushed and history messages go to their
 * channel's controller, their senders to the user cache; after login the missed history is
 * fetched, once the user's country and alliance channels and the stored ones are made.
 */
public class ECKServerMessageDispatcher implements ECKWebSocketManager.Observer {

    private static final ECKServerMessageDispatcher instance = new ECKServerMessageDispatcher();

    public static ECKServerMessageDispatcher getInstance() {
        return instance;
    }

    @Override
    public void onReceive(String cmd, Map<String, Object> data) {
        // A login answer with any code other than 1 is ignored, so no channels or history are set
        // up after a failed login.
        if ("login".equals(cmd) && ECKSafe.intForMapKey(data, "code") == 1) {
            // the user's country and alliance channels are there from the start
            ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.COUNTRY);
            ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.ALLIANCE);
            // and the others stored in the database (single, group...) come back with their last message
            for (ECKChannelInfo stored : ChannelHelper.queryChannelList().blockingGet()) {
                // The stored list comes from blockingGet, which waits for the io-scheduled query;
                // ECKWebSocketManager calls onReceive on the main thread, so that thread waits
                // until the channels are read.
                if (!ECKChannelManager.isSpecialChannel(stored.getChannelType())) {
                    ECKChannelController controller = ECKChannelManager.getInstance().getChannelController(stored.getChannelId(), stored.getChannelType());
                    if (controller != null) {
                        // Loads one message from before the current time, which is enough to give
                        // the channel its latest entry.
                        controller.loadHistoryMessage(System.currentTimeMillis(), 1);
                    }
                }
            }
            // This runs last so that every channel that history can land in already has a
            // controller.
            ECKSynHistoryMsgManager.getInstance().requestHistoryMsgs(null);
        } else if ("push".equals(cmd)) {
            onReceiveServerDatas((ArrayList<Map<String, Object>>) data.get("msgs"));
            ECKSynHistoryMsgManager.getInstance().notifyLastMessage((ArrayList<Map<String, Object>>) data.get("msgs"));
        }
    }

    public void onReceiveServerDatas(ArrayList<Map<String, Object>> serverMessages) {
        if (serverMessages == null) {
            return;
        }
        for (Map<String, Object> map : serverMessages) {
            // Senders are cached before any message is delivered, so a controller that looks up a
            // sender finds the new data.
            Map<String, Object> sender = ECKSafe.mapForMapKey(map, "senderInfo");
            if (sender != null) {
                ECKUserManager.getInstance().updateUserInfo(userInfo(sender));
            }
        }
        Map<String, List<ECKMessageInfo>> byChannel = new LinkedHashMap<>();
        for (ECKMessageInfo message : ECKMessageInfo.parseServerMessages(serverMessages)) {
            // The key joins the type value and the id, so type value 2 with id "g7" gives "2/g7";
            // equal ids of different types stay apart, and LinkedHashMap keeps the channels in
            // first-seen order.
            String key = message.channelType.value() + "/" + message.channelId;
            if (!byChannel.containsKey(key)) {
                byChannel.put(key, new ArrayList<ECKMessageInfo>());
            }
            byChannel.get(key).add(message);
        }
        for (List<ECKMessageInfo> messages : byChannel.values()) {
            // Every list holds at least one message, and all of its messages share the first one's
            // id and type.
            ECKMessageInfo first = messages.get(0);
            ECKChannelController controller = ECKChannelManager.getInstance().getChannelController(first.channelId, first.channelType);
            if (controller != null) {
                controller.receiveMessages(messages);
            }
        }
    }

    private static ECKUserInfo userInfo(Map<String, Object> map) {
        ECKUserInfo info = new ECKUserInfo();
        info.userId = ECKSafe.stringForMapKey(map, "userId");
        info.userName = ECKSafe.stringForMapKey(map, "userName");
        info.headPicUrl = ECKSafe.stringForMapKey(map, "headPicUrl");
        info.allianceId = ECKSafe.stringForMapKey(map, "allianceId");
        info.allianceShortName = ECKSafe.stringForMapKey(map, "allianceShortName");
        info.userLanguage = ECKSafe.stringForMapKey(map, "userLanguage");
        info.extra = ECKSafe.stringForMapKey(map, "extra");
        info.serverId = ECKSafe.intForMapKey(map, "serverId");
        info.allianceRank = ECKSafe.intForMapKey(map, "allianceRank");
        info.cityLevel = ECKSafe.intForMapKey(map, "cityLevel");
        info.lordLevel = ECKSafe.intForMapKey(map, "lordLevel");
        info.lastUpdateTime = ECKSafe.longForMapKey(map, "lastUpdateTime");
        return info;
    }
}
