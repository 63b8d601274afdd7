/*
 * Interface only; every call reaches the implementation registered in ChatApiManager through
 * getGame(). Most methods return nothing, so the caller learns no outcome from them. The
 * Single<Boolean> methods deliver their answer through the returned Single. A few others answer at
 * once with a boolean or an int.
 */
package com.dalrolio.ecg.chatui.data.api;

import android.app.Activity;

import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IFriend;

import io.reactivex.Single;

import java.util.ArrayList;

/**
 * Calls from the chat UI to the game (implemented by the SDK's GameApiImpl): player and game screens,
 * last-message notices, and the moderation requests (shield, report, ban) that return the server's answer.
 */
public interface GameApi {

    void getRedPackageStatus(String redPackageId);

    void showPlayer(IFriend friend);

    void notifyLastMessage(String messageId);

    void shieldUser(String userId, String userName);

    void showEquipment(String equipId);

    void joinAlliance(String alliance, String name);

    void pickRedPackage(String pickId);

    void gotoCoordinate(String coordinate, String monsterType);

    void viewAllianceTreasure(String treasureId);

    void showEmojSubscribActivity();

    void viewRallyInfo(String rallyId);

    void viewBattleReport(String reportId, String variables);

    void buyChatBubble();

    /**
     * Returns an int rather than a boolean.
     */
    int getHornBanedTime();

    void quitGroup(String conversationId);

    void addMembers(String conversationId, ArrayList<String> memberIds);

    void renameGroup(String conversationId, String name);

    void createGroup(String name, ArrayList<String> memberIds);

    void banPlayer(String defPlayerId, int hideChat, String sendChatTime, boolean showOptions);

    void unShieldUser(String user, String content);

    void showAllianceHelp(String helpInfo);

    void viewFirstKill(String metaData);

    void viewDetectReport(String reportId, String path);

    void viewLotteryShare();

    void viewVipLottery(String lotteryId);

    void viewAllianceTaskShare();

    boolean isCornEnough(int corn);

    void viewRedPackage(String packageId);

    void doHostAction(String hostType, String base, String eventType, String order, boolean hasAccount);

    /**
     * Separate overload that adds updateCheck; the five-argument form is not defined in terms of
     * this one.
     */
    void doHostAction(String hostType, String base, String eventType, String order, boolean hasAccount, boolean updateCheck);

    void sendMail(String target, String title);

    void onGoldCoinFountain(String type, int coins);

    /**
     * GameAction calls this with the current conversation id and type, and with null and -1 when
     * no conversation is current.
     */
    void onSingleChatCommon(String conversationId, int type);

    void showGameActivity(Activity activity, boolean destroy);

    void showGamePopupView(int popupType, String url);

    /**
     * Answers at once, unlike shieldFriend and unShieldFriend below, which answer through a
     * Single.
     */
    boolean isShieldFriend(String friendId);

    Single<Boolean> shieldFriend(String userId);

    Single<Boolean> unShieldFriend(String userId);

    Single<Boolean> reportMessage(String targetId, String chatId, String messageId, ConversationType type);

    Single<Boolean> reportPhoto(String userId);

    Single<Boolean> banMessage(String friendId, long duration);

    Single<Boolean> unBanMessage(String friendId);

    /**
     * Overload of the Single-returning unBanMessage that takes a sender id and a boolean channel
     * flag; this form returns nothing.
     */
    void unBanMessage(String senderId, boolean isAllianceChannel);

    void reportUserPhoto(String userId);

    void reportTranslateOptiminze(String translateId);

    void inviteJoinAlliance(String allianceId, String userId);

    /**
     * Returns an int, unlike isCornEnough, which returns a boolean.
     */
    int isHornEnough();
}
