/*
 * Builds a "chat.private" message carrying the text, plus an image flag only when imgFlag is "1".
 * If the controller's hasSendConversation flag is false, this command also attaches the local logs
 * as a JSON array string and sets the flag. Later commands then skip the logs until something
 * clears the flag again. The server reply is ignored.
 */
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.net.AbstractMsgCommand;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class CBConversationCommand extends AbstractMsgCommand {

    public CBConversationCommand(String msg, String imgFlag) {
        param = new HashMap<String, Object>();
        param.put("msg", msg);
        // Any imgFlag other than "1" leaves the key out entirely instead of sending another value.
        if (imgFlag.equals("1")) {
            param.put("imgFlag", imgFlag);
        }
        commandName = "chat.private";
        if (!ElvaServiceController.getInstance().hasSendConversation) {
            // 本地日志不为空时，随首条会话消息一起发送
            ArrayList<HashMap> localLogs = Log.getLogs();
            // A null or empty log list adds no logs key, but the flag is still set below.
            if (localLogs != null && localLogs.size() > 0) {
                param.put("logs", CommonUtils.List2JsonArrStr(localLogs));
            }
            ElvaServiceController.getInstance().hasSendConversation = true;
        }
    }

    @Override
    public void handleResponse(ResponseData responseData) {
    }

}
