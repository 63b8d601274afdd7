/*
 * Fetches the YY FAQ list and writes it to the local YY database. It uses the same request,
 * English retry and flag handling as the other FAQ tasks, with hasSaveFaqYY as its flag. Unlike
 * SendFaqTask, a missing faqlist counts as an empty set: the local YY data is cleared instead of
 * an exception ending the task. When a list is saved, the user's language is recorded under its
 * own preference key.
 */
package com.miraro.chatbot.core.handler;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.data.ElvaYYDbData;
import com.miraro.chatbot.model.ManufacturerInfo;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.utils.ABMobileUtil;
import com.miraro.chatbot.utils.ABSharePreferenceUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Constants;
import com.miraro.chatbot.utils.HttpURLData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendFaqYYTask implements Runnable {
    /**
     * Holds the request language so run can decide on the English retry.
     */
    private String language;

    @Override
    public void run() {
        try {
            Map<String, String> map = getInitReqData();
            // A false result from a clear or a failed save leads to the English retry below.
            if (process(map)) {
                return;
            }
            // 如果拉异常 则重新执行一次
            language = ABMobileUtil.getLanguageAlias(language);
            // The alias comparison ignores case; "en" users get a single request.
            if (!language.toLowerCase().equals("en")) {
                map.put("l", "en");
                process(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Restored on every exit, since parseResponseData sets it to false while saving.
            ElvaServiceController.getInstance().hasSaveFaqYY = true;
        }
    }

    private Map<String, String> getInitReqData() {
        ElvaData elvaData = ElvaData.getInstance();
        language = elvaData.getUserLanguage();
        // Fetched once so appid is read from a single ManufacturerInfo instance.
        ManufacturerInfo manufacturerInfo = ElvaServiceController.getInstance()
                .getManufacturerInfo();

        Map<String, String> map = new HashMap<>();
        map.put("appid", manufacturerInfo.getAppId());
        // 将缓存中的语言更新为初始化或者最新一次请求faq的语言
        map.put("l", language);
        // 需要上传缓存中faq的key用于判断是否刷新数据库
        map.put("faqkey",ElvaData.getInstance().getFaqYYDbKey());
        map.put("sdkVersion", Constants.SDK_VERSION);
        return map;
    }

    private boolean process(Map<String, String> map) throws Exception {
        String urlStr;
        // mqttType 0 or -1 takes the YY URL from ABKCPMqtt; any other value takes it from NetMQTT.
        if (ABKCPMqttHelper.mqttType == 0 || ABKCPMqttHelper.mqttType == -1) {
            urlStr = ABKCPMqtt.getFaqYYDataUrl();
        } else {
            urlStr = NetMQTT.getFaqYYDataUrl();
        }
        if(CommonUtils.isEmpty(urlStr)){
            // Fallback used only when the configured URL is empty.
            urlStr = "https://service.example/elva/api/faqs1";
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
            // isrefresh "0" leaves both the database and the stored key untouched and counts as
            // success.
            if(CommonUtils.isSame("0",obj.getString("isrefresh"))){
                return true;
            }

            // optJSONArray returns null instead of throwing when faqlist is missing or not an
            // array.
            JSONArray array = obj.optJSONArray("faqlist");
            if (array != null) {
                ElvaServiceController.getInstance().hasSaveFaqYY = false;
                issuccess = (new ElvaYYDbData()).saveAllData(array);
                // The new key is stored only after a successful save, so a failed save is
                // requested again next time.
                if (issuccess) {
                    ElvaData.getInstance().setFaqYYDbKey(obj.getString("faqkey"));
                }
                // Written even when the save fails.
                ABSharePreferenceUtil.saveSPString("sqliteFaqOPLanguage", ElvaServiceController.getInstance().getUserInfo().getLanguage());
            }else{
                // With no list, the local YY data is cleared and the result stays false, which
                // triggers the English retry in run.
                ElvaYYDbData elvaYYDbData = new ElvaYYDbData();
                elvaYYDbData.clearData();
            }

        }
        return issuccess;
    }

}
