/*
 * Sends one command over NetMQTT on the thread that runs it.
 */
package com.miraro.chatbot.core.sfsapi;

import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.net.AbstractMsgCommand;

/**
 * Sends one command; the server's answer of the same name goes to the command.
 */
public class SendMsgTask implements Runnable {
    private final AbstractMsgCommand command;

    public SendMsgTask(AbstractMsgCommand command) {
        this.command = command;
    }

    @Override
    public void run() {
        // The command is listed before it is sent, so it is already known when an answer comes
        // back.
        NetMQTT.getInstance().addToSendList(command);
        NetMQTT.getInstance().sendToServer(command);
    }
}
