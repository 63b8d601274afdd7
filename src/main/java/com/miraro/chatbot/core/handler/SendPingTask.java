/*
 * Uploads the full ping record (timings, raw output and errors, packet loss, carrier, network,
 * Wi-Fi and device details) as form fields to the ping upload URL. It receives the same PingObj as
 * SendPingCallbackTask and, like that task, fills in user info in its constructor.
 */
package com.miraro.chatbot.core.handler;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.model.PingObj;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.HttpURLData;
import com.miraro.chatbot.utils.Log;

import java.util.HashMap;
import java.util.Map;

// 请求异步Api向背景发送请求
public class SendPingTask implements Runnable {
    private PingObj pingObj;

    /**
     * Runs GetUserInfo on the creating thread so uid and deviceid are filled before run reads
     * them.
     */
    public SendPingTask(PingObj obj) {
        this.pingObj = obj;
        this.pingObj.GetUserInfo();
    }

    @Override
    public void run() {
        Log.o().out1("Elva SendPingTask begin");
        try {
            if(pingObj!=null){
                // Values come straight from the PingObj, so fields PingTask never set go in
                // unchanged.
                Map<String,String> map = new HashMap<>();
                map.put("clientip",pingObj.clientip);
                map.put("clientip1",pingObj.clientip1);
                map.put("avgtime",pingObj.avgtime);
                map.put("maxtime",pingObj.maxtime);
                map.put("mdevtime",pingObj.mdevtime);
                map.put("mintime",pingObj.mintime);
                map.put("pingresult",pingObj.pingresult);
                map.put("pingresult_errors",pingObj.pingresult_errors);
                map.put("packet_loss_rate",pingObj.packet_loss_rate);
                map.put("mnc",pingObj.mnc);
                map.put("mnc_name",pingObj.mnc_name);
                map.put("networktype",pingObj.networktype);
                map.put("hostip",pingObj.hostip);
                map.put("wifi",pingObj.wifi);
                map.put("wifi_name",pingObj.wifi_name);
                map.put("wifi_gateway_mac",pingObj.wifi_gateway_mac);
                // appid comes from the controller, not from the PingObj.
                map.put("appid", ElvaServiceController.getInstance().getManufacturerInfo().getAppId());
                map.put("uid",pingObj.uid);
                map.put("deviceid",pingObj.deviceid);
                Log.o().out1("Elva SendPingTask run begin process.");
                process(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declares no checked exceptions; runtime failures propagate to run's catch.
     */
    private void process(Map<String,String> map) {
        String urlStr;
        if (ABKCPMqttHelper.mqttType == 0 || ABKCPMqttHelper.mqttType == -1) {
            urlStr = ABKCPMqtt.getUploadpingUrl();
        } else {
            urlStr = NetMQTT.getUploadpingUrl();
        }
        // An empty URL skips the upload, with no fallback endpoint.
        if(CommonUtils.isEmpty(urlStr)){
            return;
        }
        HttpURLData hd = new HttpURLData(urlStr);
        hd.sendPostHttpRequest(map);
        String responseStr = hd.getResponseData();
        // The response is only logged.
        if (!CommonUtils.isEmpty(responseStr)) {
            Log.o().out1("Elva SendPingTask responseStr:" + responseStr);
        }
    }
}
