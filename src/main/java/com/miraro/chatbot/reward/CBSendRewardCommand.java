/*
 * Sends the picked amount as reward_points under points.send.reward, and hands the reply to
 * ABPopManager, which passes its status code to the open reward dialog.
 */
package com.miraro.chatbot.reward;

import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.net.AbstractMsgCommand;

import java.util.HashMap;

public final class CBSendRewardCommand extends AbstractMsgCommand
{

	public CBSendRewardCommand(String reward_points)
	{
		param = new HashMap<>();
		param.put("reward_points", reward_points);
		commandName = "points.send.reward";
	}

	@Override
	public void handleResponse(ResponseData data)
	{
		ABPopManager.getInstance().refreshPayRewardDialog(data);
	}

}
