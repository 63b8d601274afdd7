/*
 * Runs on the IntentService worker thread when a local notification is tapped, and starts the
 * chosen activity.
 */
package com.miraro.chatbot;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by a tap on a local notification (LocalNotificationManager): opens the host's main
 * activity, the class named in "com.miraro.mainActivityClassNameKey" or else the launcher activity.
 */
public class LocalNotificationIntentService extends IntentService {

	public LocalNotificationIntentService() {
		super("LocalNotificationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String className = intent.getStringExtra("com.miraro.mainActivityClassNameKey");
		Intent start;
		if (className != null) {
			// The activity is started with the action of the incoming intent.
			start = new Intent(intent.getAction()).setClassName(this, className);
		} else {
			// This may be null when the package has no launcher activity; then nothing starts.
			start = getPackageManager().getLaunchIntentForPackage(getPackageName());
		}
		if (start != null) {
			// A service is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(start);
		}
	}
}
