/*
 * Callbacks a listener gets when a message is sent, received or deleted.
 */
package com.cyvalia.listener;

import com.lanvetor.channel.ECKMessageInfo;

public interface MessageListener {

    void sendMessageSuccess(ECKMessageInfo messageInfo);

    void receiveMessage(ECKMessageInfo messageInfo);

    void onMessageDelete();
}
