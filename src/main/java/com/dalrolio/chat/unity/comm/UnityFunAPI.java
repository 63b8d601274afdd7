/*
 * Declares the calls made into the game: notifications, dialog lookups that return strings, and
 * room join and quit callbacks carrying a channel id and numeric type.
 */
package com.dalrolio.chat.unity.comm;

public interface UnityFunAPI {
  void notifyLastMessage(String str);

  void showPlayer(String str);

  void specialMessageClick(String str);

  String getDialogFromGame(String str);

  String getDialogFromGameXml(String str);

  void joinAlliance();

  void notifyCurrentChatTab(int i);

  void notifyChatInitFinish();

  void notifyRoomJoin(String channelId, int channelType);

  void notifyRoomQuit(String channelId, int channelType);
}
