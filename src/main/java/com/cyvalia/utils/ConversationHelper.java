/*
 * Builds the chat UI's conversation objects from the ECK channel controllers and orders them for
 * the conversation list. queryAndSortConversationList converts every registered channel and can
 * add the combined system conversation. It then sorts the list so that divider conversations come
 * first in a set order, followed by the rest with the newest last message first. queryConversation
 * resolves one conversation by type, either finding an existing controller or creating and
 * registering a new one. Before a channel whose info says more messages exist is wrapped,
 * initMessageList tops up its in-memory message list from the message database.
 */
package com.cyvalia.utils;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.lanvetor.user.ECKUserManager;
import com.lanvetor.util.TimeManager;
import com.cyvalia.data.model.impl.conversation.BaseConversation;
import com.cyvalia.data.model.impl.conversation.BattleConversion;
import com.cyvalia.data.model.impl.conversation.Conversation;
import com.cyvalia.data.model.impl.conversation.SystemConversation;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConversationHelper {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final long DRAGON_TIME_LIMIT = 24 * 60 * 60 * 1000L;
    public static final int DRAGON_COUNT_LIMIT = 300;

    private static final String TAG = ConversationHelper.class.getSimpleName();
    /**
     * Page size for loading history. A channel already holding at least this many messages is not
     * topped up, and a query that returns a full page of this many marks the channel as having
     * more.
     */
    public static final int MIN_COUNT = 100;

    /**
     * sortConversation decides the final order, so the system conversation's position in the list does
     * not matter here.
     */
    public static List<IConversation> queryAndSortConversationList() {
        // Channels of shielded single-chat users, and channels that fail the channel check, are
        // dropped during this conversion.
        List<IConversation> conversations = convertToConversation(ChannelHelper.getAllMessageChannel());
        if (ECKGlobalConfig.getInstance().showSystemMessage) {
            conversations.add(0, getSystemConversation());
        }
        return sortConversation(conversations);
    }

    /**
     * Wraps only the channels BlockHelper reports as blocked, as plain conversations in the
     * manager's list order, with no sorting or shield filtering.
     */
    public static List<IConversation> queryBlockConversationList() {
        List<ECKChannelController> allChannel = ChannelHelper.getAllMessageChannel();
        List<IConversation> list = new ArrayList<>(allChannel.size());
        for (ECKChannelController controller : allChannel) {
            if (BlockHelper.isBlock(controller)) {
                list.add(new Conversation(controller));
            }
        }
        return list;
    }

    public static IConversation queryConversation(String conversationId, ConversationType conversationType) {
        // A null type resolves to nothing instead of falling through to the id lookup.
        if (conversationType == null) {
            return null;
        }
        // Special channels are looked up by type alone, so conversationId is ignored on this
        // branch. The controller may be null; in that case it is passed to wrap as is, with a
        // false flag.
        if (ECKChannelManager.isSpecialChannel(conversationType)) {
            ECKChannelController controller = ECKChannelManager.getInstance()
                    .getSpecialChannelController(ECKChannelType.fromConversationType(conversationType));
            // History is topped up before wrapping, and the flag passed to wrap is read
            // afterwards. The flag therefore reflects whether the database returned a full page.
            if (controller != null && controller.channelInfo != null && controller.channelInfo.hasMoreMessage) {
                initMessageList(controller);
            }
            return BaseConversation.wrap(controller, controller != null && controller.channelInfo != null && controller.channelInfo.hasMoreMessage);
        } else if (ConversationType.MATE == conversationType || ConversationType.DRAGON_MATE_COUNTRY == conversationType
                || ConversationType.DRAGON_MATE_ALLIANCE == conversationType) {
            return createDragonMateConversation(conversationType);
        } else if (ConversationType.BATTLE == conversationType) {
            return getBattleConversation();
        } else {
            // The remaining types go through getConversation, which also handles the combined
            // system id.
            return getConversation(conversationId, conversationType);
        }
    }

    /**
     * Splits the input into dividers and ordinary conversations and skips nulls. Dividers sit in a
     * HashMap keyed by type, so if two share a type the later one wins. They are emitted in the
     * fixed order SYSTEM, COUNTRY, BATTLE, ALLIANCE, GLOBAL, LOCAL, whatever order they arrived
     * in.
     */
    private static List<IConversation> sortConversation(List<IConversation> conversationList) {
        List<IConversation> sortedList = new ArrayList<>();
        Map<ConversationType, IConversation> dividerConversationList = new HashMap<>();
        List<IConversation> allConversationList = new ArrayList<>();
        for (IConversation conversation : conversationList) {
            if (conversation == null) {
                continue;
            }
            if (isDivider(conversation.getType())) {
                dividerConversationList.put(conversation.getType(), conversation);
            } else {
                allConversationList.add(conversation);
            }
        }
        if (dividerConversationList.containsKey(ConversationType.SYSTEM)) {
            sortedList.add(dividerConversationList.get(ConversationType.SYSTEM));
        }
        if (dividerConversationList.containsKey(ConversationType.COUNTRY)) {
            sortedList.add(dividerConversationList.get(ConversationType.COUNTRY));
        }
        if (dividerConversationList.containsKey(ConversationType.BATTLE)) {
            sortedList.add(dividerConversationList.get(ConversationType.BATTLE));
        }
        if (dividerConversationList.containsKey(ConversationType.ALLIANCE)) {
            sortedList.add(dividerConversationList.get(ConversationType.ALLIANCE));
        }
        if (dividerConversationList.containsKey(ConversationType.GLOBAL)) {
            sortedList.add(dividerConversationList.get(ConversationType.GLOBAL));
        }
        if (dividerConversationList.containsKey(ConversationType.LOCAL)) {
            sortedList.add(dividerConversationList.get(ConversationType.LOCAL));
        }
        // Orders ordinary conversations newest first by last message time. A conversation without
        // a last message goes after one that has a message, and a time of 0 goes after any nonzero
        // time. Example: times 500 and 300 compare as -1, so 500 comes first; times 0 and 300
        // compare as 1, so 0 comes last.
        Collections.sort(allConversationList, new Comparator<IConversation>() {
            @Override
            public int compare(IConversation o1, IConversation o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                IMessage msg1 = o1.getLastMessage();
                IMessage msg2 = o2.getLastMessage();
                if (msg2 == null) {
                    return msg1 == null ? 0 : -1;
                }
                if (msg1 == null) {
                    return 1;
                }

                long sendTime1 = msg1.getTime();
                long sendTime2 = msg2.getTime();

                if (sendTime1 == 0) {
                    return sendTime2 == 0 ? 0 : 1;
                }
                if (sendTime2 == 0) {
                    return -1;
                }
                if (sendTime1 > sendTime2) {
                    return -1;
                }
                if (sendTime1 < sendTime2) {
                    return 1;
                }
                return 0;
            }
        });

        sortedList.addAll(allConversationList);
        return sortedList;
    }

    /**
     * Returns a new, modifiable empty list for null or empty input, because the caller may insert
     * the system conversation into it.
     */
    private static List<IConversation> convertToConversation(List<ECKChannelController> allChannel) {
        if (allChannel == null || allChannel.isEmpty()) {
            return new ArrayList<>();
        }
        List<IConversation> conversationList = new ArrayList<>(allChannel.size());
        for (ECKChannelController controller : allChannel) {
            if (controller == null || controller.channelInfo == null) {
                continue;
            }
            // Only single chats are checked against the shield list, and the channel id serves as
            // the user id for that check.
            if (controller.channelInfo.getChannelType() == ECKChannelType.SINGLE) {
                String channelId = controller.channelInfo.getChannelId();
                if (ECKUserManager.getInstance().isShieldUser(channelId)) {
                    continue;
                }
            }
            if (CheckHelper.checkChannel(controller)) {

                IConversation iConversation = BaseConversation.wrap(controller);
                // A null result from wrap leaves the channel out of the list.
                if (iConversation == null) {
                    continue;
                }
                if (controller.channelInfo.hasMoreMessage) {
                    initMessageList(controller);
                }
                conversationList.add(iConversation);
            }
        }
        return conversationList;
    }

    /**
     * Merges up to MIN_COUNT stored messages into the controller's in-memory list and updates
     * hasMoreMessage. Example: a channel holding 40 messages queries the database for 100.
     * Messages already in the list are skipped. If 100 rows come back, hasMoreMessage stays true;
     * if 60 come back, it becomes false.
     */
    private static void initMessageList(ECKChannelController controller) {
        List<ECKMessageInfo> messageInfos = controller.channelInfo.getMessageList();
        // A list of 100 or more counts as loaded, and the method returns without changing
        // hasMoreMessage.
        if (messageInfos != null && messageInfos.size() >= MIN_COUNT) {
            return;
        }
        List<ECKMessageInfo> storedMessages = ECKDBManager.getInstance().getMessageDB()
                .queryMessageListByTime(controller.channelInfo, -1L, MIN_COUNT);
        List<ECKMessageInfo> list = new ArrayList<>();
        for (ECKMessageInfo messageInfo : storedMessages) {
            // Messages the controller already holds are skipped, so repeated calls do not
            // duplicate entries.
            if (!controller.messageListIsContainMessage(messageInfo)) {
                // Country and alliance channels exclude mate messages; every other channel type
                // keeps all new messages.
                if (controller.channelInfo.getChannelType() != ECKChannelType.COUNTRY
                        && controller.channelInfo.getChannelType() != ECKChannelType.ALLIANCE) {
                    list.add(messageInfo);
                } else if (!isMateMessage(messageInfo)) {
                    list.add(messageInfo);
                }
            }
        }
        controller.channelInfo.addMessageItemList(list);
        // The flag uses the raw query size from before filtering, so dropped duplicates or mate
        // messages do not lower it.
        controller.channelInfo.hasMoreMessage = storedMessages.size() >= MIN_COUNT;
    }

    /**
     * Divider types are the six types that sortConversation places in fixed slots at the top; a
     * null type counts as an ordinary conversation.
     */
    private static boolean isDivider(ConversationType conversationType) {
        if (conversationType == null) {
            return false;
        }
        return ConversationType.SYSTEM == conversationType
                || ConversationType.COUNTRY == conversationType
                || ConversationType.ALLIANCE == conversationType
                || ConversationType.GLOBAL == conversationType
                || ConversationType.LOCAL == conversationType
                || ConversationType.BATTLE == conversationType;
    }

    private static IConversation getConversation(String conversationId, ConversationType conversationType) {
        // The combined system id builds a SystemConversation from its country and alliance parts.
        // Any other id, including the two part ids, is looked up among the channels.
        if ("system_conversation_id".equals(conversationId)) {
            return getSystemConversation();
        } else {
            return getConversationById(conversationId, conversationType);
        }
    }

    private static IConversation getSystemConversation() {
        // Each part goes through the id lookup with type SYSTEM. That lookup returns null when no
        // country or alliance channel exists, so either part may be null.
        IConversation countrySystemConversation = getConversation("country_system_conversation_id", ConversationType.SYSTEM);
        IConversation allianceSystemConversation = getConversation("alliance_system_conversation_id", ConversationType.SYSTEM);
        return new SystemConversation(countrySystemConversation, allianceSystemConversation);
    }

    public static IConversation getBattleConversation() {
        // Each call creates a new battle channel with an empty id, registers it with the manager
        // and wraps it with the more-messages flag set to false.
        ECKChannelInfo channelInfo = new ECKChannelInfo("", ECKChannelType.BATTLE);
        ECKChannelController controller = new ECKChannelController(channelInfo);
        ECKChannelManager.getInstance().addChannelController(controller);
        return new BattleConversion(controller,false);
    }

    /**
     * Scans the registered channels for a match. Each system part id matches the first valid
     * country or alliance channel, whatever that channel's own id is. Returns null when the
     * manager has no channels at all, even for a type that would otherwise be created below.
     */
    private static IConversation getConversationById(String conversationId, ConversationType conversationType) {
        List<ECKChannelController> allChannels = ChannelHelper.getAllMessageChannel();
        if (allChannels == null || allChannels.isEmpty()) {
            return null;
        }
        for (ECKChannelController controller : allChannels) {
            if (!CheckHelper.checkChannel(controller)) {
                continue;
            }
            ConversationType type = ECKChannelType.toConversationType(controller.channelInfo.getChannelType());
            if (ConversationType.COUNTRY == type &&
                    "country_system_conversation_id".equals(conversationId)) {
                return BaseConversation.wrap(controller, hasMoreData(controller));
            } else if (ConversationType.ALLIANCE == type &&
                    "alliance_system_conversation_id".equals(conversationId)) {
                return BaseConversation.wrap(controller, hasMoreData(controller));
            } else if (type != null && type == conversationType) {
                if (controller.channelInfo.getChannelId().equals(conversationId)) {
                    return BaseConversation.wrap(controller, hasMoreData(controller));
                }
            }
        }
        // A system part with no matching channel yields null rather than a new channel.
        if (ConversationType.SYSTEM == conversationType) {
            return null;
        }
        // Otherwise a channel with this id and type is created and registered, so the scan above
        // finds it on later lookups.
        ECKChannelInfo channelInfo = new ECKChannelInfo(conversationId, ECKChannelType.fromConversationType(conversationType));
        ECKChannelController controller = new ECKChannelController(channelInfo);
        ECKChannelManager.getInstance().addChannelController(controller);
        return BaseConversation.wrap(controller);
    }

    private static boolean hasMoreData(ECKChannelController controller){
        return controller.channelInfo.hasMoreMessage;
    }

    /**
     * Builds a new mate channel on each call without registering it; it holds messages from the
     * last 24 hours, at most 300: of the country and alliance channels (MATE), or of the country
     * (DRAGON_MATE_COUNTRY) or the alliance (DRAGON_MATE_ALLIANCE) channel, whose id it takes.
     */
    private static IConversation createDragonMateConversation(ConversationType conversationType) {
        ECKChannelInfo channelInfo = new ECKChannelInfo();
        channelInfo.setRoomId("");
        channelInfo.setChannelType(ECKChannelType.fromConversationType(conversationType));
        channelInfo.setChannelId(Utils.getChannelId(channelInfo.getChannelType()));
        channelInfo.lastMessageTime = TimeManager.getInstance().getCurrentTimeMS();
        ECKChannelController controller = new ECKChannelController(channelInfo);

        // This holds the cutoff, now minus 86,400,000 ms. Example: at now = 100,000,000 the cutoff
        // is 13,600,000.
        long currentTime = TimeManager.getInstance().getCurrentTimeMS() - DRAGON_TIME_LIMIT;
        // MATE passes null as the source channel. The two dragon types pass a new channel info
        // that reuses this channel's id with the country or alliance type.
        ECKChannelInfo source = ConversationType.MATE == conversationType ? null : new ECKChannelInfo(channelInfo.getChannelId(),
                ConversationType.DRAGON_MATE_COUNTRY == conversationType ? ECKChannelType.COUNTRY : ECKChannelType.ALLIANCE);
        List<ECKMessageInfo> mateMessages = ECKDBManager.getInstance().getMessageDB()
                .queryDragonMateMessageListByTime(source, currentTime, DRAGON_COUNT_LIMIT);
        controller.channelInfo.addMessageItemList(mateMessages);

        return BaseConversation.wrapMate(controller, false);
    }

    public static boolean isSendEnable() {
        return true;
    }

    public static boolean isMateMessage(ECKMessageInfo message) {
        try {
            // A message with empty appExtra is not a mate message even when its showType is
            // DRAGONMATE, because this check runs first.
            if (message == null || TextUtils.isEmpty(message.appExtra)) {
                return false;
            }
            if (ECKMessageShowType.DRAGONMATE == message.showType) {
                return true;
            }
            // appExtra is JSON whose contentInfo.clickParam is itself a JSON string, so it is
            // parsed a second time. A missing clickType reads as -1 and does not match. Any parse
            // failure lands in the empty catch and gives false.
            JSONObject object = new JSONObject(message.appExtra);
            JSONObject contentInfo = object.optJSONObject("contentInfo");
            if (contentInfo == null) {
                return false;
            }
            String clickParamJson = contentInfo.optString("clickParam");
            if (TextUtils.isEmpty(clickParamJson)) {
                return false;
            }
            JSONObject clickParam = new JSONObject(clickParamJson);
            int clickType = clickParam.optInt("clickType", -1);
            if (clickType == 1 || clickType == 2) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
