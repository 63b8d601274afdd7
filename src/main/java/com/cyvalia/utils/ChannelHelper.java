/*
 * Looks up chat channel controllers held by the ECK channel manager and maps UI conversation types
 * onto them. getChannel(String, ConversationType) is the dispatcher. Country and alliance
 * conversations go to the manager's special-channel controllers, and system conversations pick a
 * controller by fixed id. Group and single chats are fetched by id and type, and any other type is
 * converted to a channel type and passed to the channel-type overload. hasMoreMessage(String,
 * ConversationType) resolves its controller through that same dispatcher.
 */
package com.cyvalia.utils;

import android.text.TextUtils;
import android.util.Log;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class ChannelHelper {

    private static final boolean DEBUG = true;
    private static final String TAG = ChannelHelper.class.getSimpleName();

    /**
     * Returns the manager's channel list directly; ConversationHelper builds its conversation list
     * and its id lookups from this list.
     */
    public static List<ECKChannelController> getAllMessageChannel() {
        return ECKChannelManager.getInstance().getChannelList();
    }

    public static List<ECKChannelInfo> getAllMsgChannels() {
        List<ECKChannelInfo> temp = new ArrayList<>();
        if (temp.isEmpty()) {
            return new ArrayList<>();
        }
        List<ECKChannelInfo> list = new ArrayList<>(temp.size());
        for (ECKChannelInfo channelInfo : temp) {
            if (channelInfo != null) {
                list.add(channelInfo);
            }
        }
        if (DEBUG) {
            Log.d(TAG, "size:" + list.size());
        }
        return list;
    }

    public static ECKChannelController getChannel(String channelId, ConversationType conversationType) {
        ECKChannelController controller = null;
        // Dispatches on conversation type. A SYSTEM conversation whose id is neither system id, or
        // a type for which no lookup returns a controller, leaves the result null.
        if (ConversationType.COUNTRY == conversationType) {
            controller = getCountryChannel();
        } else if (ConversationType.ALLIANCE == conversationType) {
            controller =  getAllianceChannel();
        } else if (ConversationType.SYSTEM == conversationType) {
            // System conversations are split by fixed id: "country_system_conversation_id" and
            // "alliance_system_conversation_id" each select their own system channel.
            if ("country_system_conversation_id".equals(channelId)) {
                controller = getCountrySystemChannel();
            } else if ("alliance_system_conversation_id".equals(channelId)) {
                controller = getAllianceSystemChannel();
            }
        } else if (ConversationType.GROUP == conversationType) {
            controller =  ECKChannelManager.getInstance().getChannelController(channelId, ECKChannelType.GROUP);
        } else if (ConversationType.SINGLE == conversationType) {
            controller = ECKChannelManager.getInstance().getChannelController(channelId, ECKChannelType.SINGLE);
        } else {
            // Types with no branch above are converted to a channel type first; if that conversion
            // yields null, the method returns null without a lookup.
            ECKChannelType channelType = ECKChannelType.fromConversationType(conversationType);
            if (channelType != null) {
                controller = getChannel(channelId, channelType);
            }
        }
        return controller;
    }

    public static ECKChannelController getChannel(String channelId, ECKChannelType channelType) {
        return null;
    }

    public static ECKChannelController getCountrySystemChannel() {
        return null;
    }

    public static ECKChannelController getAllianceSystemChannel() {
        return null;
    }

    public static ECKChannelController getBattleChannel() {
        return null;
    }

    /**
     * Delivers the stored channel list through the returned RxJava Single rather than blocking the
     * caller on the database read.
     */
    public static Single<List<ECKChannelInfo>> queryChannelList() {
        return ECKDBManager.getInstance().getChannelDB().asyncQueryChannelList();
    }

    /**
     * Country and alliance channels are special channels, looked up by type alone rather than by
     * channel id.
     */
    public static ECKChannelController getCountryChannel() {
        return ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.COUNTRY);
    }

    public static ECKChannelController getAllianceChannel() {
        return ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.ALLIANCE);
    }

    public static ECKChannelController getGlobalChannel() {
        return null;
    }

    public static ECKChannelController getLocalChannel() {
        return null;
    }

    /**
     * Conversation ids of the global and local channels; an empty value makes hasGlobalChannel or
     * hasLocalChannel report false.
     */
    private static String sGlobalConversationId = "";
    private static String sLocalConversationId = "";

    public static boolean hasGlobalChannel() {
        return !TextUtils.isEmpty(sGlobalConversationId);
    }

    public static boolean hasAllianceChannel() {
        return false;
    }

    public static boolean hasBattleChannel() {
        return false;
    }

    public static boolean hasLocalChannel() {
        return !TextUtils.isEmpty(sLocalConversationId);
    }

    /**
     * Resolves the controller through getChannel first; a conversation that maps to no controller
     * is reported as having no more messages.
     */
    public static boolean hasMoreMessage(String conversationId, ConversationType type) {
        ECKChannelController controller = getChannel(conversationId, type);
        if (controller == null) {
            return false;
        }
        return hasMoreMessage(controller);
    }

    public static boolean hasMoreMessage(ECKChannelController controller) {
        if (isLimitMessageCount(controller)) {
            return false;
        }
        return false;
    }

    public static boolean isLimitMessageCount(ECKChannelController controller) {
        if (controller == null) {
            return false;
        }
        return false;
    }
}
