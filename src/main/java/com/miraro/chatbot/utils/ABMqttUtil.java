/*
 * Builds and interprets the chat client's MQTT traffic. It configures an MQTT client for a topic
 * and user, assembles the login parameter map, turns an incoming publish into a command name plus
 * parsed parameters, and feeds pushed chat messages into the chat activity and fragment. The
 * static fields msgbot and useLocalWelcomeText link setMsgbot, makeLoginMessage and
 * setLocalWelcomeText, so setMsgbot must run before setLocalWelcomeText for a local welcome
 * message to be injected. Both publish parsers react to an errorCode in the payload by logging out
 * and returning null. checkDisConnect picks which connection to query from
 * ABKCPMqttHelper.mqttType, which getKcpMqttPublishResult changes.
 */
package com.miraro.chatbot.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.core.mqtt.TopicInfo;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.net.command.CBLoginCommand;
import com.miraro.chatbot.net.command.VipChatResponse;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.MQTT;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABMqttUtil {
    /**
     * JSON array text of bot messages, stored by setMsgbot. An empty value makes makeLoginMessage
     * return "", so no local welcome message is built.
     */
    private static String msgbot="";
    /**
     * Written only through setUseLocalWelcomeText, by setLocalWelcomeText or outside callers.
     */
    private static boolean useLocalWelcomeText = false;
    public static boolean isProxyReq = false;

    /**
     * Returns an unconnected client. The last-will message is published on the client topic plus
     * "/logout" if the connection drops. The password is not passed in but derived as md5 of the
     * username. The client id joins both names, so username "bob" with userId "42" gives
     * "android_bob_42". Connect and reconnect are each capped at 5 attempts.
     */
    public static MQTT getCreateMqtt(TopicInfo topic, String username,
                                     String userId ) throws Exception {
        MQTT mqtt = new MQTT();
        mqtt.setWillTopic( topic.getClientNormalTopic() + "/logout" ); //遗言

        mqtt.setWillMessage( "{'type':3}" );
        String host = NetMQTT.getIP();
        // An empty host from NetMQTT falls back to the fixed address below.
        if( CommonUtils.isEmpty(host) ){
            host="203.0.113.10";
        }
        int port = NetMQTT.getPort();

        if( port == 0 ){// port = 0 表示使用默认
            port = Constants.MQTT_SERVER_PORT;
        }

        if( port != Constants.MQTT_SERVER_PORT ){
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init( null, null, new SecureRandom() );
            mqtt.setSslContext(ctx);
            mqtt.setHost("ssl://"+host+":"+port);
            Log.e("Elva", "mqtt.mIp:" + host + "  mqtt.Host:" + port);
        }
        else{
            mqtt.setHost(host,port);
            Log.e("Elva", "mqtt.mIp:" + host + "  mqtt.Host:" + port);
        }

        Log.o().out1("Elva connect to host: " + mqtt.getHost());
        mqtt.setUserName( username );
        mqtt.setPassword( CommonUtils.md5( username ) );

        mqtt.setClientId( "android_" + username + "_" + userId );
        mqtt.setConnectAttemptsMax(5);
        mqtt.setReconnectAttemptsMax(5);
        return mqtt;
    }

    /**
     * Does nothing, leaving the flag unchanged, when the user info asks for another welcome text
     * or closeWelcomeText is true. On a first connect with a non-empty message, the message goes
     * through CBLoginCommand's response handler as if the server had answered a type-1 login, and
     * the flag becomes true. On reconnect the flag becomes true without injecting the message
     * again. With an empty message on a first connect, it becomes false.
     */
    public static void setLocalWelcomeText( boolean closeWelcomeText, boolean isReconnect ) throws Exception {
        if( !ElvaServiceController.getInstance().getUserInfo().getIsAnotherWelcomeText() && !closeWelcomeText ){
            String msg = makeLoginMessage();
            if( !msg.isEmpty() && !isReconnect ){
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("type", 1);
                new CBLoginCommand(params).handleResponse(new ResponseData(new JSONObject(msg)));
                setUseLocalWelcomeText( true );
            }
            else if( isReconnect ){
                setUseLocalWelcomeText( true );
            }
            else{
                setUseLocalWelcomeText( false );
            }
        }
    }

    /**
     * Wraps the msgbot array as {"re_type":1,"msgs":[...],"chat_private":"{}"}. It returns "" when
     * msgbot is empty. When msgbot is not a valid JSON array, the exception is only printed and
     * the untouched object yields "{}".
     */
    private static String makeLoginMessage(){
        JSONObject json = new JSONObject();
        JSONArray msgArray;
        // This local shadows the static field of the same name and reads it through the getter.
        String msgbot = ABMqttUtil.getMsgbot();
        if( msgbot.isEmpty() ){
            return "";
        }
        try {
            msgArray = new JSONArray( msgbot );

            json.put("re_type", 1);
            json.put("msgs", msgArray);
            json.put("chat_private", "{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = json.toString();
        Log.o().out1(ABKCPMqttHelper.mqttType + "_Elva MQTT.makeLoginMessage() json=" + msg);
        return msg;
    }


    /**
     * Returns null when there is no current activity, or when neither the phone info nor the
     * default info yields non-empty JSON. Otherwise the map always holds gameId, gameUid,
     * securityCode, cmdBaseTime, appId, the two name entries, gameInfo and type, plus useDeviceId
     * when the controller asks for it.
     */
    public static Map<String, Object> getLoginCommand(boolean vip) {
        Activity currentActivity = ChatServiceActivity.getCurrentActivity();
        if (currentActivity != null) {
            String gameUid = ElvaServiceController.getInstance().getUserInfo().getUserId();
            // A null or empty user id falls back to the device id, so gameUid is never the empty
            // user id.
            if (gameUid == null || gameUid.equals("")) {
                gameUid = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();
            }
            Map<String, Object> param = new HashMap<>();
            if (ElvaServiceController.getInstance().useDeviceId) {
                param.put("useDeviceId",  ElvaServiceController.getInstance().getDeviceInfo().getDeviceId());
            }

            String appKey = ElvaServiceController.getInstance().getManufacturerInfo().getAppKey();
            String appId = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();

            param.put("gameId", appId);//游戏的ID
            param.put("gameUid", gameUid);//游戏的用户ID
            // securityCode is md5 of the millisecond time's decimal digits followed by appKey, and
            // cmdBaseTime carries that same time as text. For example, time 1000 and appKey "k"
            // hash "1000k".
            Long cmdBaseTime = System.currentTimeMillis();
            param.put("securityCode", CommonUtils.md5( cmdBaseTime + appKey)  );// md5(time+appkey)
            param.put("userPlayerName", ElvaServiceController.getInstance().getUserInfo().getUserName());// 游戏角色的名称
            param.put("cmdBaseTime", Long.toString(cmdBaseTime));// time
            param.put("appId", appId);// appid
            param.put("userDisplayName", ElvaServiceController.getInstance().getUserInfo().getUserName());// 游戏用户名称

            // Phone info is tried first. A null result or empty text falls back to the default
            // info, and a null or empty default aborts the whole command with null.
            JSONObject gameInfo = DeviceUtils.getPhoneInfo(currentActivity);
            if (gameInfo != null) {
                if (!CommonUtils.isEmpty(gameInfo.toString())) {
                    param.put("gameInfo", gameInfo);// 设备信息(json的格式)
                }else{
                    gameInfo = DeviceUtils.getPhoneDefaultInfo();
                    if (gameInfo == null) {
                        return null;
                    }

                    if (CommonUtils.isEmpty(gameInfo.toString())) {
                        return null;
                    }
                    param.put("gameInfo", gameInfo);// 设备信息(json的格式)
                }
            }
            else{
                gameInfo = DeviceUtils.getPhoneDefaultInfo();
                if (gameInfo == null) {
                    return null;
                }

                if (CommonUtils.isEmpty(gameInfo.toString())) {
                    return null;
                }

                param.put("gameInfo", gameInfo);// 设备信息(json的格式)
            }
            // VIP logins send type 2, and all others send type 1.
            if (vip) {
                param.put("type", 2);
            } else {
                param.put("type", 1);
            }
            return param;
        }
        return null;
    }

    /**
     * The command is the last "/"-separated topic segment, so "a/b/login" gives "login". Trailing
     * empty segments are dropped by split, so "a/b/" gives "b". A blank payload returns a map
     * holding only cmd. A payload that is not a JSON object returns null.
     */
    public static Map<String, Object> getKcpMqttPublishResult( String topicStr, String payloadStr ){
        String topics[] = topicStr.split( "/" );
        String cmd = topics[ topics.length -1];
        Map<String, Object> result = new HashMap<String, Object>();
        result.put( "cmd", cmd );
        if( payloadStr.trim().length() > 0 ){
            try {
                ResponseData resData = new ResponseData(new JSONObject(payloadStr));
                // Any errorCode logs out of the KCP connection, marks it disconnected and sets
                // mqttType to 1 before requesting a NetMQTT connection. Afterwards checkDisConnect
                // queries NetMQTT instead of ABKCPMqtt. The result is null, so callers dispatch
                // nothing.
                if (resData.containsKey("errorCode")) {
                    String errorCode = resData.getUtfString("errorCode");
                    Log.o().out1("Elva getKcpMqttPublishResult onPublish Listener has errorCode " + errorCode);
                    ABKCPMqtt.getInstance().logout();
                    ABKCPMqtt.connected = false;
                    ABKCPMqttHelper.mqttType = 1;
                    ABKCPMqtt.getInstance().sendNetMqttConnReq();
                    return null;
                }
                result.put( "params", resData );
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }

    /**
     * Parses a publish the same way as getKcpMqttPublishResult, but from hawtbuf buffers. The
     * payload bytes are decoded with the platform default charset.
     */
    public static Map<String, Object> getMqttPublishResult(UTF8Buffer topic, Buffer payload){
        String topicStr = topic.toString();
        String topics[] = topicStr.split( "/" );
        String cmd = topics[ topics.length -1];
        String payloadStr = new String( payload.toByteArray() );
        Map<String, Object> result = new HashMap<String, Object>();
        result.put( "cmd", cmd );
        if( payloadStr.trim().length() > 0 ){
            try {
                ResponseData resData = new ResponseData(new JSONObject(payloadStr));
                if (resData.containsKey("errorCode")) {
                    String errorCode = resData.getUtfString("errorCode");
                    Log.o().out1("Elva Mqtt onPublish Listener has errorCode " + errorCode);
                    // Every errorCode makes the result null, but only this exact code also logs
                    // out of NetMQTT. No reconnect is attempted here.
                    if( errorCode.equals( "EE0000EE" ) ){
                        NetMQTT.getInstance().logout();
                    }
                    return null;
                }
                result.put( "params", resData );
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }


    /**
     * A storeReview of exactly "yes" sets the flag true, and any other value sets it false. An
     * absent key leaves the flag unchanged. The activity and the fragment are handled
     * independently: each non-null one whose conversation is hidden adds one unread message and
     * sets flag 3, so the count rises by 2 when both are present and hidden. The evaluation view
     * is refreshed regardless.
     */
    public static void responsePushOverflagChat(ChatMainActivity chatMainActivity, ChatMainFragment chatMainFragment, ResponseData reply) {
        if( reply.containsKey( "storeReview" ) ){
            System.out.println( "Elva PushOverflagChat storeReview:" + reply.getUtfString( "storeReview" ) );
            if( reply.getUtfString( "storeReview" ).equals( "yes" )  ){
                ElvaServiceController.getInstance().setStoreReviewFlag( true );
            }else{
                ElvaServiceController.getInstance().setStoreReviewFlag( false );
            }
        }

        if (chatMainActivity != null)
        {
            if (!chatMainActivity.getisShowConversation()) {
                ElvaServiceController.getInstance().addUnReadMsgAmount(1);
                chatMainActivity.refreshConversationFlag(3);
            }
            chatMainActivity.refreshConversationEvaluation();
        }
        if( chatMainFragment != null )
        {
            if( !chatMainFragment.getisShowConversation() ){
                ElvaServiceController.getInstance().addUnReadMsgAmount( 1 );
                chatMainFragment.refreshConversationFlag( 3 );
            }
            chatMainFragment.refreshConversationEvaluation();
        }
    }

    /**
     * Does nothing without "msg", and it expects "time" to hold decimal digits for Long.parseLong.
     * Each map from the split message first goes to the conversation list. The same map object is
     * then given question (a copy of msg) and pushFormChat "1" before being added to the message
     * list. The list is rebuilt for the fragment, so edits made for the activity do not reach it.
     */
    public static void responsePushFormChat( ChatMainActivity chatMainActivity,
                                             ChatMainFragment chatMainActivityFragment, ResponseData reply) {
        if( reply.containsKey("msg") )
        {
            ABLogoutCommentTypeUtil.logoutCommentType_url_submit = "8";
            if (chatMainActivity != null)
            {
                if (!chatMainActivity.getisShowConversation()) {
                    ElvaServiceController.getInstance().addUnReadMsgAmount(1);
                    chatMainActivity.refreshConversationFlag(3);
                }

                List<Map<String, String>> mapList = VipChatResponse.getVipChatImageList(reply.getUtfString("msg"),
                        Long.parseLong(reply.getUtfString("time")));
                for (Map<String, String> map : mapList) {
                    chatMainActivity.refreshConversationListFromClient(1, map);
                    map.put("question", map.get("msg"));
                    map.put("timeStamp", map.get("timeStamp"));
                    map.put("pushFormChat", "1");
                    chatMainActivity.refreshMsgListFromClient(map);
                }
            }
            if( chatMainActivityFragment != null )
            {
                if( !chatMainActivityFragment.getisShowConversation() ){
                    ElvaServiceController.getInstance().addUnReadMsgAmount( 1 );
                    chatMainActivityFragment.refreshConversationFlag( 3 );
                }

                List<Map<String, String>> mapList = VipChatResponse.getVipChatImageList(reply.getUtfString("msg"),
                        Long.parseLong(reply.getUtfString("time")));
                for (Map<String, String> map : mapList) {
                    chatMainActivityFragment.refreshConversationListFromClient(1, map);
                    map.put("question", map.get("msg"));
                    map.put("timeStamp", map.get("timeStamp"));
                    map.put("pushFormChat", "1");
                    chatMainActivityFragment.refreshMsgListFromClient(map);
                }
            }
        }
    }

    /**
     * Does nothing without "msg". Each view gets its own map with msg, imgFlag "1" when the text
     * is an image URL, and nickname when present. When the conversation is visible, the reply's
     * time becomes the stored GM chat timestamp and no unread message is counted. When it is
     * hidden, one unread message is added and flag 3 is set, and the timestamp is left alone.
     */
    public static void responsePushChat( ChatMainActivity chatMainActivity, ChatMainFragment chatMainActivityFragment,
                                         ResponseData reply ) {
        if( reply.containsKey( "msg" ) ){
            if( chatMainActivity != null )
            {
                Map<String, String> msgMap = new HashMap<String, String>();
                msgMap.put( "msg", reply.getUtfString( "msg" ) );
                if( VipChatResponse.isImageUrl( msgMap.get( "msg" ) )  )
                {
                    msgMap.put( "imgFlag", Integer.valueOf( 1 ).toString() );
                }
                if( reply.containsKey( "nickname" ) ){
                    msgMap.put( "nickname", reply.getUtfString( "nickname" ) );
                }
                if( chatMainActivity.getisShowConversation() ){
                    if( reply.containsKey("time")){
                        Long time = reply.getLong("time");
                        if( time != null ){
                            ElvaData.getInstance().setGMChatTimeStamp( time.toString() );
                        }
                    }
                }
                else
                {
                    ElvaServiceController.getInstance().addUnReadMsgAmount(1);
                    chatMainActivity.refreshConversationFlag(3);
                }
                chatMainActivity.refreshConversationListFromServr( msgMap );

            }

            if( chatMainActivityFragment != null )
            {
                Map<String, String> msgMap = new HashMap<String, String>();
                msgMap.put( "msg", reply.getUtfString( "msg" ) );
                if( VipChatResponse.isImageUrl( msgMap.get( "msg" ) ) )
                {
                    msgMap.put( "imgFlag", Integer.valueOf( 1 ).toString() );
                }
                if( reply.containsKey( "nickname" ) ){
                    msgMap.put( "nickname", reply.getUtfString( "nickname" ) );
                }
                if( chatMainActivityFragment.getisShowConversation() ){
                    if( reply.containsKey("time")){
                        Long time = reply.getLong("time");
                        if( time != null ){
                            ElvaData.getInstance().setGMChatTimeStamp( time.toString() );
                        }
                    }
                }
                else
                {
                    ElvaServiceController.getInstance().addUnReadMsgAmount(1);
                    chatMainActivityFragment.refreshConversationFlag(3);
                }
                chatMainActivityFragment.refreshConversationListFromServr( msgMap );
            }
        }
    }

    /**
     * Acts only when the URL-decoded text contains both "robotresult" and "source=aihelp". Any
     * exception, including a decoding failure or a short string, is printed and swallowed.
     */
    public static void setUrlFormData(String extdata) {
        ChatMainActivity chatMainActivity = ChatServiceActivity.getChatActivity();
        ChatMainFragment chatMainActivityFragment = ChatServiceActivity.getChatFragment();

        try {


            if (!CommonUtils.isEmpty(extdata)) {
                String decodedUrl = URLDecoder.decode(extdata, "UTF-8");
                if (decodedUrl.contains("robotresult") && decodedUrl.contains("source=aihelp")) {
                    String feature = "robotresult";
                    // "robotresult" has 11 characters, so the offset 12 starts after one
                    // separator. For "robotresult=[..]", the JSON text is "[..]". Everything from
                    // there to the end of the string is passed on, using the current time as the
                    // timestamp.
                    int startIndex = decodedUrl.indexOf(feature);
                    // skip the feature and the character following it
                    String jsonStr = decodedUrl.substring(startIndex + 12, decodedUrl.length());
                    List<Map<String, String>> mapList = VipChatResponse.getVipChatImageList(jsonStr, System.currentTimeMillis());
                    for (Map<String, String> map : mapList) {
                        map.put("question", map.get("msg"));
                        map.put("timeStamp", map.get("timeStamp"));
                        map.put("pushFormChat", "1");
                        ABLogoutCommentTypeUtil.logoutCommentType_url_submit = "8";
                        if (chatMainActivity != null) {
                            chatMainActivity.refreshMsgListFromClient(map);
                        }
                        if (chatMainActivityFragment != null) {
                            chatMainActivityFragment.refreshMsgListFromClient(map);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With mqttType 0 or -1, the KCP connection's state is read, and otherwise the NetMQTT one.
     * Only a state equal to "disconnect", ignoring case, shows a short toast with the
     * break_off_remind string and returns false. Every other state returns true. The toast uses
     * the application context, so any Context argument works.
     */
    public static boolean checkDisConnect(Context context) {

        String type = "";
        if( ABKCPMqttHelper.mqttType == 0 || ABKCPMqttHelper.mqttType == -1 ){
            type = ABKCPMqtt.getInstance().getConnectState();
        }
        else {
            type = NetMQTT.getInstance().getConnectState();
        }

        if( type.equalsIgnoreCase( "disconnect" )){
            Context appContext = context.getApplicationContext();
            String hint = appContext.getString( ResUtils.getId(appContext,
                    "string", "break_off_remind"
            ) );
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(appContext, hint, duration);
            toast.show();
            return false;
        }
        return true;
    }

    public static boolean isUseLocalWelcomeText() {
        return useLocalWelcomeText;
    }

    public static void setUseLocalWelcomeText(boolean useLocalWelcomeText) {
        ABMqttUtil.useLocalWelcomeText = useLocalWelcomeText;
    }

    private static String getMsgbot() {
        return msgbot;
    }

    public static void setMsgbot(String msgbot) {
        ABMqttUtil.msgbot = msgbot;
    }
}
