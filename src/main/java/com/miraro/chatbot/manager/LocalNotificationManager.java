/*
 * Schedules, shows and cancels local notifications. scheduleNotification packs the body, code,
 * title and icon id into extras of a broadcast Intent for NotificationReceiver and sets an
 * RTC_WAKEUP alarm. fireNotificationNew reads the same extras from the delivered Intent and posts
 * a notification under the same code unless the app is in the foreground. unscheduleNotification
 * cancels both the pending alarm and any shown notification for a code. The static methods take
 * their Context from ChatServiceActivity.getActivity(); any exception there, such as a null
 * activity, is caught and only logged.
 */
package com.miraro.chatbot.manager;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.miraro.chatbot.NotificationReceiver;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.utils.ABMobileUtil;
import com.miraro.chatbot.utils.ResUtils;
import com.miraro.chatbot.view.ChatServiceActivity;

/**
 * 
 * To schedule local notification behaviors to specific activity.
 * 
 */
public class LocalNotificationManager {
	/**
	 * Read in fireNotificationNew; scheduleNotification does not put it, so for alarms it
	 * schedules the forwarded value is null.
	 */
	private static final String MAIN_ACTIVITY_CLASS_NAME_KEY = "com.miraro.mainActivityClassNameKey";
	/**
	 * These extra keys are the contract between scheduleNotification and fireNotificationNew; both
	 * sides must use the same names.
	 */
	private static final String NOTIFICATION_ID_KEY = "com.miraro.notificationIdKey";
	private static final String NOTIF_HAS_ACTION = "NOTIF_HAS_ACTION";
	private static final String NOTIF_ICON_RESOURCE = "NOTIF_ICON_RESOURCE";
	private static final String NOTIF_TITLE = "NOTIF_TITLE";
	private static final String NOTIF_BODY = "NOTIF_BODY";
	/**
	 * The body is split on this to build one inbox line per event.
	 */
	private static final String NOTIFICATION_CONTENT_SEPERATOR = "\n";

	/**
	 * Schedule a notification to show up within a period of specific time.
	 * 
	 * @param time
	 *            The time offset in seconds starting from current time
	 * @param body
	 *            The body content of notification
	 * @param code
	 *            An unique identifier for this notification
	 */
	public static void scheduleNotification(int time, String body, int code) {
		try {
			Context context = ChatServiceActivity.getActivity()
					.getApplicationContext();
			// Seconds become milliseconds with 1000L so the product is computed as a long; for
			// example, time 3600 gives now plus 3,600,000 ms. A zero or negative time yields a
			// past trigger, which AlarmManager fires at once.
			long futureInMillis_Realtime = System.currentTimeMillis() + time
					* 1000L;

			Intent notificationIntent = new Intent(context,
					NotificationReceiver.class);
			notificationIntent.putExtra(NOTIFICATION_ID_KEY, code);
			notificationIntent.putExtra(NOTIF_BODY, body);
			notificationIntent.putExtra(NOTIF_HAS_ACTION, true);

			String title = ElvaServiceController.getInstance()
					.getManufacturerInfo().getHostAppName();
			notificationIntent.putExtra(NOTIF_TITLE, title);

			// A result of 0 means the resource was not found, so "ic_launcher" is tried next; if
			// both are 0 the notification gets icon 0.
			int resourceId = ResUtils.getId(context, "drawable", "app_icon");
			if (resourceId == 0)
				resourceId = ResUtils.getId(context, "drawable", "ic_launcher");
			notificationIntent.putExtra(NOTIF_ICON_RESOURCE, resourceId);

			// The request code is the notification code, and FLAG_UPDATE_CURRENT refreshes the
			// extras; scheduling the same code again reuses this PendingIntent, so the new alarm
			// replaces the earlier one.
			PendingIntent intent = PendingIntent.getBroadcast(context, code,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			if (alarmManager != null) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis_Realtime, intent);
			}

			Log.i("elvaNotification", "end:" + body + ":" + code + ":" + time);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void fireNotificationNew(Context context, Intent intent) {
		try {
			// if app is running in foreground, do nothing.
			if (ABMobileUtil.isAppInForeground(context)) {
				Log.i("elvaNotification", "fireNotificationNew return due to App is running in foreground");
				return;
			}

			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				// Missing keys read as false or 0 here.
				boolean hasAction = bundle.getBoolean(NOTIF_HAS_ACTION);
				int icon = bundle.getInt(NOTIF_ICON_RESOURCE);
				int code = bundle.getInt(NOTIFICATION_ID_KEY);
				String title = bundle.getString(NOTIF_TITLE);
				String content = bundle.getString(NOTIF_BODY);

				Log.i("elvaNotification", "fireNotificationNew:" + code + ":"
						+ icon + ":" + content + ":" + title);

				// Missing title or body means nothing is shown.
				if (content == null || title == null) {
					Log.e("elvaNotification",
							"notification body or title is null:" + title + ":"
									+ content);
					return;// just do nothing
				}

				// construct notifications
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				// For example, "a\n\nb" gives lines "a" and "b"; blank and whitespace-only pieces
				// are skipped.
				String[] events = content.split(NOTIFICATION_CONTENT_SEPERATOR);
				for (String event : events) {
					if (event.trim().length() > 0) {
						inboxStyle.addLine(event);
					}
				}

				inboxStyle.setBigContentTitle(title);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context);
				mBuilder.setSmallIcon(icon).setContentTitle(title)
						.setContentText(content).setAutoCancel(true)
						.setTicker(content).setPriority(NotificationCompat.PRIORITY_HIGH);

				Intent clickHandlerIntent = new Intent();
				// scheduleNotification always sets this true, so the click targets the named
				// service; without it the Intent has no component, only the MAIN action and
				// LAUNCHER category.
				if (hasAction) {
					String mainActivityClassName = bundle
							.getString(MAIN_ACTIVITY_CLASS_NAME_KEY);
					clickHandlerIntent.setClassName(context,
							"com.miraro.chatbot.LocalNotificationIntentService");
					clickHandlerIntent.putExtra(MAIN_ACTIVITY_CLASS_NAME_KEY,
							mainActivityClassName);
				}
				clickHandlerIntent.setAction(Intent.ACTION_MAIN);
				clickHandlerIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				// Using the code as request code gives each notification its own click
				// PendingIntent instead of sharing one.
				PendingIntent contentIntent = PendingIntent.getService(context,
						code, clickHandlerIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(contentIntent);
				mBuilder.setStyle(inboxStyle);

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					// Posting with an id already shown replaces that notification.
					notificationManager.notify(code, mBuilder.build());
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unschedule a notification with given code.
	 * 
	 * @param code
	 *            The unique identifier relating to a certain notification
	 */
	public static void unscheduleNotification(int code) {
		Log.i("elvaNotification", "called with notification code: " + code);
		try {
			Context context = ChatServiceActivity.getActivity()
					.getApplicationContext();
			Intent notificationIntent = new Intent(context,
					NotificationReceiver.class);
			// The Intent only has to match the scheduled one by component and request code, since
			// extras are ignored when matching; FLAG_CANCEL_CURRENT also cancels the existing
			// PendingIntent.
			PendingIntent intent = PendingIntent.getBroadcast(context, code,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager alarmManager = getAlarmManager();
			alarmManager.cancel(intent);

			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				// Removes any notification fireNotificationNew showed with this code.
				manager.cancel(code);
				Log.i("elvaNotification", "over Called with notification code: " + code);
			}

		} catch (Exception e) {
			Log.e("elvaNotification", code + " cancel Exception: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	private static AlarmManager getAlarmManager() {
		Context context = ChatServiceActivity.getActivity()
				.getApplicationContext();
		return (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

}
