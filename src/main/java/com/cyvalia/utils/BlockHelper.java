/*
 * Decides whether a chat channel or a user id counts as blocked. The controller overload accepts
 * only single-type channels, strips a "standalone@" prefix from the channel id to get the user id,
 * and passes that id to the string overload.
 */
package com.cyvalia.utils;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.common.ECKChannelType;

public class BlockHelper {

    public static boolean isBlock(ECKChannelController controller) {
        if(controller == null){
            return false;
        }
        if(controller.channelInfo == null){
            return false;
        }
        if(ECKChannelType.SINGLE != controller.channelInfo.getChannelType()) {
            return false;
        }
        String channelId = controller.channelInfo.getChannelId();
        if(channelId.startsWith("standalone@")){
            channelId = channelId.replace("standalone@","");
        }
        return isBlock(channelId);
    }

    public static boolean isBlock(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        return false;
    }
}
