/*
 * Sends the VIP details once through sendLogRequest. It also offers two helpers that the other
 * tasks share: the uid with its device id fallback, and the URL built from a domain and its
 * default.
 */
package com.miraro.chatbot.core.sfsapi;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Constants;
import com.miraro.chatbot.utils.HttpURLData;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the help desk server the player's VIP id, name and level (https://&lt;api domain&gt;/elva/api/vipinfo).
 */
public class SendSetVIPTask implements Runnable {
    /**
     * Filled at construction; run adds the uid.
     */
    private final Map<String, String> params = new HashMap<>();

    public SendSetVIPTask(String vipId, String vipName, String vipLevel, String appId) {
        params.put("appId", appId);
        params.put("vipId", vipId);
        params.put("vipName", vipName);
        params.put("vipLevel", vipLevel);
    }

    @Override
    public void run() {
        // The uid is read when the task runs, not at construction, so it reflects the user id at
        // send time.
        params.put("uid", getUid());
        // Uses the API domain, unlike the tasks that use the vip chat domain.
        HttpURLData http = new HttpURLData(getUrl(NetMQTT.getApiDomain(), Constants.SDK_API_DOMAIN_DEFAULT, "/elva/api/vipinfo"));
        http.sendLogRequest(params);
    }

    /**
     * The user id, or the device id when there is none.
     */
    static String getUid() {
        ElvaServiceController controller = ElvaServiceController.getInstance();
        String uid = controller.getUserInfo().getUserId();
        return CommonUtils.isEmpty(uid) ? controller.getDeviceInfo().getDeviceId() : uid;
    }

    static String getUrl(String domain, String defaultDomain, String path) {
        return "https://" + (CommonUtils.isEmpty(domain) ? defaultDomain : domain) + path;
    }
}
