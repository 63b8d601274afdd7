/*
 * Follows a local notification from end to end. scheduleNotification sets an alarm, firing that
 * alarm posts the notification, and its tap intent goes through LocalNotificationIntentService to
 * the game's main activity. unscheduleNotification then removes both pending alarms and a
 * notification already shown. Robolectric's shadow alarm and notification managers record every
 * step, and ELvaChatServiceSdk.init gives the manager the activity it uses.
 */
package com.miraro.chatbot.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miraro.chatbot.LocalNotificationIntentService;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {

	@Test
	public void aScheduledNotificationShowsAtItsTimeAndUnschedulingCancelsIt() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// init hands the SDK the activity that provides the system services; none of the
		// assertions below waits on the server address.
		ELvaChatServiceSdk.init(game, "secret", "127.0.0.1:9", "app1");
		AlarmManager alarmManager = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notificationManager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(notificationManager);
		ShadowAlarmManager alarms = shadowOf(alarmManager);

		long now = System.currentTimeMillis();
		// The first argument is a delay in seconds: 60 gives a trigger time of about now + 60000
		// ms.
		LocalNotificationManager.scheduleNotification(60, "Your energy is full\nCome back", 7);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// now is taken before the call, so the trigger time may run a few milliseconds past now +
		// 60000; a tolerance under 1000 ms allows for this.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 1000);
		// Nothing is posted before the alarm fires.
		assertNull(notifications.getNotification(7));

		alarms.fireAlarm(alarm);
		// Idling the main looper runs the work the fired alarm queued before the notification is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = notifications.getNotification(7);
		assertNotNull(shown);
		assertEquals("NextGP", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The "\n" in the text yields two separate lines in the expanded text.
		assertEquals(2, shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(LocalNotificationIntentService.class.getName(), tap.getComponent().getClassName());
		// The tap's saved intent is replayed into the service directly, and the service should
		// start the game's main activity.
		Robolectric.buildIntentService(LocalNotificationIntentService.class, tap).handleIntent();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.dalrolio.nextgp.MainActivity", started.getComponent().getClassName());

		// Id 8 is scheduled and then cancelled before it fires, and id 7 is cancelled after it was
		// shown; afterwards no alarm remains and notification 7 is gone.
		LocalNotificationManager.scheduleNotification(60, "Later", 8);
		LocalNotificationManager.unscheduleNotification(8);
		LocalNotificationManager.unscheduleNotification(7);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertNull(notifications.getNotification(7));
	}
}
