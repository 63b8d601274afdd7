/*
 * Builds the token request from the controller's user and device info and sends it once, without
 * reading any answer.
 */
package com.miraro.chatbot.core.http;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Constants;
import com.miraro.chatbot.utils.HttpURLData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the player's push token to the help desk server (https://&lt;vip chat domain&gt;/elva/api/crmtoken),
 * so that agent answers can reach the device.
 */
public class SendFcmTokenTask implements Runnable {

    @Override
    public void run() {
        ElvaServiceController controller = ElvaServiceController.getInstance();
        String uid = controller.getUserInfo().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("appId", controller.getManufacturerInfo().getAppId());
        // Without a user id the device id stands in, so the token is still tied to this device.
        params.put("uid", CommonUtils.isEmpty(uid) ? controller.getDeviceInfo().getDeviceId() : uid);
        params.put("deviceId", controller.getDeviceInfo().getDeviceId());
        params.put("token", controller.getUserInfo().getDeviceToken());
        params.put("platform", "android");
        String domain = NetMQTT.getVipChatDomain();
        HttpURLData http = new HttpURLData("https://"
                + (CommonUtils.isEmpty(domain) ? Constants.SDK_VIP_CHAT_DOMAIN_DEFAULT : domain) + "/elva/api/crmtoken");
        // The request goes through sendLogRequest, not sendPostHttpRequest, and the answer is not
        // read.
        http.sendLogRequest(params);
    }
}
