/*
 * Holds game-side function names as string constants; each value equals the name of a UnityFunAPI
 * method, which UnityFunAPIImpl sends as the function name.
 */
package com.dalrolio.chat.unity.comm;

/**
 * @deprecated use {@link UnityFunAPI} instead.
 */
@Deprecated
public class UnityFun {
    public static final String NOTIFY_LAST_MESSAGE = "notifyLastMessage";
    public static final String SPECIAL_MESSAGE_CLICK = "specialMessageClick";
    public static final String GET_DIALOG_FROM_GAME = "getDialogFromGame";
    public static final String GET_DIALOG_FROM_GAME_XML = "getDialogFromGameXml";
    public static final String JOIN_ALLIANCE = "joinAlliance";
    public static final String NOTIFY_CURRENT_CHAT_TAB = "notifyCurrentChatTab";
    public static final String SHOE_PLAYER = "showPlayer";

}
