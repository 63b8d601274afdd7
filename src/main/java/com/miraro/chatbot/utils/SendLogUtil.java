/*
 * Builds log records for FAQ and operation events and posts them as forms. Each public send method
 * fills a map with an id, a type1 code and the user action. sendLog then merges in the device
 * details saved by setGameInfo and the current app, device and user fields. It posts the map
 * through HttpURLData on the calling thread.
 */
package com.miraro.chatbot.utils;

import android.text.TextUtils;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendLogUtil {

    /**
     * Shared by every log sent; setGameInfo fills it and nothing here clears it.
     */
    private static Map<String,String> logMapGameInfo =  new HashMap();

    /**
     * Expects both a HARDWARE and an OTHER object. A missing object or key throws and is printed,
     * and entries already put stay in the map.
     */
    public static void setGameInfo(String gameInfoStr){
        try {
            JSONObject gameInfo = new JSONObject(gameInfoStr);
            JSONObject hardware = gameInfo.getJSONObject("HARDWARE");
            JSONObject other = gameInfo.getJSONObject("OTHER");
            logMapGameInfo.put("country_code",other.getString("Country_Code"));
            logMapGameInfo.put("device_model",hardware.getString("Device_Model"));
            logMapGameInfo.put("network_type",other.getString("Network_Type"));
            logMapGameInfo.put("os_version",other.getString("OS_Version"));
            logMapGameInfo.put("year_class",other.getString("yearClass"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static HttpURLData initHttpURLData(){
        String tmpUrl;
        // mqttType 0 or -1 takes the log URL from ABKCPMqtt, any other value from NetMQTT. An
        // empty URL falls back to a fixed default.
        if(ABKCPMqttHelper.mqttType == 0 || ABKCPMqttHelper.mqttType == -1){
            tmpUrl =  ABKCPMqtt.getLogUrl();
        }else {
            tmpUrl = NetMQTT.getLogUrl();
        }
        if(CommonUtils.isEmpty(tmpUrl)) {
            tmpUrl = "https://logs.example/elva/api/point";
        }
        if (TextUtils.isEmpty(tmpUrl)){
            return null;
        }
        return new HttpURLData(tmpUrl);
    }

    private static void sendLog(Map<String,String> sendMap){
        if(sendMap==null){
            return;
        }
        HttpURLData http=initHttpURLData();
        if(http==null){
            return;
        }
        try {
            // Any exception while gathering the common fields is caught here, and nothing is sent.
            Map<String,String> sendData =  getLogCommonData(sendMap);
            http.sendLogRequest(sendData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static Map<String,String> getLogCommonData(Map<String, String> sendMap){
        Map<String,String> logMap = sendMap;
        // Works on the caller's map itself. The order of puts decides precedence: game info
        // overwrites caller keys of the same name, and the fixed fields put next overwrite both.
        logMap.putAll(logMapGameInfo);
        ElvaServiceController controller = ElvaServiceController.getInstance();
        logMap.put("appId",controller.getManufacturerInfo().getAppId());
        logMap.put("platform","android");
        logMap.put("sdk_version",  Constants.SDK_VERSION);
        logMap.put("language", ElvaData.getInstance().getUserLanguage());
        logMap.put("deviceid",controller.getDeviceInfo().getDeviceId());
        logMap.put("parseRegisterId", controller.getUserInfo().getParseId());
        logMap.put("server_id",controller.getUserInfo().getServerId());
        logMap.put("user_id",controller.getUserInfo().getUserId());
        logMap.put("application_version",controller.getManufacturerInfo().getHostAppVersion());
        return logMap;
    }

    /**
     * sendFaqLog and sendOpLog differ only in the type1 value, 4 or 13.
     */
    public static void sendFaqLog(String faqId,String userAction){
        Map<String,String> logMap = new HashMap();
        logMap.put("id",faqId);
        logMap.put("type1", "4");
        logMap.put("type2",userAction);
        sendLog(logMap);
    }

    public static void sendOpLog(String faqId, String userAction){
        Map<String,String> logMap = new HashMap();
        logMap.put("id",faqId);
        logMap.put("type1", "13");
        logMap.put("type2",userAction);
        sendLog(logMap);
    }
}
