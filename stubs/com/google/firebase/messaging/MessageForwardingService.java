package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the Firebase Unity messaging plug-in's MessageForwardingService, which hands a
 * push message that opened the app on to the game's messaging listener. The stand-in logs the
 * message id and stops.
 */
public class MessageForwardingService extends Service {
	private static final String TAG = "MessageForwarding";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, intent.getAction() + " google.message_id=" + intent.getStringExtra("google.message_id"));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
