/*
 * The conversation class that wrap returns for every channel type except BATTLE. The one-argument
 * constructor sets hasMoreMessage to false.
 */
package com.cyvalia.data.model.impl.conversation;

import com.lanvetor.channel.ECKChannelController;

public class Conversation extends BaseConversation {

    public Conversation(ECKChannelController controller) {
        this(controller, false);
    }

    public Conversation(ECKChannelController controller, boolean hasMoreMessage) {
        super(controller, hasMoreMessage);
    }
}
