/*
 * Keeps one MQTT connection for the chat client and routes its traffic both ways. connect or
 * reConnect builds a TopicInfo from the current user, opens a callback connection and subscribes
 * to that user's topic; a confirmed subscribe then sends a login command. Outgoing commands go
 * through sendToServer to the user's topic plus the command name. Commands that expect a reply
 * wait in sendList under their name. Incoming publishes reach MsgListener.onPublish, which passes
 * the parsed map to onResponse to dispatch by command name. The class also holds static server,
 * port and page addresses that are set from outside.
 */
package com.miraro.chatbot.core.mqtt;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.net.AbstractMsgCommand;
import com.miraro.chatbot.net.command.CBLoginCommand;
import com.miraro.chatbot.net.command.CBLogoutCommand;
import com.miraro.chatbot.utils.ABJsonUtil;
import com.miraro.chatbot.utils.ABMqttUtil;
import com.miraro.chatbot.utils.Constants;
import com.miraro.chatbot.utils.Log;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.HashMap;
import java.util.Map;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

public class NetMQTT {
    /**
     * mPort and mIp are only stored and handed out here through getPort, getIP and their setters.
     */
    private static int mPort = Constants.MQTT_SERVER_PORT;
    private static String mIp = "203.0.113.10";

    private static String showUrl = "https://support.example/elva/mFAQ/show.aspx";
    private static String uploadUrl = "";
    private static String uploadpingUrl = "";
    private static String uploadpingCallbackUrl = "";
    private static String forumUrl = "";
    private static String forumBestUrl = "";
    private static String apiDomain = "";
    private static String vipChatDomain = "";
    private static String faqDataUrl = "";
    private static String faqYYDataUrl = "";
    private static String faqDataUrlForm = "";
    private static String logUrl = "";

    public static boolean isReceiveEvaluationInfo = false;
    private static boolean isReward = false;
    private static boolean reConnectStarted = false;

    /**
     * Commands waiting for a reply, keyed by command name; a later command with the same name
     * replaces the earlier one, so only the latest receives the reply.
     */
    private static Map<String, AbstractMsgCommand> sendList = new HashMap<String, AbstractMsgCommand>();
    private boolean vipChat;
    /**
     * True only from MsgListener.onConnected until a drop, a failed connect or disconnect; while
     * false, sendToServer passes only login commands.
     */
    private boolean connected;
    private boolean isInited;
    private CallbackConnection connection;
    /**
     * Reset to 0 for each new connection in mqttConnect and raised by MsgListener.onConnected.
     */
    private int reConnectCount;
    private TopicInfo topicInfo;

    /**
     * Initializing the holder class creates the single instance once, on the first getInstance
     * call.
     */
    private static class LazyHolder {  
        private static final NetMQTT instance = new NetMQTT();  
    }  
    
    private NetMQTT() {}
    
    public static synchronized NetMQTT getInstance() {  
        return LazyHolder.instance;  
    }

    /**
     * sendLoginCommand does nothing until this has run, so call it before connect for the login to
     * be sent.
     */
    public void init() {
        isInited = true;
    }
    
    /**
     * Starts a connection even while a reconnect is marked as started.
     */
    public void connect(boolean vipChat){
        this.vipChat = vipChat;
        startConnect(false);
    }
    
    /**
     * Skipped while the reconnect flag is set; mqttConnect sets it and nothing in this class
     * clears it, so setReConnectStarted(false) must be called before another reconnect can run.
     */
    public void reConnect(boolean vipChat) {
        this.vipChat = vipChat;
        if (!isReConnectStarted()) {
            startConnect(true);
        }
    }

    /**
     * 开始连接
     */
    private void startConnect(boolean isReconnect) {
        // These two settings are applied even when the early return below is taken.
        ABKCPMqttHelper.mqttType = 1;
        ABMqttUtil.setUseLocalWelcomeText(false);
        // connected becomes true only after onConnected, so an attempt still in progress does not
        // stop this call; that attempt is replaced by a new connection.
        if (connected && connection != null) {
            return;
        }

        String appId = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();
        String userId = ElvaServiceController.getInstance().getUserInfo().getUserId();

        // A null or empty user id falls back to the device id.
        if (userId == null || userId.equals("")) {
            userId = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();
        }

        // When useDeviceId is set, the topic identity can differ from the user id passed to
        // getCreateMqtt.
        if (ElvaServiceController.getInstance().useDeviceId) {
            topicInfo = new TopicInfo(ElvaServiceController.getInstance().getDeviceInfo().getDeviceId(), appId);
        } else {
            topicInfo = new TopicInfo(userId, appId);
        }

        try {
            // Connect comes before subscribe because mqttSubscribe uses the connection field that
            // mqttConnect has just set; the subscribe is requested without waiting for the connect
            // to succeed. Any exception is printed and leaves whatever state was reached.
            MQTT mqtt = ABMqttUtil.getCreateMqtt(topicInfo, appId, userId);
            ABMqttUtil.setLocalWelcomeText(vipChat, isReconnect);

            // 连接服务器
            mqttConnect(mqtt, isReconnect);
            // 订阅主题
            mqttSubscribe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connecting is asynchronous. Only MsgListener.onConnected sets connected, and a failed
     * connect drops the connection, unless a newer one has replaced it. An earlier connection
     * still set is disconnected first.
     */
    private void mqttConnect(MQTT mqtt, boolean isReconnect) {
        disconnect();
        final CallbackConnection attempt = mqtt.callbackConnection();
        connection = attempt;
        // The count starts over for each new connection.
        reConnectCount = 0;
        connection.listener(new MsgListener());
        connection.connect(new Callback<Void>() {

            @Override
            public void onFailure(Throwable e) {
                Log.e("Elva", "connect onFailure!");
                e.printStackTrace();
                if (connection == attempt) {
                    disconnect();
                    connected = false;
                }
            }

            @Override
            public void onSuccess(Void value) {
                Log.o().out1("Elva connect onSuccess!");
            }
        });

        // The flag is set right after connect is requested, not on success, so it blocks further
        // reConnect calls even if this attempt fails.
        if (isReconnect) {
            setReConnectStarted(true);
        }
    }

    /**
     * 订阅
     */
    private void mqttSubscribe() {
        // Subscribes to the user's wildcard topic at most once, so a lost message is not delivered
        // again.
        Topic[] topics = {new Topic(topicInfo.getClientSubTopic(), QoS.AT_MOST_ONCE)};
        connection.subscribe(topics, new Callback<byte[]>() {

            @Override
            public void onSuccess(byte[] value) {
                Log.o().out1("Elva MQTTSubscribeClient.CallbackConnection.connect.subscribe.onSuccess 订阅主题成功..." + topicInfo.getClientSubTopic());
                // Login is sent only after the subscribe is confirmed, so its reply can arrive on
                // the subscribed topic.
                sendLoginCommand();
            }

            @Override
            public void onFailure(Throwable value) {
                Log.o().out1("Elva MQTTSubscribeClient.CallbackConnection.connect.subscribe.onSuccess 订阅主题失败!" + value.getMessage());
                value.printStackTrace();
            }
        });
    }

    /**
     * 发送login命令
     */
    private void sendLoginCommand() {
        // Without init the subscribe still succeeds, but no login goes out.
        if (!isInited) {
            return;
        }
        Map<String, Object> params = ABMqttUtil.getLoginCommand(vipChat);

        // A null from getLoginCommand sends nothing and registers nothing.
        if (params != null) {
            CBLoginCommand loginCommand = new CBLoginCommand(params);
            // The command is registered after publish is requested; responseLogin matches the
            // reply to it by name.
            sendToServer(loginCommand);
            sendList.put(loginCommand.getCommandName(), loginCommand);
        }
    }

    /**
     * 登出
     */
    public void logout() {
        // Only closes the connection; no logout command is published here.
        disconnect();
    }

    /**
     * Clears connected and the field at once, without waiting for the disconnect callback, so
     * later calls see no connection; with the field already null this does nothing.
     */
    public void disconnect() {
        if (connection != null) {
            connected = false;
            connection.disconnect(new Callback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    Log.o().out1("Elva disconnect onSuccess");
                }

                @Override
                public void onFailure(Throwable value) {
                    Log.o().out1("Elva disconnect onFailure");
                }
            });
            connection = null;
        }
    }

    /**
     * Does nothing without a connection. While not connected only login commands are published;
     * others are dropped, not queued. E.g. command "login" with normal topic "topic/A/u1" is
     * published to "topic/A/u1/login".
     */
    public void sendToServer(final AbstractMsgCommand command) {
        if (connection == null) return;

        if (connected || command instanceof CBLoginCommand) {
            String msg = ABJsonUtil.getGameInfoJson(command.getParam());
            Log.o().out1("Elva sendToServer topic:" + topicInfo.getClientNormalTopic() + "/" + command.getCommandName());
            Log.o().out1("Elva sendToServer json:" + msg);
            try {
                // The payload is encoded with the platform default charset and sent at most once,
                // not retained.
                connection.publish(topicInfo.getClientNormalTopic() + "/" + command.getCommandName(), msg.getBytes(), QoS.AT_MOST_ONCE, false, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        Log.o().out1("Elva sendToServer onSuccess " + command.getCommandName());
                        // Any successful publish clears the controller's not-connected flag.
                        ElvaServiceController.getInstance().setIsNotConnected(false);
                        // A logout command closes the connection only after its own publish has
                        // succeeded.
                        if (command instanceof CBLogoutCommand) {
                            logout();
                        }
                    }

                    @Override
                    public void onFailure(Throwable value) {
                        Log.o().out1("Elva sendToServer onFailure " + command.getCommandName());
                        value.printStackTrace();
                    }
                });
            } catch (IllegalStateException e) {
                // An IllegalStateException from publish closes the connection; other exceptions
                // are only printed.
                logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a command to await its reply; logout commands are never registered, so a "logout"
     * reply finds no entry.
     */
    public void addToSendList(AbstractMsgCommand command) {
        // logout不用加入
        if (command instanceof CBLogoutCommand) {
            return;
        }
        sendList.put(command.getCommandName(), command);
    }

    /**
     * 返回消息处理
     */
    private void onResponse(Map<String, Object> params) {
        // The map carries the command name under "cmd" and the payload as a ResponseData under
        // "params", as the casts require.
        ChatMainActivity chatActivity = ChatServiceActivity.getChatActivity();
        ChatMainFragment chatFragment = ChatServiceActivity.getChatFragment();

        // Replies are dispatched only while a chat activity or fragment exists; otherwise only
        // "alice.message.complete" or "logout" act, by disconnecting, and the rest are dropped.
        if (params != null && (chatActivity != null || chatFragment != null)) {
            ResponseData response = (ResponseData) params.get("params");
            String cmd = (String) params.get("cmd");

            // The three push commands go to ABMqttUtil with the current activity and fragment,
            // either of which may be null; login, balance and reward replies go to the command
            // waiting in sendList; any other name goes to responseOtherMsg.
            switch (cmd) {
                case "login": {
                    responseLogin(cmd, response);
                    break;
                }
                case "pushOverflagChat": {
                    ABMqttUtil.responsePushOverflagChat(chatActivity, chatFragment, response);
                    break;
                }
                case "pushFormChat": {
                    ABMqttUtil.responsePushFormChat(chatActivity, chatFragment, response);
                    break;
                }
                case "pushChat": {
                    ABMqttUtil.responsePushChat(chatActivity, chatFragment, response);
                    break;
                }
                case "points.read.balance": {
                    responseReadBalance(cmd, response);
                    break;
                }
                case "points.send.reward": {
                    responsePointsSendReward(cmd, response);
                    break;
                }
                default: {
                    responseOtherMsg(cmd, response);
                    break;
                }
            }
        } else {
            if (params != null) {
                String cmd = (String) params.get("cmd");
                if (cmd.equals("alice.message.complete") || cmd.equals("logout")) {
                    logout();
                }
            }
        }
    }

    /**
     * 登陆返回
     */
    private void responseLogin(String cmd, ResponseData data) {
        // Finds the pending command by the reply's name, lets it handle the payload and removes
        // it; a reply with no pending command is ignored.
        AbstractMsgCommand command = sendList.get(cmd);
        if (command != null) {
            command.handleResponse(data);
            sendList.remove(cmd);
        }
    }

    /*读取余额返回*/
    private void responseReadBalance(String cmd, ResponseData response) {
        // Same lookup, handling and removal as responseLogin.
        AbstractMsgCommand command = sendList.get(cmd);
        if (command != null) {
            command.handleResponse(response);
            sendList.remove(cmd);
        }
    }

    /*发放奖励返回*/
    private void responsePointsSendReward(String cmd, ResponseData response) {
        AbstractMsgCommand command = sendList.get(cmd);
        if (command != null) {
            command.handleResponse(response);
            sendList.remove(cmd);
        }
    }

    /**
     * 其他信息返回
     */
    private void responseOtherMsg(String cmd, ResponseData response) {
        // Map keys are unique, so the loop handles at most one entry; a name mapped to null is
        // removed without being handled.
        if (sendList.containsKey(cmd)) {
            for (Map.Entry<String, AbstractMsgCommand> entry : sendList.entrySet()) {
                if (entry.getKey().equals(cmd) && entry.getValue() != null) {
                    entry.getValue().handleResponse(response);
                }
            }
            sendList.remove(cmd);
        }
    }

    public static void setForumUrl(String str) {
        forumUrl = str;
    }

    public static String getForumUrl() {
        return forumUrl;
    }

    public static void setForumBestUrl(String str) {
        forumBestUrl = str;
    }

    public static String getForumBestUrl() {
        return forumBestUrl;
    }

    public static String getApiDomain() {
        return apiDomain;
    }

    public static void setApiDomain(String apiDomain) {
        NetMQTT.apiDomain = apiDomain;
    }

    public static String getVipChatDomain() {
        return vipChatDomain;
    }

    public static void setVipChatDomain(String vipChatDomain) {
        NetMQTT.vipChatDomain = vipChatDomain;
    }

    public static boolean getIsReward() {
        return isReward;
    }

    public static void setIsReward(boolean isReward) {
        NetMQTT.isReward = isReward;
    }

    private static boolean isReConnectStarted() {
        return reConnectStarted;
    }

    public static void setReConnectStarted(boolean reConnectStarted) {
        NetMQTT.reConnectStarted = reConnectStarted;
    }

    public static void setUploadUrl(String str) {
        uploadUrl = str;
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static void setUploadpingUrl(String str) {
        uploadpingUrl = str;
    }

    public static String getUploadpingUrl() {
        return uploadpingUrl;
    }

    public static void setUploadpingCallbackUrl(String str) {
        uploadpingCallbackUrl = str;
    }

    public static String getUploadpingCallbackUrl() {
        return uploadpingCallbackUrl;
    }

    public static String getFaqDataUrlForm() {
        return faqDataUrlForm;
    }

    public static void setFaqDataUrlForm(String faqDataUrlForm) {
        NetMQTT.faqDataUrlForm = faqDataUrlForm;
    }

    public static String getFaqDataUrl() {
        return faqDataUrl;
    }

    public static void setFaqDataUrl(String faqDataUrl) {
        NetMQTT.faqDataUrl = faqDataUrl;
    }

    public static String getFaqYYDataUrl() {
        return faqYYDataUrl;
    }

    public static void setFaqYYDataUrl(String faqYYDataUrl) {
        NetMQTT.faqYYDataUrl = faqYYDataUrl;
    }

    public static String getLogUrl() {
        return logUrl;
    }

    public static void setLogUrl(String logUrl) {
        NetMQTT.logUrl = logUrl;
    }

    public static String getFAQsUrl() {
        return getFAQUrl(1);
    }

    public static String getFAQSectionUrl(String sectionId) {
        return getFAQUrl(2) + "&sectionid=" + sectionId;
    }

    public static String getSingleFAQUrl(String faqId) {
        return getFAQUrl(3) + "&faqid=" + faqId;
    }

    /**
     * Callers use type 1 for the full list, 2 for a section and 3 for a single entry. E.g. type 2
     * with language "en", app "A" and section "7" gives showUrl +
     * "?type=2&l=en&appid=A&sectionid=7". Values are not URL-encoded.
     */
    private static String getFAQUrl(int type) {
        // Language and app id are read on each call, so the URL follows the current settings.
        String language = ElvaData.getInstance().getUserLanguage();
        String appId = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();
        return showUrl + "?type=" + type + "&l=" + language + "&appid=" + appId;
    }

    public static void setShowUrl(String str) {
        showUrl = str;
    }

    public boolean isInited() {
        return isInited;
    }

    public static String getIP() {
        return mIp;
    }

    public static void setIP(String str) {
        mIp = str;
    }

    public static int getPort() {
        return mPort;
    }

    public static void setPort(int port) {
        mPort = port;
    }

    /**
     * Empty string while connected, "disconnect" otherwise.
     */
    public String getConnectState() {
        return connected ? "" : "disconnect";
    }

    /**
     * Receives connection events and incoming messages for the connection it is attached to, and
     * updates the connected flag and count shared with NetMQTT.
     */
    class MsgListener implements Listener {

        @Override
        public void onConnected() {
            // 连接成功
            connected = true;
            // Counts successful connects of this connection, not failures. After its sixth
            // connect, any drop ends in logout.
            reConnectCount++;
        }

        @Override
        public void onDisconnected() {
            // 连接断开
            connected = false;

            // Fewer connects than that only clear connected; nothing here reconnects.
            if (reConnectCount > 5) {
                logout();
            }
        }

        @Override
        public void onFailure(Throwable exception) {
            // 接收失败
            Log.o().out1("Elva Mqtt onPublish Listener onFailure" + exception.getMessage());
        }

        @Override
        public void onPublish(UTF8Buffer topic, Buffer message, Runnable ack) {
            // 接收成功
            Log.o().out1("Elva Mqtt onPublish Listener 接收成功! topic : " + topic.toString() + " ------ message : " + new String(message.toByteArray()));
            try {
                // The message is acknowledged before parsing, so it stays acknowledged even if
                // parsing or handling throws; such errors are logged here and not passed on.
                ack.run();
                // A null parse result is skipped.
                Map<String, Object> params = ABMqttUtil.getMqttPublishResult(topic, message);
                // 收到消息
                if (params != null) {
                    onResponse(params);
                }
            } catch (Exception e) {
                Log.o().out1("Elva Mqtt onPublish response error:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
