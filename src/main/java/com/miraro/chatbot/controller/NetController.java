package com.miraro.chatbot.controller;

import android.content.Context;

import com.miraro.chatbot.core.http.SendFcmTokenTask;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.core.sfsapi.GetUSIStateTask;
import com.miraro.chatbot.core.sfsapi.SendMsgTask;
import com.miraro.chatbot.core.sfsapi.SendRequestNewTask;
import com.miraro.chatbot.core.sfsapi.SendRequestTask;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.net.AbstractMsgCommand;

import java.util.Timer;

/**
 * Singleton that dispatches each request on a newly started thread. Calls return before the
 * request completes.
 */
public final class NetController {

    private Timer timer;

    private NetController() {}

    public static NetController getInstance() {
        return NetController.LazyHolder.instance;
    }

    /**
     * Both messaging clients are initialized. The request methods below need at least one of them
     * initialized.
     */
    public void init() {
        ABKCPMqtt.getInstance().init();
        NetMQTT.getInstance().init();
    }

    public void sendClientRequest(AbstractMsgCommand cmd) {
        SendMsgTask msgTask = new SendMsgTask(cmd);
        Thread thread = new Thread(msgTask, "窗口一");
        thread.start();
    }

    public void sendHttpRequest(Context context) {
        // Proceeds when either client is initialized. Otherwise the request is dropped after a log
        // line.
        if(!ABKCPMqtt.getInstance().isInited() && !NetMQTT.getInstance().isInited()){
            System.out.println("Elva init not finished !!!----");
        }else{
            // Cancels any Timer left by an earlier request before replacing it.
            if(timer!=null)timer.cancel();
            timer = new Timer();
            SendRequestNewTask requestTask = new SendRequestNewTask(context);
            Thread thread = new Thread(requestTask, "窗口一");
            thread.start();
        }
    }
    public  void sendHttpOldRequest(Context context){
        if(!ABKCPMqtt.getInstance().isInited() && !NetMQTT.getInstance().isInited()){
            System.out.println("Elva init not finished !!!----");
        }else{
            // Only the newest Timer, the one handed to SendRequestTask, stays live. A request made
            // after this one cancels it.
            if(timer!=null)timer.cancel();
            timer = new Timer();
            SendRequestTask requestTask = new SendRequestTask(context,timer);
            Thread thread = new Thread(requestTask, "窗口一");
            thread.start();
        }
    }
    public void SendFcmTokenRequest() {
        if(!ABKCPMqtt.getInstance().isInited() && !NetMQTT.getInstance().isInited()){
            System.out.println("Elva init not finished !!!----");
        }else{
            SendFcmTokenTask requestTask = new SendFcmTokenTask();
            Thread thread = new Thread(requestTask, "窗口二");
            thread.start();
        }
    }
    /**
     * Unlike the methods above, this one does nothing at all, not even a log line, when neither
     * client is initialized.
     */
    public void getUSIStateRequest(String appId){
        if(ABKCPMqtt.getInstance().isInited() || NetMQTT.getInstance().isInited()){
            GetUSIStateTask requestTask = new GetUSIStateTask(appId);
            Thread thread = new Thread(requestTask, "窗口一");
            thread.start();
        }
    }

    private static class LazyHolder {
        private static final NetController instance = new NetController();
    }

}
