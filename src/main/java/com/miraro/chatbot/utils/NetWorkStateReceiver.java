/*
 * Keeps the chat connection in step with network broadcasts. When the network is up and the
 * controller reports no connection, it reconnects through whichever MQTT client mqttType selects.
 * When the network is down, it marks the controller disconnected, clears that client's
 * reconnect-started flag and logs it out.
 */
package com.miraro.chatbot.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.view.ChatServiceActivity;

public class NetWorkStateReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkServiceManager mgr = new NetworkServiceManager(context);
		if(mgr.isNetworkAvailable()){
			 Log.e("Elva","Network is good now!");
			if(ElvaServiceController.getInstance().isNotConnected()){
				Log.e("Elva","reconnecting!!!");
				reconnectServer();
			 }
		}else{
			Log.e("Elva","Network Lost!");
			ElvaServiceController.getInstance().setIsNotConnected(true);
			// mqttType 0 or -1 selects ABKCPMqtt and any other value selects NetMQTT;
			// reconnectServer uses the same split.
			if(ABKCPMqttHelper.mqttType == 0 || ABKCPMqttHelper.mqttType == -1){
				ABKCPMqtt.setReConnectStarted(false);
				ABKCPMqtt.getInstance().logout();
			}else{
				NetMQTT.setReConnectStarted(false);
				NetMQTT.getInstance().logout();
			}
		}
	}

	private void reconnectServer() {
		ChatMainActivity chatActivity = ChatServiceActivity.getChatActivity();
		ChatMainFragment chatFragment = ChatServiceActivity.getChatFragment();

		// The activity takes precedence over the fragment, and with neither present no reconnect
		// happens. History is loaded only when the show type is 3.
		if(chatActivity != null){
			Log.e("Elva","reconnecting chatActivity.getShowType():"+chatActivity.getShowType());
			boolean loadHistory = chatActivity.getShowType() == 3;
			if(ABKCPMqttHelper.mqttType == 0 || ABKCPMqttHelper.mqttType == -1) {
				ABKCPMqtt.getInstance().reConnect(loadHistory);
			}else{
				NetMQTT.getInstance().reConnect(loadHistory);
			}

		}else if(chatFragment != null){
			Log.e("Elva","reconnecting chatFragment.getShowType():"+chatFragment.getShowType());
			boolean loadHistory = chatFragment.getShowType() == 3;
			if(ABKCPMqttHelper.mqttType == 0 || ABKCPMqttHelper.mqttType == -1) {
				ABKCPMqtt.getInstance().reConnect(loadHistory);
			}else{
				NetMQTT.getInstance().reConnect(loadHistory);
			}
		}

	}

}
