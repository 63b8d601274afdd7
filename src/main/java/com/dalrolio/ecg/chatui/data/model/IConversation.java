/*
 * getConversation returns Object, so callers cast it themselves.
 */
package com.dalrolio.ecg.chatui.data.model;

/**
 * One conversation as the UI sees it; getConversation() is the engine's ECKChannelController.
 */
public interface IConversation {

    Object getConversation();

    ConversationType getType();

    IRecipient getRecipient();

    IMessage getLastMessage();

    boolean isSingle();
}
