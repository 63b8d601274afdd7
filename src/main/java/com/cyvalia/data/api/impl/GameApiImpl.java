/*
 * Serves the chat UI's requests to the host game. Player display, last-message and room changes
 * are forwarded to the Unity side through UnityManager. Shield, report and ban calls build request
 * objects and return the Single from ChatCommonManager for the caller to subscribe. Room changes
 * are tracked in two fields so the game hears a quit for the old room before a join for the new
 * one. The remaining actions are empty, and their numeric and boolean queries return 0 or false.
 */
package com.cyvalia.data.api.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.lanvetor.common.ECKChannelType;
import com.lanvetor.user.ECKUserItem;
import com.lanvetor.user.ECKUserManager;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.service.manager.ChatCommonManager;
import com.cyvalia.service.model.BanUserMessageInfo;
import com.cyvalia.service.model.ReportMessageInfo;
import com.cyvalia.service.model.ReportUserInfo;
import com.cyvalia.service.model.ShieldInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.data.api.GameApi;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IFriend;

import io.reactivex.Single;

import java.util.ArrayList;

public class GameApiImpl implements GameApi {

    private static final String TAG = GameApiImpl.class.getSimpleName();
    /**
     * Room last reported to the game; together with the type it decides whether a quit must be
     * sent before the next join.
     */
    private String currentConversationId;
    /**
     * -1 means no room is reported; any value of 0 or more is a room the game was told about.
     */
    private int currentConversationType = -1;

    @Override
    public void getRedPackageStatus(String redPackageId) {
    }

    /**
     * A null friend or empty friend id is ignored; otherwise the game is asked to show that
     * player.
     */
    @Override
    public void showPlayer(IFriend iFriend) {
        if(iFriend == null || TextUtils.isEmpty(iFriend.getFriendId())){
            return;
        }
        UnityManager.getInstance().getAPI().showPlayer(iFriend.getFriendId());
    }

    /**
     * Empty ids are dropped before logging and forwarding.
     */
    @Override
    public void notifyLastMessage(String messageId) {
        if(TextUtils.isEmpty(messageId)){
            return;
        }

        SDKLog.d(TAG, "notifyLastMessage message:"+messageId);
        UnityManager.getInstance().getAPI().notifyLastMessage(messageId);
    }

    @Override
    public void shieldUser(String userId, String userName) {
    }

    @Override
    public void showEquipment(String equipId) {
    }

    @Override
    public void joinAlliance(String alliance, String name) {
    }

    @Override
    public void pickRedPackage(String pickId) {
    }

    @Override
    public void gotoCoordinate(String coordinate, String monsterType) {
    }

    @Override
    public void viewAllianceTreasure(String treasureId) {
    }

    @Override
    public void showEmojSubscribActivity() {
    }

    @Override
    public void viewRallyInfo(String rallyId) {
    }

    @Override
    public void viewBattleReport(String reportId, String variables) {
    }

    @Override
    public void buyChatBubble() {
    }

    @Override
    public int getHornBanedTime() {
        return 0;
    }

    @Override
    public void quitGroup(String conversationId) {
    }

    @Override
    public void addMembers(String conversationId, ArrayList<String> memberIds) {
    }

    @Override
    public void renameGroup(String conversationId, String name) {
    }

    @Override
    public void createGroup(String name, ArrayList<String> memberIds) {
    }

    @Override
    public void banPlayer(String defPlayerId, int hideChat, String sendChatTime, boolean showOptions) {
    }

    @Override
    public void unShieldUser(String user, String content) {
    }

    @Override
    public void showAllianceHelp(String helpInfo) {
    }

    @Override
    public void viewFirstKill(String metaData) {
    }

    @Override
    public void viewDetectReport(String reportId, String path) {
    }

    @Override
    public void viewLotteryShare() {
    }

    @Override
    public void viewVipLottery(String lotteryId) {
    }

    @Override
    public void viewAllianceTaskShare() {
    }

    /**
     * Always false, so every coin check fails.
     */
    @Override
    public boolean isCornEnough(int corn) {
        return false;
    }

    @Override
    public void viewRedPackage(String packageId) {
    }

    @Override
    public void doHostAction(String hostType, String base, String eventType, String order, boolean hasAccount) {
    }

    @Override
    public void doHostAction(String hostType, String base, String eventType, String order, boolean hasAccount, boolean updateCheck) {
    }

    @Override
    public void sendMail(String target, String title) {
    }

    @Override
    public void onGoldCoinFountain(String type, int coins) {
    }

    /**
     * Example: with room ("a", 1) recorded, a call with ("b", 2) sends quit for a/1 then join for
     * b/2; a later call with ("b", -1) sends quit for b/2, records -1 and sends no join; repeating
     * the same id and type does nothing.
     */
    @Override
    public void onSingleChatCommon(String conversationId, int type) {
        // The game hears the room left, then the room entered; type -1 means no room is shown.
        if (TextUtils.equals(currentConversationId, conversationId) && currentConversationType == type) {
            return;
        }
        if (currentConversationType >= 0) {
            UnityManager.getInstance().getAPI().notifyRoomQuit(currentConversationId, currentConversationType);
        }
        // State is recorded before the join so the next call compares against the new room even
        // when no join is sent.
        currentConversationId = conversationId;
        currentConversationType = type;
        if (type >= 0) {
            UnityManager.getInstance().getAPI().notifyRoomJoin(conversationId, type);
        }
    }

    @Override
    public void showGameActivity(Activity ctx, boolean destroy) {
    }

    @Override
    public void showGamePopupView(int popupType, String url) {
    }

    @Override
    public boolean isShieldFriend(String friendId) {
        return ECKUserManager.getInstance().isShieldUser(friendId);
    }

    /**
     * Local shield state changes first, and only for a user ECKUserManager knows; the server
     * request is returned for the caller to subscribe, and this class does not revert the local
     * change if it fails.
     */
    @Override
    public Single<Boolean> shieldFriend(String userId) {
        ShieldInfo shieldInfo = new ShieldInfo(ChatSDKManager.getInstance().getGameContext().getAppId(), ECKUserManager.getInstance().getCurrentUserId(), userId);
        ECKUserItem userItem = ECKUserManager.getInstance().getUserItem(userId);
        if (userItem != null) {
            ECKUserManager.getInstance().shieldUserItem(userItem, userId);
        }
        return ChatCommonManager.getInstance().shieldUser(shieldInfo);
    }

    /**
     * Clears the local shield before returning the server request, without checking that the user
     * is known.
     */
    @Override
    public Single<Boolean> unShieldFriend(String userId) {
        ShieldInfo shieldInfo = new ShieldInfo(ChatSDKManager.getInstance().getGameContext().getAppId(), ECKUserManager.getInstance().getCurrentUserId(), userId);
        ECKUserManager.getInstance().unshieldUserItem(userId);
        return ChatCommonManager.getInstance().unShieldUser(shieldInfo);
    }

    /**
     * A conversation type with no channel mapping is sent as channel value 0.
     */
    @Override
    public Single<Boolean> reportMessage(String targetId, String chatId, String messageId, ConversationType type) {
        ECKChannelType channelType = ECKChannelType.fromConversationType(type);
        ReportMessageInfo reportMessageInfo = new ReportMessageInfo(ChatSDKManager.getInstance().getGameContext().getAppId(), ECKUserManager.getInstance().getCurrentUserId(), targetId, chatId, messageId, channelType == null ? 0 : channelType.value());
        return ChatCommonManager.getInstance().reportUserMessage(reportMessageInfo);
    }

    @Override
    public Single<Boolean> reportPhoto(String userId) {
        ReportUserInfo info = new ReportUserInfo(ChatSDKManager.getInstance().getGameContext().getAppId(), ECKUserManager.getInstance().getCurrentUserId(), userId);
        return ChatCommonManager.getInstance().reportUserPhoto(info);
    }

    @Override
    public Single<Boolean> banMessage(String friendId, long duration) {
        // The duration is passed through unchanged; unBanMessage below builds the same request
        // type with a duration of 0.
        BanUserMessageInfo info = new BanUserMessageInfo(ChatSDKManager.getInstance().getGameContext().getAppId(), friendId, duration);
        return ChatCommonManager.getInstance().banUserMessage(info);
    }

    @Override
    public Single<Boolean> unBanMessage(String friendId) {
        BanUserMessageInfo info = new BanUserMessageInfo(ChatSDKManager.getInstance().getGameContext().getAppId(), friendId, 0L);
        return ChatCommonManager.getInstance().unBanUserMessage(info);
    }

    /**
     * This overload does nothing; the Single-returning overload above sends the unban.
     */
    @Override
    public void unBanMessage(String senderId, boolean isAllianceChannel) {
    }

    @Override
    public void reportUserPhoto(String userId) {
    }

    @Override
    public void reportTranslateOptiminze(String translateId) {
    }

    @Override
    public void inviteJoinAlliance(String allianceId, String userId) {

    }

    /**
     * Always 0.
     */
    @Override
    public int isHornEnough() {
        return 0;
    }

}
