/*
 * Marks a battle channel. wrap returns this class only for BATTLE channels, and it otherwise
 * behaves like any other conversation.
 */
package com.cyvalia.data.model.impl.conversation;

import com.lanvetor.channel.ECKChannelController;

/**
 * The battlefield's chat.
 */
public class BattleConversion extends BaseConversation {

    public BattleConversion(ECKChannelController controller, boolean hasMoreMessage) {
        super(controller, hasMoreMessage);
    }
}
