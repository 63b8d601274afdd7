/*
 * Handles one bot reply, held as a string map, on the thread that runs it. It may ask the SSI
 * address for the page's content and writes that content into the same map. Then it hands the map
 * to the chat activity and the chat fragment to be shown. The map is changed in place, so the
 * caller's map sees the new url2Content too.
 */
package com.miraro.chatbot.core.http;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.HttpURLData;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Completes a bot answer that links a page (url2) before it is shown: when init turned SSI on,
 * the SSI address gives the page's content for this player, which replaces url2Content.
 */
public class GetSSIInfoTask implements Runnable {
    private final Map<String, String> replyData;

    public GetSSIInfoTask(Map<String, String> replyData) {
        this.replyData = replyData;
    }

    @Override
    public void run() {
        ElvaServiceController controller = ElvaServiceController.getInstance();
        // With SSI off or no SSI URL, the reply is shown as it came.
        if (controller.SSIFlag && !CommonUtils.isEmpty(controller.SSIUrl)) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("appId", controller.getManufacturerInfo().getAppId());
                params.put("uid", controller.getUserInfo().getUserId());
                // url2Id and url2Type come from the reply itself.
                params.put("id", replyData.get("url2Id"));
                params.put("type", replyData.get("url2Type"));
                HttpURLData http = new HttpURLData(controller.SSIUrl);
                http.sendPostHttpRequest(params);
                String result = http.getResponseData();
                if (!CommonUtils.isEmpty(result)) {
                    String content = new JSONObject(result).optString("content");
                    // Empty or missing content leaves the old url2Content.
                    if (!CommonUtils.isEmpty(content)) {
                        replyData.put("url2Content", content);
                    }
                }
            } catch (Exception e) {
                // A failed request or bad JSON is only printed, and the reply is still shown
                // below.
                e.printStackTrace();
            }
        }
        ChatMainActivity act = ChatServiceActivity.getChatActivity();
        ChatMainFragment frag = ChatServiceActivity.getChatFragment();
        // Either view may be null when it is not open; each open one refreshes with the same map.
        if (act != null) {
            act.refreshMsgListFromServr(replyData, null);
        }
        if (frag != null) {
            frag.refreshMsgListFromServr(replyData, null);
        }
    }
}
