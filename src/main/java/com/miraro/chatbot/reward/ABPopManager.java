/*
 * Holds a single reward dialog and routes three kinds of calls to it through one shared handler:
 * opening it, feeding it balance data, and reporting a payment result. showReward builds the
 * dialog and posts message 1. refreshRewardDialog and refreshPayRewardDialog each store their
 * response in a static field and post message 2 or 3, and handleMessage reads that field back. The
 * queue keeps send order, and both refresh paths skip a dialog that is not showing, so a refresh
 * takes effect only if the show message was posted before it.
 */
package com.miraro.chatbot.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.miraro.chatbot.core.mqtt.ResponseData;

/**
 * 
 *赞赏窗口管理类
 */
public class ABPopManager
{
    private static ABPopManager mABPopManager;
    private ABRewardDialog mABRewardDialog;
    /**
     * Static hand-off slots. If two refreshes are sent before the handler runs, both messages read
     * the later value.
     */
    private static ResponseData params;
    private static ResponseData paramsPay;
    
    /**
     * Message codes: 1 shows the dialog, 2 applies the balance response, 3 applies the payment
     * result. Any other code is ignored.
     */
    private static Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    getInstance().showRewardDialog();
                    break;
                case 2:
                    getInstance().refreshShowRewardDialog();
                    break;
                case 3:
                    getInstance().refreshShowPayRewardDialog();
                    break;
                default:
                    break;
            }
        }
    };
    
    private ABPopManager()
    {
    }
    
    public static ABPopManager getInstance()
    {
        if (mABPopManager == null)
        {
            mABPopManager = new ABPopManager();
        }
        return mABPopManager;
    }
    
    public void showReward(Activity context)
    {
        // Each call replaces the held dialog, so later refresh and dismiss calls reach only the
        // newest one.
        mABRewardDialog = new ABRewardDialog(context);
        Message msg = Message.obtain();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }
    
    public void refreshRewardDialog(ResponseData params)
    {
        ABPopManager.params = params;
        Message msg = Message.obtain();
        msg.what = 2;
        mHandler.sendMessage(msg);
    }
    
    public void refreshPayRewardDialog(ResponseData paramsPay)
    {
        ABPopManager.paramsPay = paramsPay;
        Message msg = Message.obtain();
        msg.what = 3;
        mHandler.sendMessage(msg);
    }
    
    private void refreshShowRewardDialog()
    {
        if (mABRewardDialog != null && mABRewardDialog.isShowing())
        {
            mABRewardDialog.refreshRewardDialog(params);
        }
    }
    
    private void refreshShowPayRewardDialog()
    {
        if (mABRewardDialog != null && mABRewardDialog.isShowing())
        {
            mABRewardDialog.refreshShowPayRewardDialog(paramsPay);
        }
    }
    
    private void showRewardDialog()
    {
        // Skips the show when the dialog is already showing, so a second show message does
        // nothing.
        if (mABRewardDialog != null && !mABRewardDialog.isShowing())
        {
            mABRewardDialog.showRewardDialog();
        }
    }
    
    public void dismissRewardDialog()
    {
        if (mABRewardDialog != null && mABRewardDialog.isShowing())
        {
            mABRewardDialog.dismiss();
        }
    }
    
}
