/*
 * Sends a conversation evaluation as "alice.chat.evaluate", made of a star index, the chosen
 * options as a JSON array, and free-text input. When the reply arrives, it clears the controller's
 * hasSendConversation flag, so the next CBConversationCommand built attaches local logs again. It
 * then reads the optional fb and rateStore strings and passes them to whichever chat views are
 * open.
 */
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.net.AbstractMsgCommand;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 评价命令
 */
final public class CBEvaluationCommand extends AbstractMsgCommand {

    public CBEvaluationCommand(int starIndex, JSONArray choiceArrayJson, String input) {

        param = new HashMap<String, Object>();
        param.put("choose_list", choiceArrayJson);
        param.put("star_index", starIndex);
        param.put("else_msg", input);
        commandName = "alice.chat.evaluate";
    }

    @Override
    public void handleResponse(ResponseData responseData) {
        // The flag is reset before the view checks and regardless of them, so it takes effect even
        // when no chat view is open.
        ElvaServiceController.getInstance().hasSendConversation = false;
        if (ChatServiceActivity.getChatActivity() != null) {
            // 网络数据处理，业务相关！
            String fb = "";
            // Both values default to empty strings when their keys are absent; for example, a
            // reply with only fb gives rateStore as "".
            String rateStore = "";
            if (responseData.containsKey("fb")) {
                fb = responseData.getUtfString("fb");
            }
            if (responseData.containsKey("rateStore")) {
                rateStore = responseData.getUtfString("rateStore");
            }
            ChatServiceActivity.getChatActivity().setConversationEvaluation(fb,
                                                                            rateStore);
        }

        if (ChatServiceActivity.getChatFragment() != null) {
            // 网络数据处理，业务相关！
            String fb = "";
            String rateStore = "";
            if (responseData.containsKey("fb")) {
                fb = responseData.getUtfString("fb");
            }
            if (responseData.containsKey("rateStore")) {
                rateStore = responseData.getUtfString("rateStore");
            }
            ChatServiceActivity.getChatFragment().setConversationEvaluation(fb, rateStore);
        }
    }
}
