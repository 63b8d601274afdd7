/*
 * Downloads the FAQ list for the user's language and saves it to the local FAQ database. If the
 * first request does not report success, it retries once in English. run builds the request,
 * process picks the endpoint and posts it, and parseResponseData decides success and stores the
 * data. ElvaServiceController's hasSaveFaq flag is cleared while saving, and run's finally block
 * sets it back to true on every outcome.
 */
package com.miraro.chatbot.core.handler;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.data.ElvaDbData;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.utils.ABMobileUtil;
import com.miraro.chatbot.utils.ABMqttUtil;
import com.miraro.chatbot.utils.ABSharePreferenceUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Constants;
import com.miraro.chatbot.utils.HttpURLData;
import com.miraro.chatbot.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendFaqTask implements Runnable {
    /**
     * Set by getInitReqData and read by run to decide whether an English retry is needed.
     */
    private String language;

    @Override
    public void run() {
        try {
            Map<String, String> map = getInitReqData();
            // true means the server reported no refresh or the list was saved; an exception skips
            // the retry entirely.
            if (process(map)) {
                return;
            }
            // 如果拉异常 则重新执行一次
            language = ABMobileUtil.getLanguageAlias(language);
            // No retry when the language alias is "en" in any case; the English request itself is
            // never retried.
            if (!language.toLowerCase().equals("en")) {
                // Only "l" changes; appid, faqkey and sdkVersion are resent as before.
                map.put("l", "en");
                process(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Set on every exit path, undoing the false written during saving.
            ElvaServiceController.getInstance().hasSaveFaq = true;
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
        map.put("faqkey",ElvaData.getInstance().getFaqDbKey());
        map.put("sdkVersion", Constants.SDK_VERSION);
        return map;
    }

    private boolean process(Map<String,String> map) throws Exception {
        String urlStr;
        // mqttType 0 or -1 takes the URL from ABKCPMqtt; any other value takes it from NetMQTT.
        if (ABKCPMqttHelper.mqttType == 0 || ABKCPMqttHelper.mqttType == -1) {
            urlStr = ABKCPMqtt.getFaqDataUrl();
        } else {
            urlStr = NetMQTT.getFaqDataUrl();
        }
        // An empty configured URL falls back to the fixed default endpoint.
        if(CommonUtils.isEmpty(urlStr)){
            urlStr = "https://service.example/elva/api/faqs";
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
            // A "msgs" array is logged whenever present, is stored via ABMqttUtil only when
            // non-empty, and is handled before the refresh check.
            if(obj.has("msgs")){
                JSONArray msgs = obj.optJSONArray("msgs");
                if(msgs.length()>0){
                    ABMqttUtil.setMsgbot(msgs.toString());
                }
                Log.o().out1("Elva SendFaqTask msgs："+msgs.toString());
            }
            // isrefresh "0" counts as success with nothing saved and the old key kept; getString
            // throws if the key is absent, and run catches that.
            if(CommonUtils.isSame("0",obj.getString("isrefresh"))){
                return true;
            }

            // getJSONArray throws when faqlist is missing or not an array, so that case ends in
            // run's catch.
            JSONArray array = obj.getJSONArray("faqlist");
            if (array != null) {
                ElvaServiceController.getInstance().hasSaveFaq = false;
                issuccess = (new ElvaDbData()).saveAllData(array);
                // The new key is stored only when saveAllData succeeds.
                if (issuccess) {
                    ElvaData.getInstance().setFaqDbKey(obj.getString("faqkey"));
                }
                // Records the user's language for the stored data whether or not the save
                // succeeded.
                ABSharePreferenceUtil.saveSPString("sqliteFaqLanguage", ElvaServiceController.getInstance().getUserInfo().getLanguage());
            }
        }
        return issuccess;
    }

}
