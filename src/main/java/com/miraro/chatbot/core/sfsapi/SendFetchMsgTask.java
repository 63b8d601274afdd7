/*
 * Polls the unread count with the app id, the stored uid and the time of the last agent message
 * shown. On a positive count it updates the controller and then notifies the game. It runs the
 * request on the thread that runs it.
 */
package com.miraro.chatbot.core.sfsapi;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Constants;
import com.miraro.chatbot.utils.HttpURLData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the help desk server how many agent messages the player (the uid the game gave) has not
 * read since the last one shown (https://&lt;vip chat domain&gt;/elva/api/unreadcount); when there are
 * some, the unread count is set and the game hears OnAIHelpMessageArrived.
 */
public class SendFetchMsgTask implements Runnable {

    @Override
    public void run() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appId", ElvaServiceController.getInstance().getManufacturerInfo().getAppId());
            // The uid is read from a static field of the controller, not from the user info.
            params.put("uid", ElvaServiceController.unityUnreadMessageFetchUid);
            // The GM chat timestamp marks the last message already shown, so only newer messages
            // count.
            params.put("timestamp", Long.toString(ElvaData.getInstance().getGMChatTimestamp()));
            HttpURLData http = new HttpURLData(SendSetVIPTask.getUrl(NetMQTT.getVipChatDomain(),
                    Constants.SDK_VIP_CHAT_DOMAIN_DEFAULT, "/elva/api/unreadcount"));
            http.sendPostHttpRequest(params);
            String result = http.getResponseData();
            if (CommonUtils.isEmpty(result)) {
                return;
            }
            // A missing count reads as 0.
            int count = new JSONObject(result).optInt("count");
            // A count of 3 sets the unread amount to 3 and sends the arrival message; 0 leaves the
            // earlier amount as it was.
            if (count > 0) {
                ElvaServiceController.getInstance().setUnReadMsgAmount(count);
                ElvaServiceController.getInstance().sendMessageArrivedUnityMessage();
            }
        } catch (Exception e) {
            // Failed requests and bad JSON are only printed.
            e.printStackTrace();
        }
    }
}
