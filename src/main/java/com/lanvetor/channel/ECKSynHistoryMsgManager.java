/*
 * Fetches the current user's chat history from the server in one POST request, then walks the
 * returned channel list. For each channel it works out the local channel id, refreshes group info
 * or looks up a channel controller, hands the channel's messages to ECKServerMessageDispatcher,
 * and asks the controller to load history. Across all channels it tracks the largest lastMsgTime
 * and stores it per user in SharedPreManager. The next request sends that stored value back as
 * last_time. The message list kept from that pass is sorted by server time, and its newest message
 * goes to the chat SDK API and, when the config allows it, to the game.
 */
package com.lanvetor.channel;

import android.text.TextUtils;
import android.util.Log;

import com.lanvetor.common.ECKChannelType;
import com.lanvetor.common.ECKExceptionHander;
import com.lanvetor.group.ECKGroupManager;
import com.lanvetor.http.ECKHttpFinishHander;
import com.lanvetor.http.ECKHttpManager;
import com.lanvetor.manager.ECKServerMessageDispatcher;
import com.lanvetor.user.ECKUserItem;
import com.lanvetor.user.ECKUserManager;
import com.lanvetor.util.ECKLog;
import com.lanvetor.util.ECKSafe;
import com.lanvetor.util.MD5;
import com.lanvetor.util.TimeManager;
import com.cyvalia.game.model.GameMessage;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.SharedPreManager;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ECKSynHistoryMsgManager {

    /**
     * The one shared instance, created on the first getInstance call.
     */
    private static ECKSynHistoryMsgManager instance;

    private final String GZIP = "1";
    private final String TAG = "ECKSynHistoryMsgManager";

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private ECKSynHistoryMsgManager(){

    }

    /**
     * The outer null check skips locking once the instance exists. The inner check, made while
     * holding the class lock, stops two threads that both passed the outer check from each
     * creating an instance.
     */
    public static ECKSynHistoryMsgManager getInstance(){
        if(instance == null){
            synchronized (ECKSynHistoryMsgManager.class){
                if(instance == null){
                    instance = new ECKSynHistoryMsgManager();
                }
            }
        }

        return instance;
    }



    /**
     * The request body is an empty map, and the server's answer arrives in the callback.
     * finishHander is called only when the response reports success and carries a non-empty data
     * list; it receives the HTTP layer's exception.
     */
    public void requestHistoryMsgs(final ECKExceptionHander finishHander){

        // The same timestamp goes into both the t parameter and the MD5 input inside the URL.
        long currentTime = TimeManager.getInstance().getCurrentTimeMS();
        String historyMsgsUrl = getRequestHistoryMsgsUrl(currentTime);

        ECKHttpManager.getInstance().postMap(historyMsgsUrl, new HashMap<>(), new ECKHttpFinishHander() {
            @Override
            public void requestFinish(Map<String, Object> mapData, Exception exception) {

                ECKLog.log("请求聊天历史消息返回:" + mapData + ", Exception:" + exception);

                // Success needs both message equal to "success" and code equal to 1; any other
                // response only logs an error.
                if(StringUtils.equals("success", ECKSafe.stringForMapKey(mapData, "message")) &&
                        ECKSafe.intForMapKey(mapData, "code") == 1){

                    // Each entry of data describes one channel through its channelId, channelType,
                    // optional groupInfo, msgs and lastMsgTime keys.
                    List<Map> allMapData = (List<Map>) mapData.get("data");
                    ArrayList<Map<String, Object>> lastMsgList = null;
                    // Starts at -1 so that the first channel with a non-negative lastMsgTime
                    // replaces it.
                    long lastMsgTime = -1;
                    if(allMapData != null && allMapData.size() > 0){

                        //遍历返回的历史频道信息
                        for(Map channelData : allMapData){

                            //单聊: channelId 为 userid1_userid2

                            String channelId = ECKSafe.stringForMapKey(channelData, "channelId");
                            // An entry without a channelId is skipped before any processing.
                            if(TextUtils.isEmpty(channelId)){
                                ECKLog.log("普通群聊信息里面没有 channelId 字段？");
                                continue;
                            }

                            int channelType = ECKSafe.intForMapKey(channelData, "channelType");


                            // Single-chat ids have the form a_b. With the current user "7", the id
                            // "7_9" becomes "9". The id "9_7" becomes "9" as well, because the
                            // first part is taken whenever it differs from the current user or
                            // either id is empty.
                            if(channelType == ECKChannelType.SINGLE.value()){//取出对方的用户 id 作为 channelId
                                String[] userIdsStr = channelId.split("_");
                                // An id that does not split into exactly two parts keeps its raw
                                // value.
                                if(userIdsStr.length == 2){
                                    String userId1 = userIdsStr[0];

                                    // compare to current user id and get the destination user id:
                                    String currentUserId = ECKUserManager.getInstance().getCurrentUserId();
                                    if (StringUtils.isEmpty(userId1) || StringUtils.isEmpty(currentUserId) || (!userId1.equals(currentUserId))) {
                                        // 当前用户没有在单聊id的第一个位置
                                        channelId = userIdsStr[0];
                                    } else {
                                        // 当前用户在第一个位置
                                        channelId = userIdsStr[1];
                                    }
                                }
                            }


                            // get the channel object:

                            if(channelType == ECKChannelType.GROUP.value()){//获取群组信息，并更新本地
                                // For groups, the server's groupInfo map updates the local record,
                                // and no controller is fetched at this point.
                                Map<String, Object> serverGroupInfo = ECKSafe.mapForMapKey(channelData, "groupInfo");
                                if(serverGroupInfo != null && !serverGroupInfo.isEmpty()){
                                    ECKGroupManager.getInstance().updateLocalChannelInfoByServerData(serverGroupInfo);
                                }
                            }else if(channelType == ECKChannelType.SINGLE.value()){
                                // Recomputes the other party from the raw id through getChannelId.
                                // Unlike the block above, that method returns null when the
                                // current user is in neither position, and then the whole channel
                                // is skipped: its messages are not dispatched and its lastMsgTime
                                // is not counted.
                                String singleChannelId = getChannelId(ECKSafe.stringForMapKey(channelData, "channelId"));

                                if(TextUtils.isEmpty(singleChannelId)){
                                    continue;
                                }

                                // The returned controller is not kept; the same lookup is repeated
                                // after the messages have been dispatched.
                                ECKChannelManager.getInstance().getChannelController(singleChannelId, ECKChannelType.fromInt(channelType));
                            }else{

                                ECKChannelManager.getInstance().getChannelController(channelId, ECKChannelType.fromInt(channelType));
                            }

                            // last message:
                            ArrayList<Map<String, Object>> serverMessages = (ArrayList<Map<String, Object>>) channelData.get("msgs");

                            // process history messages:
                            ECKServerMessageDispatcher.getInstance().onReceiveServerDatas(serverMessages);


                            // For single chats, channelId here is the other party's id worked out
                            // earlier. The history load starts from the device clock rather than
                            // from TimeManager.
                            ECKChannelController controller = ECKChannelManager.getInstance().getChannelController(channelId, ECKChannelType.fromInt(channelType));
                            long lastLoadHistoryMsgTime = System.currentTimeMillis();
                            if (controller != null) {
                                controller.loadHistoryMessage(lastLoadHistoryMsgTime, 1);
                            }

                            // find the channel with the latest message time:
                            long currentLastMessageTime = ECKSafe.longForMapKey(channelData, "lastMsgTime");
                            // The comparison is strict, so when two channels tie, the earlier one
                            // keeps its message list.
                            if(lastMsgTime < currentLastMessageTime){
                                // A channel with no messages still raises lastMsgTime but does not
                                // replace lastMsgList.
                                if(serverMessages != null && !serverMessages.isEmpty()){
                                    lastMsgList = serverMessages;
                                }
                                lastMsgTime = currentLastMessageTime;
                            }
                        }

                        // Stores the largest lastMsgTime seen; getRequestHistoryMsgsUrl reads it
                        // back as last_time on the next call.
                        updateLastUpdateTime(lastMsgTime);

                        //更新最后一条消息和发送给战地
                        notifyLastMessage(lastMsgList);

                        if(finishHander != null){
                            finishHander.finish(exception);
                        }

                    }else{
                        Log.d(TAG, "没有返回聊天室信息");
                    }
                }else{
                    Log.e(TAG, "返回历史信息失败!!!");
                }
            }
        });
    }



    /**
     * 获取最后一条消息并通知
     * @param serverMessages
     */
    public void notifyLastMessage(ArrayList<Map<String, Object>> serverMessages) {
        // A null list returns without notifying anyone, and so does a parse that yields no
        // messages.
        if (serverMessages == null) return;

        List<ECKMessageInfo> messageList = ECKMessageInfo.parseServerMessages(serverMessages);
        if (messageList == null || messageList.isEmpty()) return;

        //按时间排序,取最后一条，也就是最新的消息
        Collections.sort(messageList, new Comparator<ECKMessageInfo>() {
            @Override
            public int compare(ECKMessageInfo o1, ECKMessageInfo o2) {

                // A null entry compares equal to anything, so it does not move relative to its
                // neighbours.
                if(o1 == null || o2 == null) return 0;

                long time1 = o1.serverTime;
                long time2 = o2.serverTime;

                // Sorts in ascending serverTime order, so times 5, 9, 3 become 3, 5, 9 and the
                // last element holds 9. Collections.sort is stable, so among equal times the one
                // parsed last ends up last.
                if(time1 > time2){
                    return 1;
                }else if(time1 < time2){
                    return -1;
                }

                return 0;
            }
        });

        ECKMessageInfo lastMessage = messageList.get(messageList.size() - 1);
        // The game is notified only when the config flag is on, while the chat SDK API is updated
        // every time.
        if(ChatSDKManager.getInstance().getGameContext().getConfig().isNotifyLastMessageEnable()) {
            GameMessage gameMessage = new GameMessage(lastMessage);
            ChatApiManager.getInstance().getGame().notifyLastMessage(JsonUtils.toJson(gameMessage));
        }
        ChatSDKManager.getInstance().getChatSDKApi().updateLastMessage(lastMessage);
    }


    /**
     * Returns the other party in a two-part id: "7_9" with current user "9" gives "7". It returns
     * null for an empty id, a split that does not give exactly two parts, an empty part, a missing
     * current user or user info, or a current user in neither position. Because split drops
     * trailing empty strings, "7_" yields one part and so returns null.
     */
    private String getChannelId(String channelId) {

        if(TextUtils.isEmpty(channelId)) return null;

        String[] userIds = channelId.split("_");

        if(userIds == null || userIds.length != 2) return null;

        if(TextUtils.isEmpty(userIds[0]) || TextUtils.isEmpty(userIds[1])) return null;

        //获取当前用户信息
        ECKUserItem currentUser = ECKUserManager.getInstance().getCurrentUserItem();

        if(currentUser == null || currentUser.getUserInfo() == null) return null;

        String currentUserId = currentUser.getUserInfo().userId;

        if(userIds[0].equals(currentUserId)) {
            return userIds[1];
        }else if(userIds[1].equals(currentUserId)) {
            return userIds[0];
        }else{
            return null;
        }
    }


    /**
     * The query carries a for the app id, u for the user id, and t for the time. It also carries
     * s, computed by MD5.stringTimeMD5 from the time text, app id and user id, and last_time, the
     * stored mark.
     */
    private String getRequestHistoryMsgsUrl(long currentTime){

        String serverBaseUrl = "https://history.example";
        String gameId = ChatSDKManager.getInstance().getGameContext().getAppId();
        String userId = ECKUserManager.getInstance().getCurrentUserId();

        String historyApi = "/history/get";
        return serverBaseUrl + historyApi + "?a=" + gameId + "&u=" + userId + "&t="+currentTime+"&s="+ MD5.stringTimeMD5(Long.toString(currentTime), gameId, userId)
                + "&last_time=" + getLastUpdateTime(userId);
    }

    /**
     * The key is the user id followed by "lastMsgTime", so each user keeps their own mark on the
     * device.
     */
    private long getLastUpdateTime(String userId){

        return SharedPreManager.getLong(ChatSDKManager.getInstance().getContext(), userId+"lastMsgTime");
    }

    private void updateLastUpdateTime(long updateTime){

        // 与 getLastUpdateTime 使用同一个按用户区分的 key
        String userId = ECKUserManager.getInstance().getCurrentUserId();
        SharedPreManager.setLong(ChatSDKManager.getInstance().getContext(), userId+"lastMsgTime", updateTime);

    }

}
