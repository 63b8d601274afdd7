/*
 * Robolectric tests of GCMHelper's calls into the notification manager, toasts and UnityPlayer
 * messages. Before each test, a MainActivity is set up, the shadow notification manager is
 * captured and the recorded UnityPlayer messages are cleared. Delays are real milliseconds, so
 * delayed notifications are awaited with HostTests.idleUntil polling the oneShown condition.
 */
package com.dalrolio.nextgp;

import static com.dalrolio.nextgp.HostTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GCMHelperTest {
	private MainActivity activity;
	private ShadowNotificationManager notifications;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		// UnityPlayer.messages is static, so clearing it keeps one test's messages out of the next
		// test's indexes.
		UnityPlayer.messages.clear();
	}

	/**
	 * Polled by idleUntil; true once exactly one notification is shown.
	 */
	private final Callable<Boolean> oneShown = new Callable<Boolean>() {
		public Boolean call() {
			return notifications.size() == 1;
		}
	};

	@Test
	public void notificationShowsAtOnceAndOpensMainActivity() {
		// A delay of 0 shows the notification during the call, so it is read with no waiting.
		GCMHelper.showNotification(activity, "Castle", "Your castle is built", "Built", 0);

		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("Castle", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your castle is built", shown.extras.getString(Notification.EXTRA_TEXT));
		assertNotEquals(0, shown.getSmallIcon().getResId());
		// The saved intent of contentIntent tells which activity a tap on the notification opens.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void delayedNotificationShowsLater() throws Exception {
		GCMHelper.showNotification(activity, "Troops", "Training done", "Done", 50);
		// With a 50 ms delay, nothing is shown yet when the call returns.
		assertEquals(0, notifications.size());

		idleUntil(oneShown);
	}

	@Test
	public void clearAllNotificationsClearsShownAndPendingOnes() throws Exception {
		GCMHelper.showNotification(activity, "Now", "shown", "t", 0);
		GCMHelper.showNotification(activity, "Later", "pending", "t", 100);
		GCMHelper.clearAllNotifications();
		assertEquals(0, notifications.size());

		// Sleeping 300 ms, three times the 100 ms delay, shows that the cleared delayed
		// notification never fires.
		Thread.sleep(300);
		assertEquals(0, notifications.size());
		// A new Timer takes later delayed notifications.
		GCMHelper.showNotification(activity, "Again", "pending", "t", 10);
		idleUntil(oneShown);
	}

	@Test
	public void toastAndMessageReachTheUser() {
		GCMHelper.showToast("Saved");
		assertTrue(ShadowToast.showedToast("Saved"));

		// A null argument gives empty parentheses and a string goes between them, both under the
		// PlatformFacade prefix.
		GCMHelper.sendMessage("OnSaved", null);
		GCMHelper.sendMessage("OnSaved", "slot 1");
		assertEquals("PlatformFacade.OnSaved()", UnityPlayer.messages.get(0));
		assertEquals("PlatformFacade.OnSaved(slot 1)", UnityPlayer.messages.get(1));
	}
}
