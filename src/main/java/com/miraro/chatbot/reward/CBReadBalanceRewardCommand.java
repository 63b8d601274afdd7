/*
 * Requests the points balance under points.read.balance, with no parameters, and hands the reply
 * to ABPopManager, which fills the open reward dialog's balance and options.
 */
package com.miraro.chatbot.reward;

import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.net.AbstractMsgCommand;

import java.util.HashMap;

public final class CBReadBalanceRewardCommand extends AbstractMsgCommand
{

	public CBReadBalanceRewardCommand()
	{
		param = new HashMap<>();
		commandName = "points.read.balance";
	}

	@Override
	public void handleResponse(ResponseData data)
	{
		ABPopManager.getInstance().refreshRewardDialog(data);
	}

}
