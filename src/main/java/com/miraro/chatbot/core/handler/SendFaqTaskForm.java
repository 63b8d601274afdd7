/*
 * Follows the same flow as SendFaqTask but for the form FAQ set. It sends the form key, saves
 * through ElvaDbDataForm and tracks progress with hasSaveFaqForm. The request goes out once in the
 * user's language and, if that does not report success, once more in English unless the alias is
 * already "en". Unlike SendFaqTask, it ignores any msgs in the response and stores no language
 * preference.
 */
package com.miraro.chatbot.core.handler;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.data.ElvaDbDataForm;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.utils.ABMobileUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Constants;
import com.miraro.chatbot.utils.HttpURLData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendFaqTaskForm implements Runnable {
    private String language;

    @Override
    public void run() {
        try {
            Map<String, String> map = getInitReqData();
            // true on isrefresh "0" or a successful save; an exception goes to the catch with no
            // retry.
            if (process(map)) {
                return;
            }
            // 如果拉异常 则重新执行一次
            language = ABMobileUtil.getLanguageAlias(language);
            if (!language.toLowerCase().equals("en")) {
                // Only the language changes for the retry; the form key sent stays the same.
                map.put("l", "en");
                process(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always restored to true, including after exceptions, since parseResponseData clears
            // it before saving.
            ElvaServiceController.getInstance().hasSaveFaqForm = true;
        }
    }

    private Map<String, String> getInitReqData() {
        ElvaData elvaData = ElvaData.getInstance();
        language = elvaData.getUserLanguage();
        Map<String, String> map = new HashMap<>();
        map.put("appid", ElvaServiceController.getInstance().getManufacturerInfo().getAppId());
        // 将缓存中的语言更新为初始化或者最新一次请求faq的语言
        map.put("l", language);
        // 需要上传缓存中faq的key用于判断是否刷新数据库
        map.put("faqkey",ElvaData.getInstance().getFaqDbKeyForm());
        map.put("sdkVersion", Constants.SDK_VERSION);
        return map;
    }

    private boolean process(Map<String, String> map) throws Exception {
        String urlStr;
        // mqttType 0 or -1 selects ABKCPMqtt's form URL; any other value selects NetMQTT's.
        if (ABKCPMqttHelper.mqttType == 0 || ABKCPMqttHelper.mqttType == -1) {
            urlStr = ABKCPMqtt.getFaqDataUrlForm();
        } else {
            urlStr = NetMQTT.getFaqDataUrlForm();
        }
        if(CommonUtils.isEmpty(urlStr)){
            // The default endpoint is used only when no URL is configured.
            urlStr = "https://service.example/elva/api/faqs2";
        }
        HttpURLData hd = new HttpURLData(urlStr);
        hd.sendPostHttpRequest(map);
        String responseStr = hd.getResponseData();
        return parseResponseData(responseStr);
    }

    private boolean parseResponseData(String responseStr) throws Exception {
        boolean issuccess = false;
        if(!CommonUtils.isEmpty(responseStr)) {
            JSONObject obj = new JSONObject(responseStr);
            // "0" means the local form data is current, so nothing is saved and the key is left
            // unchanged.
            if(CommonUtils.isSame("0",obj.getString("isrefresh"))){
                return true;
            }

            // Throws if faqlist is absent, which ends the task without the English retry.
            JSONArray array = obj.getJSONArray("faqlist");
            if (array != null) {
                // Cleared only for the duration of the save; run's finally sets it back.
                ElvaServiceController.getInstance().hasSaveFaqForm = false;
                issuccess = (new ElvaDbDataForm()).saveAllData(array);
                // The key is stored only if saveAllData succeeds.
                if (issuccess) {
                    ElvaData.getInstance().setFaqDbKeyForm(obj.getString("faqkey"));
                }
            }
        }
        return issuccess;
    }

}
