/*
 * Decides what a tap on a chat message row does. onClick forwards to onMessageClick, which first
 * checks that the view sits in a live activity whose soft keyboard is not up. Dragon-mate messages
 * then hand their click parameter to the game side, and every other type opens a quick-action
 * popup through QuickActionFactory. Exceptions during handling, including the one raised for a
 * null message, are logged and swallowed, so a tap never propagates an error.
 */
package com.cyvalia.ui.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cyvalia.data.model.impl.extra.ContentInfo;
import com.cyvalia.data.model.impl.extra.MessageExtra;
import com.cyvalia.data.model.impl.message.BaseMessage;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.quickaction.QuickActionFactory;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.view.MessageItemView;

public class MessageClick implements View.OnClickListener
{
    private static final String TAG = "MessageClick";
    /**
     * Row view and message are bound at construction; UIApiImpl.getMessageClick builds one
     * listener per call.
     */
    private IMessage message;
    private MessageItemView itemView;
    public MessageClick(MessageItemView itemView, IMessage message){
        this.itemView = itemView;
        this.message = message;
    }
    @Override
    public void onClick(View view)
    {
        SDKLog.d(TAG, "onClick");
        onMessageClick(view, message);
    }

    private void onMessageClick(View view, IMessage message){
        try{
            if(message == null)
                throw new IllegalArgumentException("Message is null!");

            Context context = view.getContext();
            // Taps are dropped when the context is not an Activity, the activity is finishing, or
            // a chat screen reports its soft keyboard as shown.
            if(!checkActivity(context))
                return ;

            // The cast to Activity in the else branch relies on checkActivity returning true only
            // for Activity contexts.
            if(IMessage.Type.DRAGON_MATE == message.getType()){
                onHandlerDragonMate(view, message);
            }else{
                QuickActionFactory.createAndShow((Activity)context, view, itemView, message);
            }

        }catch (Exception e) {
            SDKLog.e(TAG, "onMessageClick", e);
        }
    }

    private void onHandlerDragonMate(View view, IMessage message){
        SDKLog.d(TAG, "onHandlerDragonMate");
        if(message == null  ||!(message instanceof BaseMessage)){
            return ;
        }

        BaseMessage dragonMateMessage = (BaseMessage)message;

        // The message's extra data must carry ContentInfo with a non-empty click parameter;
        // otherwise the tap does nothing and no quick-action popup is shown either.
        MessageExtraSpan messageExtraSpan = dragonMateMessage.getMessageSpan();
        if(messageExtraSpan == null || messageExtraSpan.getMessageExtra() == null){
            return;
        }

        MessageExtra messageExtra = messageExtraSpan.getMessageExtra();
        ContentInfo contentInfo = messageExtra.getContentInfo();
        if(contentInfo == null || TextUtils.isEmpty(contentInfo.getClickParam()))
            return ;

        // Brings the game's activity forward by starting an intent for its class, then passes the
        // raw click parameter to the Unity side through specialMessageClick.
        Intent intent = new Intent(view.getContext(), ChatSDKManager.getInstance().getGameContext().getActivity().getClass());
        view.getContext().startActivity(intent);
        SDKLog.d("HCL -", "HCL - 龙交配消息传参："+contentInfo.getClickParam());
        UnityManager.getInstance().getAPI().specialMessageClick(contentInfo.getClickParam());
    }


    /**
     * Returns true only for a non-finishing Activity; ChatActivity and ChatMainActivity also need
     * their soft keyboard hidden, and any other activity passes.
     */
    private boolean checkActivity(Context context){
        if(context instanceof Activity){
            Activity activity = (Activity)context;
            if(activity == null || activity.isFinishing()){
                return false;
            }else if(activity instanceof ChatActivity){
                return !((ChatActivity) activity).isSoftKeyBoardShow();
            }else if(activity instanceof ChatMainActivity){
                return !((ChatMainActivity) activity).isSoftKeyBoardShow();
            }
        }else {
            return false;
        }

        return true;
    }
}
