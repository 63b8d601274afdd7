/*
 * Logs each broadcast it receives, then passes the context and intent to fireNotificationNew on a
 * new LocalNotificationManager.
 */
package com.miraro.chatbot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miraro.chatbot.manager.LocalNotificationManager;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ElvaNotification", "NotificationReceiver");
		new LocalNotificationManager().fireNotificationNew(context, intent);
	}

}
