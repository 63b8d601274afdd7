/*
 * Tests AndroidUtil.RestartApp, which starts ZendaZoRestartService and kills its own process. The
 * service then checks the running processes and launches the app's launcher once the main process
 * is gone. Robolectric's ActivityManager shadow supplies a one-entry process list, which the test
 * edits to make the old process disappear.
 */
package com.zendazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Process;

import com.dalrolio.nextgp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ZendaZoRestartServiceTest {
	@Test
	public void restartRelaunchesTheLauncherOnceTheAppProcessIsGone() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
		appProcess.processName = app.getPackageName();
		ShadowActivityManager processes = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// The only listed process carries the package name, so to the service the app is still
		// running.
		processes.setProcesses(Collections.singletonList(appProcess));

		AndroidUtil.RestartApp();
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		assertEquals(ZendaZoRestartService.class.getName(), serviceIntent.getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		Robolectric.buildService(ZendaZoRestartService.class, serviceIntent).create();
		// After 300 ms of main-looper time with that process still listed, no activity has been
		// launched.
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());

		// Renaming the only entry to the ":restart" process leaves no process named after the
		// package, so within the next 100 ms the service launches the app.
		appProcess.processName = app.getPackageName() + ":restart";
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent launch = shadowOf(app).getNextStartedActivity();
		// The launched component is an alias, and resolving it through PackageManager shows that
		// its targetActivity is MainActivity.
		assertEquals("com.dalrolio.test.MainActivity", launch.getComponent().getClassName());
		ActivityInfo target = app.getPackageManager().getActivityInfo(launch.getComponent(), 0);
		assertEquals(MainActivity.class.getName(), target.targetActivity);
	}
}
