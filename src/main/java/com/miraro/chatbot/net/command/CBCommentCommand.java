/*
 * Sends a like or dislike for one reply message as "alice.faq.like", keyed by that message's
 * timestamp. When the server answers, it pushes the resulting rating back to the open chat views.
 * The constructor only fills param and commandName. handleResponse reads timeMillis, isLike and an
 * optional feedback from the reply and forwards them to the activity and to the fragment, checking
 * each for null separately so that both are updated when both are open.
 */
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.net.AbstractMsgCommand;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.HashMap;

/**
 * 点赞命令
 */
final public class CBCommentCommand extends AbstractMsgCommand {

    public CBCommentCommand(String flag, String timestamps) {

        // The timestamp arrives as a decimal string and is sent as a long, so a non-numeric string
        // throws NumberFormatException before any parameter is set.
        long timestamp = Long.parseLong(timestamps);
        param = new HashMap<String, Object>();
        param.put("isLike", flag);
        param.put("timeMillis", timestamp);
        commandName = "alice.faq.like";
    }

    @Override
    public void handleResponse(ResponseData responseData) {
        // 网络数据处理，业务相关！
        if (ChatServiceActivity.getChatActivity() != null) {
            Long timeStamp = responseData.getLong("timeMillis");
            String isLike = responseData.getUtfString("isLike");
            // Feedback stays an empty string when the reply has no feedback key.
            String feedback = "";
            if (responseData.containsKey("feedback")) {
                feedback = responseData.getUtfString("feedback");
            }
            // isLike comes back as a string and is converted to the int status the views take; for
            // example, "1" becomes 1.
            int commentStatus = Integer.parseInt(isLike);
            ChatServiceActivity.getChatActivity().setMsgCommentFlag(Long.toString(
                    timeStamp), commentStatus, feedback);
        }

        if (ChatServiceActivity.getChatFragment() != null) {
            Long timeStamp = responseData.getLong("timeMillis");
            String isLike = responseData.getUtfString("isLike");
            String feedback = "";
            if (responseData.containsKey("feedback")) {
                feedback = responseData.getUtfString("feedback");
            }
            int commentStatus = Integer.parseInt(isLike);
            ChatServiceActivity.getChatFragment().setMsgCommentFlag(Long.toString(
                    timeStamp), commentStatus, feedback);
        }
    }
}
