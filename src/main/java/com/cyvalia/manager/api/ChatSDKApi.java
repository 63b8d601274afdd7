/*
 * The game's calls into the chat: set up or update the user, open the chat screen, send messages,
 * read the last and past messages, and feed in a new last message.
 */
package com.cyvalia.manager.api;

import android.app.Activity;

import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKMessageShowType;

/**
 * The chat SDK calls the game makes (ChatSDKApiImpl). Types are ECKChannelType numbers; tab ids
 * are ChatTab values; results for the game are JSON.
 */
public interface ChatSDKApi {
    void initSDK(String userId, String userName, String avatarUrl, long sid, int countryId, int tableId,
                 String flag, int level, String allianceTag, String allianceName, int channelId, String kingdomId);

    void updateUser(String userId, String userName, String avatarUrl, long sid, int countryId, int tableId,
                    String flag, int level, String allianceTag, String allianceName, int channelId, String kingdomId);

    void showChatActivity(Activity activity, int type, String id);

    /**
     * The last message can be looked up two ways: by channel type number and channel id here, or
     * by ChatTab value below; both give JSON.
     */
    String queryLastMessage(int type, String id);

    String queryLastMessage(int tabId);

    void sendMessage(int type, String id, String content, ECKMessageShowType showType, String roomList, int channelId, String userInfo);

    String queryHistoryMessage(int type, String id, long date, int count, boolean isReverse);

    void updateLastMessage(ECKMessageInfo message);
}
