/*
 * One static call that forwards the current chat id and type to the registered game API;
 * ChatApiManager.initApi must have run first.
 */
package com.dalrolio.ecg.chatui.helper;

import com.dalrolio.ecg.chatui.manager.ChatApiManager;

/**
 * Tells the game which chat the screens show.
 */
public class GameAction {
    /** A null id with type -1 tells the game that no single chat is current. */
    public static void setCurrentConversationToGame(String conversationId, int type) {
        ChatApiManager.getInstance().getGame().onSingleChatCommon(conversationId, type);
    }
}
