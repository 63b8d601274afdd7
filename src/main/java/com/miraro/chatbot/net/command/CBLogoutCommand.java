/*
 * Sends a logout with a type, feedback, session messages and optional tags. It clears the local
 * log buffer as soon as the command is built. On reply, it disconnects whichever MQTT client
 * matches the current connection type.
 */
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.net.AbstractMsgCommand;
import com.miraro.chatbot.utils.Log;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 登出命令
 */
final public class CBLogoutCommand extends AbstractMsgCommand {

    public CBLogoutCommand(int logoutType, String feedback, JSONArray sessionMsgs, JSONArray tags) {
        // 初始化参数
        param = new HashMap<String, Object>();
        // The server's "type" field carries logoutType.
        param.put("feedback", feedback);
        param.put("type", logoutType);
        param.put("session_msgs", sessionMsgs);
        // A null or empty tags array leaves the key out.
        if (tags != null && tags.length() > 0) {
            param.put("tags", tags);
        }
        commandName = "logout";
        // The logs are cleared at construction, before the request is sent or answered.
        Log.clearLog();
    }

    @Override
    public void handleResponse(ResponseData responseData) {
        // 按当前连接类型断开对应的mqtt
        if (ABKCPMqttHelper.mqttType != 0 && ABKCPMqttHelper.mqttType != -1) {
            // Any mqttType other than 0 or -1 disconnects NetMQTT; 0 and -1 disconnect ABKCPMqtt
            // instead.
            NetMQTT.getInstance().disconnect();
        } else {
            ABKCPMqtt.getInstance().disconnect();
        }
    }
}
