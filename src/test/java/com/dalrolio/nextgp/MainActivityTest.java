/*
 * Robolectric tests of MainActivity as the Unity host. One test runs the activity through its full
 * launch and checks that it owns the UnityPlayer and is handed to the SDK helpers. Another rotates
 * it, and a third delivers new intents to see which ones reach Firebase messaging. Each test
 * builds its own activity.
 */
package com.dalrolio.nextgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static com.dalrolio.nextgp.HostTests.field;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.google.firebase.messaging.MessageForwardingService;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.zendazo.android.AndroidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startHostsUnityAndHandsTheActivityOn() throws Exception {
		// setup() runs create, start, postCreate, resume and visible, so everything the activity
		// wires up at launch is in place before the checks.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The UnityPlayer must be the first child of the content view.
		assertSame(activity.getUnityPlayer(), content.getChildAt(0));
		assertSame(activity, UnityPlayer.currentActivity);
		assertEquals("1.0", AndroidUtil.GetAppVersion());
		assertEquals("YOUR_BUGLY_APP_ID", CrashReport.appId);
		assertSame(activity, GCMHelper.gcmMainContext);
		// These helpers keep the context in a private static field, so the test reads it by
		// reflection.
		assertSame(activity, field(GoogleIAB.class, "mContext"));
		assertSame(activity, field(GoogleAdTrack.class, "mContext"));
	}

	@Test
	public void rotationKeepsTheActivityAndItsUnityPlayer() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(
				MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		MainActivity activity = controller.get();
		UnityPlayer player = activity.getUnityPlayer();

		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		landscape.screenWidthDp = 800;
		landscape.screenHeightDp = 480;
		// After the change, the same activity and the same player must still be there with the new
		// orientation, so the change is applied in place and the activity is not recreated.
		controller.configurationChange(landscape);

		assertSame(activity, controller.get());
		assertSame(player, controller.get().getUnityPlayer());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
	}

	@Test
	public void newIntentWithBothMessageIdsIsForwardedToFirebase() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		// An intent that carries only message_id must not start any service.
		controller.newIntent(new Intent().putExtra("message_id", "server-only"));
		assertNull(app.getNextStartedService());

		// With google.message_id, the intent goes to MessageForwardingService as a RECEIVE action
		// with its extras, and the activity's current intent becomes the new one.
		controller.newIntent(new Intent().putExtra("google.message_id", "m-1").putExtra("body", "hi"));
		Intent forwarded = app.getNextStartedService();
		assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
		assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
		assertEquals("hi", forwarded.getStringExtra("body"));
		assertEquals("m-1", controller.get().getIntent().getStringExtra("google.message_id"));
	}
}
