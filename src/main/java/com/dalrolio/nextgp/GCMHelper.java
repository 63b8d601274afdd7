/*
 * Shows local notifications that open MainActivity when tapped, sends string messages to the Unity
 * object PlatformFacade, and shows short toasts. A delayed notification is scheduled on one shared
 * static Timer, created lazily, so its task runs on the timer's background thread.
 * clearAllNotifications cancels shown notifications and discards that timer, so delayed ones not
 * yet shown are dropped.
 */
package com.dalrolio.nextgp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class GCMHelper {
	private static final String TAG = GCMHelper.class.getSimpleName();
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;
	private static final String NOTIFICATION_CHANNEL_ID = "com.dalrolio.notify";
	private static final String NOTIFICATION_CHANNEL_NAME = "ElexGameNotification";
	private static final String RECEIVER_NAME = "PlatformFacade";
	private static final int ID_NOTIFICATION = 1;
	/**
	 * Set to the activity by MainActivity.afterUnityCreate.
	 */
	public static Context gcmMainContext;
	public static boolean notificationsEnabled = true;

	/**
	 * A cancelled java.util.Timer cannot schedule again, so clearAllNotifications nulls this and
	 * the next delayed call builds a new one.
	 */
	private static Timer _timer;

	
	/** Display a notification containing the given title and message. */
	public static void showNotification(Context context, String title, String message, String ticker, long delay)
	{
		Log.v(TAG, "showNotification");
		// The delay is in milliseconds; zero or a negative value shows the notification at once on
		// the caller's thread.
		if (delay > 0) {
			if (_timer == null) {
				_timer = new Timer();
			}
			// For example, delay 5000 shows the notification about five seconds later; tasks on
			// this timer run one after another on its single thread.
			_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					doShowNotification(context, title, message, ticker);
					
				}
			}, delay);
		} else {
			doShowNotification(context, title, message, ticker);
		}
	}
	private static void doShowNotification(Context context, String title, String message, String ticker) {
		Intent intent = new Intent(context, MainActivity.class);
		// The fixed request code with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, updated with the latest intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				REQUEST_CODE_UNITY_ACTIVITY,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder nb;
		// Channels are required from Android O; creating a channel that already exists does not
		// change its importance, light or vibration settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
			channel.setBypassDnd(true);
			channel.canBypassDnd();
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			// The values alternate off and on durations in milliseconds, starting with the wait
			// before the first vibration.
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			manager.createNotificationChannel(channel);
			nb = new NotificationCompat.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID);
		} else {
			nb = new NotificationCompat.Builder(context.getApplicationContext());
		}
		nb.setContentIntent(pendingIntent);
		nb.setTicker(ticker);
		nb.setContentText(message);
		nb.setContentTitle(title);
		nb.setWhen(System.currentTimeMillis());
		nb.setAutoCancel(true);
		// The icon is looked up at runtime by the resource name app_icon among the package's
		// drawables.
		nb.setSmallIcon(context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName()));
		nb.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		// The fixed id makes each new notification replace the previous one rather than stack.
		manager.notify(ID_NOTIFICATION, nb.build());
	}
	
	/** Clear all notifications that have been shown and cancel pending ones. */
	public static void clearAllNotifications()
	{
		Log.v(TAG, "clearAllNotifications");
		// Relies on Unity's current activity, not a passed context, so it must be non-null.
		Context context = UnityPlayer.currentActivity;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}

	public static void sendMessage(String method, String message){
		try {
			// A null or empty message is sent as an empty string.
			if(TextUtils.isEmpty(message)){
				UnityPlayer.UnitySendMessage(RECEIVER_NAME, method, "");
			}else{
				UnityPlayer.UnitySendMessage(RECEIVER_NAME,  method, message);
			}
		}catch (java.lang.UnsatisfiedLinkError e){
			e.printStackTrace();
		}
	}

	public static void showToast(final String message){
		// The toast is built and shown on the UI thread, so other threads can call this.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
}
