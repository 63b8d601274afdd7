/*
 * Posts the app id and the current uid to the USI state address and writes the answer to the log.
 * The uid and URL come from the helpers of SendSetVIPTask, so a missing user id or domain falls
 * back the same way.
 */
package com.miraro.chatbot.core.sfsapi;

import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.utils.Constants;
import com.miraro.chatbot.utils.HttpURLData;
import com.miraro.chatbot.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the help desk server for the app's USI state (https://&lt;vip chat domain&gt;/elva/api/elvaapi)
 * and logs it.
 */
public class GetUSIStateTask implements Runnable {
    private final String appId;

    public GetUSIStateTask(String appId) {
        this.appId = appId;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("uid", SendSetVIPTask.getUid());
        HttpURLData http = new HttpURLData(SendSetVIPTask.getUrl(NetMQTT.getVipChatDomain(),
                Constants.SDK_VIP_CHAT_DOMAIN_DEFAULT, "/elva/api/elvaapi"));
        http.sendPostHttpRequest(params);
        // Nothing but the log uses the answer.
        Log.d("Elva", "USI state: " + http.getResponseData());
    }
}
