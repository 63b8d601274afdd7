/*
 * Starts a chat session through one of two MQTT clients, chosen by ABKCPMqttHelper.mqttType. Only
 * showType 3 counts as the agent chat; any other value opens the bot chat.
 */
package com.miraro.chatbot.core.sfsapi;

import com.miraro.chatbot.controller.NetController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.net.command.CBLoginCommand;
import com.miraro.chatbot.utils.ABMqttUtil;

import java.util.Map;

/**
 * Opens the chat session: showType 0 the bot chat, 3 the conversation with an agent. Not yet
 * connected, it connects (the login follows the subscription); connected, it logs in again for
 * the other kind of chat.
 */
public class RunTask implements Runnable {
    private final int showType;

    public RunTask(int showType) {
        this.showType = showType;
    }

    @Override
    public void run() {
        boolean vipChat = showType == 3;
        // An empty connect state sets the client type to 1 and sends a login command.
        if (NetMQTT.getInstance().getConnectState().isEmpty()) {
            ABKCPMqttHelper.mqttType = 1;
            Map<String, Object> params = ABMqttUtil.getLoginCommand(vipChat);
            // When getLoginCommand returns null, no login is sent.
            if (params != null) {
                NetController.getInstance().sendClientRequest(new CBLoginCommand(params));
            }
        } else if (ABKCPMqttHelper.mqttType == 1) {
            NetMQTT.getInstance().connect(vipChat);
        } else {
            ABKCPMqtt.getInstance().connect(vipChat);
        }
    }
}
