/*
 * Runs the older init request through the shared helpers of SendRequestNewTask. On failure, it
 * schedules the same old request again on the given timer.
 */
package com.miraro.chatbot.core.sfsapi;

import android.content.Context;

import com.miraro.chatbot.controller.NetController;
import com.miraro.chatbot.utils.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The older init request, to https://&lt;domain&gt;/elva/api/init, with the same answer. Without an
 * answer, it is tried again on the timer after 30 s.
 */
public class SendRequestTask implements Runnable {
    private final Context context;
    private final Timer timer;

    public SendRequestTask(Context context, Timer timer) {
        this.context = context;
        this.timer = timer;
    }

    @Override
    public void run() {
        String result = SendRequestNewTask.sendInitRequest("/elva/api/init");
        // An empty answer, or one that is not JSON, schedules the retry.
        if (CommonUtils.isEmpty(result) || !SendRequestNewTask.applyInitData(context, result)) {
            try {
                // Each retry is a new TimerTask, because a TimerTask can be scheduled only once.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        NetController.getInstance().sendHttpOldRequest(context);
                    }
                }, 30000);
            } catch (IllegalStateException e) {
                // A newer init request cancelled this timer.
            }
        }
    }
}
