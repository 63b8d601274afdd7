/*
 * Sends the init request and applies its JSON answer to NetMQTT, TopicInfo, ElvaData and the
 * controller. sendInitRequest and applyInitData are shared with SendRequestTask, which uses them
 * for the older path. run tries the new path first. When the answer is empty or not JSON, it falls
 * back to the old request through NetController.
 */
package com.miraro.chatbot.core.sfsapi;

import android.app.Activity;
import android.content.Context;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.controller.NetController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.core.mqtt.TopicInfo;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.model.ManufacturerInfo;
import com.miraro.chatbot.utils.ABAimlJsonUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Constants;
import com.miraro.chatbot.utils.DeviceUtils;
import com.miraro.chatbot.utils.HttpURLData;
import com.miraro.chatbot.utils.SendLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's init request to https://&lt;domain given to init&gt;/elva/api/initget. Its answer names
 * the MQTT broker, the hosts and URLs the SDK uses from then on, and the network test; then the
 * game hears that the SDK is initialized, and the network test runs. Without an answer, the older
 * init request is tried.
 */
public class SendRequestNewTask implements Runnable {
    private final Context context;

    public SendRequestNewTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        String result = sendInitRequest("/elva/api/initget");
        // Any JSON object counts as success, even one with none of the expected keys.
        if (CommonUtils.isEmpty(result) || !applyInitData(context, result)) {
            NetController.getInstance().sendHttpOldRequest(context);
        }
    }

    /**
     * Signs the request with the current time. For a timestamp T and an app key K, securityCode is
     * the MD5 of T followed by K. T is sent too, so the other side can build the same code.
     */
    static String sendInitRequest(String path) {
        ElvaServiceController controller = ElvaServiceController.getInstance();
        ManufacturerInfo info = controller.getManufacturerInfo();
        // An empty init domain falls back to the default API domain.
        String domain = CommonUtils.isEmpty(info.getDomain()) ? Constants.SDK_API_DOMAIN_DEFAULT : info.getDomain();
        String time = Long.toString(System.currentTimeMillis());
        Map<String, String> params = new HashMap<>();
        params.put("appId", info.getAppId());
        params.put("timestamp", time);
        params.put("securityCode", CommonUtils.md5(time + info.getAppKey()));
        params.put("deviceId", controller.getDeviceInfo().getDeviceId());
        params.put("language", ElvaData.getInstance().getUserLanguage());
        params.put("platform", "android");
        params.put("sdkVersion", Constants.SDK_VERSION);
        params.put("packageName", info.getHostPackageName());
        params.put("appVersion", info.getHostAppVersion());
        HttpURLData http = new HttpURLData("https://" + domain + path);
        http.sendPostHttpRequest(params);
        // The caller treats an empty result as failure.
        return http.getResponseData();
    }

    /**
     * Takes in the init answer; false when it is no JSON object.
     */
    static boolean applyInitData(Context context, String result) {
        JSONObject obj;
        try {
            obj = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The broker address and port keep their current values when absent; the other addresses
        // fall back to the SDK defaults.
        NetMQTT.setIP(obj.optString("mqtt_ip", NetMQTT.getIP()));
        NetMQTT.setPort(obj.optInt("mqtt_port", NetMQTT.getPort()));
        NetMQTT.setShowUrl(obj.optString("show_url", Constants.SHOW_URL));
        NetMQTT.setForumUrl(obj.optString("forum_url", Constants.SDK_QA_URL_FORUM));
        NetMQTT.setForumBestUrl(obj.optString("forum_best_url", Constants.SDK_QA_URL_FORUM_BESTLIST));
        NetMQTT.setApiDomain(obj.optString("api_domain", Constants.SDK_API_DOMAIN_DEFAULT));
        NetMQTT.setVipChatDomain(obj.optString("vip_chat_domain", Constants.SDK_VIP_CHAT_DOMAIN_DEFAULT));
        // upload_url has no default and becomes empty when absent.
        NetMQTT.setUploadUrl(obj.optString("upload_url"));
        NetMQTT.setFaqDataUrl(obj.optString("faq_url", Constants.SDK_FAQ_API_DEFAULT));
        NetMQTT.setFaqYYDataUrl(obj.optString("faqop_url", Constants.SDK_OP_API_DEFAULT));
        NetMQTT.setFaqDataUrlForm(obj.optString("faqform_url", Constants.SDK_FORM_API_DEFAULT));
        NetMQTT.setLogUrl(obj.optString("log_url", Constants.SDK_LOG_POINT_DEFAULT));
        // A missing is_reward turns the reward off.
        NetMQTT.setIsReward(obj.optBoolean("is_reward"));
        // Topic and chat length change only when present, so earlier values remain otherwise.
        if (obj.has("topic")) {
            TopicInfo.setTopic(obj.optString("topic"));
        }
        if (obj.has("chat_length")) {
            ElvaData.setChatLength(obj.optInt("chat_length"));
        }
        ElvaServiceController controller = ElvaServiceController.getInstance();
        // A missing ssi_flag or ssi_url turns SSI off, and GetSSIInfoTask checks both before
        // asking for page content.
        controller.SSIFlag = obj.optBoolean("ssi_flag");
        controller.SSIUrl = obj.optString("ssi_url");
        // Phone info is gathered only from an Activity; any other context leaves the game info as
        // it was.
        if (context instanceof Activity) {
            JSONObject gameInfo = DeviceUtils.getPhoneInfo((Activity) context);
            if (gameInfo != null) {
                SendLogUtil.setGameInfo(gameInfo.toString());
            }
        }
        // The game is told the SDK is initialized before the network test starts with the same
        // answer.
        controller.onInitialized();
        ABAimlJsonUtil.sendNetSpeed(obj);
        return true;
    }
}
