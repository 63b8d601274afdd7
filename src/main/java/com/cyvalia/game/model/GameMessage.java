/*
 * Copies the fields of an engine message into a fixed snapshot for the game, so later changes to
 * the message do not reach it.
 */
package com.cyvalia.game.model;

import com.lanvetor.channel.ECKMessageInfo;

/**
 * A message as JSON for the game (last message, history queries).
 */
public class GameMessage {

    private final String messageId;
    private final String channelId;
    private final int channelType;
    private final String senderId;
    private final String content;
    private final long time;
    private final int showType;
    private final int gameType;
    private final String appExtra;
    private final String userInfo;
    private final String translatedMessage;

    public GameMessage(ECKMessageInfo message) {
        messageId = message.messageUuid;
        channelId = message.channelId;
        // A missing channel type or show type is written as 0.
        channelType = message.channelType == null ? 0 : message.channelType.value();
        senderId = message.sendUserId;
        content = message.messageContent;
        time = message.serverTime;
        showType = message.showType == null ? 0 : message.showType.value();
        gameType = message.gameType;
        appExtra = message.appExtra;
        // The game extra is carried under the name userInfo.
        userInfo = message.gameExtra;
        translatedMessage = message.translatedMessage;
    }
}
