/*
 * Maps chat service channel objects and channel types onto the chat UI's conversation and message
 * model, and answers single or group checks for either side.
 */
package com.cyvalia.utils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IMessage;

public class WrapUtils {

	public static String wrapChannelId(String conversationId){
		return null;
	}
	
	public static String wrapGroupId(String groupId) {
		return groupId;
	}
	
	public static String wrapConversationId( ECKChannelInfo channelInfo ) {
		if (channelInfo == null) {
			return null;
		}
		
		return channelInfo.getChannelId();
	}
	
	public static IMessage.State wrapMessageState(ECKMessageInfo messageInfo) {
		return IMessage.State.PENDING;
	}
	
	public static boolean isSingle(ConversationType dialogType) {
		return ConversationType.SINGLE == dialogType;
	}
	
	/**
	 * Each missing link (the controller, its channel info or the channel type) yields false
	 * instead of an exception, so only a fully populated GROUP channel returns true.
	 */
	public static boolean isGroup( ECKChannelController channelController ) {
		if (channelController == null || channelController.channelInfo == null) {
			return false;
		}
		
		if ( channelController.channelInfo.getChannelType() == null ) {
			return false;
		}
		
		return channelController.channelInfo.getChannelType() == ECKChannelType.GROUP;
	}
}
