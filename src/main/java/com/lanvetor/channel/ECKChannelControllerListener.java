/*
 * Callbacks about one channel: history loading ends (with whether older messages remain), more
 * messages load, the view scrolls to a message, and a message is sent or received.
 */
package com.lanvetor.channel;

import com.lanvetor.common.ECKChannelType;

/**
 * Events of one channel: history loaded, more loaded, a message sent or received.
 */
public interface ECKChannelControllerListener {

    void loadHistoryMessageFinish(String channelId, ECKChannelType channelType, boolean hasMoreMessage);

    void onLoadMore(ECKChannelInfo channelInfo);

    void onScrollText(ECKMessageInfo messageInfo);

    void onMessageSend(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo);

    void onReceive(ECKChannelInfo channelInfo);
}
