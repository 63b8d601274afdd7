/*
 * Builds a compact JSON summary of a finished ping (host, min/avg/max/mdev times and loss) and
 * posts it to the ping callback URL. Before sending, the summary is stamped with the current time
 * and cached in ElvaData, keyed by host.
 */
package com.miraro.chatbot.core.handler;

import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.model.PingObj;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.HttpURLData;
import com.miraro.chatbot.utils.Log;

import org.json.JSONObject;

// 请求异步Api向背景发送请求
public class SendPingCallbackTask implements Runnable {
    private PingObj pingObj;

    /**
     * GetUserInfo runs here, on the creating thread, before the task is started.
     */
    public SendPingCallbackTask(PingObj obj) {
        this.pingObj = obj;
        this.pingObj.GetUserInfo();
    }

    @Override
    public void run() {
        Log.o().out1("Elva SendPingCallbackTask begin");
        try {
            if(pingObj!=null){
                JSONObject obj = new JSONObject();
                // Fields never parsed from ping output are put as they stand on the PingObj.
                obj.put("servername",pingObj.hostip);
                obj.put("pingmax",pingObj.maxtime);
                obj.put("pingmin",pingObj.mintime);
                obj.put("pingavg",pingObj.avgtime);
                obj.put("pingmdev",pingObj.mdevtime);
                obj.put("loss",pingObj.packet_loss_rate);
                Log.o().out1("Elva SendPingCallbackTask run begin process.");
                process(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void process(JSONObject obj) throws Exception {
        String urlStr;
        // mqttType 0 or -1 uses ABKCPMqtt's callback URL; any other value uses NetMQTT's.
        if (ABKCPMqttHelper.mqttType == 0 || ABKCPMqttHelper.mqttType == -1) {
            urlStr = ABKCPMqtt.getUploadpingCallbackUrl();
        } else {
            urlStr = NetMQTT.getUploadpingCallbackUrl();
        }
        // With no URL, nothing is cached and nothing is sent.
        if(CommonUtils.isEmpty(urlStr)){
            return;
        }
        HttpURLData hd = new HttpURLData(urlStr);
        obj.put("timetick", System.currentTimeMillis());
        // Cached before sending, so the value is kept even if the post fails or throws.
        ElvaData.getInstance().setPingValue(pingObj.hostip,obj.toString());
        hd.sendPostHttpRequestJson(obj);
        String responseStr = hd.getResponseData();
        // The response is only logged, not parsed.
        if (!CommonUtils.isEmpty(responseStr)) {
            Log.o().out1("Elva SendPingCallbackTask responseStr:" + responseStr);
        }
    }
}
