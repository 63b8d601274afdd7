/*
 * Validates user, message and channel objects before other helpers wrap or use them. Each check
 * logs an error and returns false when the object or one of its required fields is null or empty,
 * and returns true otherwise.
 */
package com.cyvalia.utils;

import android.text.TextUtils;
import android.util.Log;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.user.ECKUserItem;

public class CheckHelper {

    private static final String TAG = CheckHelper.class.getSimpleName();

    public static boolean checkUser(ECKUserItem item){
        if(item == null || item.getUserInfo() == null || TextUtils.isEmpty(item.getUserInfo().userId)){
            Log.e(TAG,"User or userId is null!");
            return false;
        }
        return true;
    }

    /**
     * A message needs a uuid, a channel id and non-empty content; empty content fails the check
     * just as a null message does.
     */
    public static boolean checkMessage(ECKMessageInfo message){
        if(message == null || TextUtils.isEmpty(message.messageUuid)
                || TextUtils.isEmpty(message.channelId)
                || TextUtils.isEmpty(message.messageContent)){
            Log.e(TAG,"Message or messageUuid or channelId or content is null!");
            return false;
        }
        return true;
    }

    public static boolean checkChannel(ECKChannelController channel){
        if(channel == null || channel.channelInfo == null || TextUtils.isEmpty(channel.channelInfo.getChannelId())
                || channel.channelInfo.getChannelType() == null){
            Log.e(TAG,"Channel or channelId or channelType or content is null!");
            return false;
        }
        return true;
    }
}
