/*
 * Builds a read receipt "alice.chat.read" carrying the caller's timestamp string as time; the
 * server reply is ignored.
 */
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.net.AbstractMsgCommand;

import java.util.HashMap;

/**
 * 已读命令
 */
final public class CBReadCommand extends AbstractMsgCommand {

    public CBReadCommand(String timestamp) {
        // 初始化参数
        param = new HashMap<String, Object>();
        param.put("time", timestamp);

        commandName = "alice.chat.read";
    }

    @Override
    public void handleResponse(ResponseData responseData) {
    }
}
