/*
 * Exercises AndroidUtil's static helpers for the game against a MainActivity that Robolectric
 * builds. They cover finishing a model copy, reading assets and files, choosing the persistent
 * data path, device info, the runtime permission flow, market links, error reports and push
 * registration. start builds the activity and clears UnityPlayer.messages and
 * CrashReport.exceptions, the recording lists the tests read to see what reached the game and the
 * crash reporter. The write helper creates parent directories, so a test can lay out a nested tree
 * in one call per file.
 */
package com.zendazo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.dalrolio.nextgp.MainActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {
	private static final String ASSET = "host_streaming_sample.txt";
	private static final String ASSET_TEXT = "StreamingAssets sample\n";

	private MainActivity activity;
	private File dir;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		dir = activity.getFilesDir();
		UnityPlayer.messages.clear();
		CrashReport.exceptions.clear();
	}

	/**
	 * Writes the text as UTF-8 and returns the file so the caller can check it later.
	 */
	private static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void unCompleteMdlCopyIsFinished() throws Exception {
		// The lock file marks an unfinished copy: the downloaded .mdl file replaces the old one in
		// Mdls, the .txt file is not copied, and both Download/Mdls and the lock are removed.
		write(new File(dir, "MdlCopy.lock"), "");
		write(new File(dir, "Download/Mdls/Battle.mdl"), "new");
		write(new File(dir, "Download/Mdls/notes.txt"), "skip");
		write(new File(dir, "Mdls/Battle.mdl"), "old");

		AndroidUtil.CheckUnCompleteMdlCopy(dir.getPath());

		assertArrayEquals("new".getBytes(), AndroidUtil.ReadStreamingAsset(dir + "/Mdls/Battle.mdl", false));
		assertFalse(new File(dir, "Mdls/notes.txt").exists());
		assertFalse(new File(dir, "Download/Mdls").exists());
		assertFalse(new File(dir, "MdlCopy.lock").exists());
	}

	@Test
	public void mdlCopyWithoutLockLeavesTheDownloadAlone() throws Exception {
		File download = write(new File(dir, "Download/Mdls/Battle.mdl"), "new");

		AndroidUtil.CheckUnCompleteMdlCopy(dir.getPath());
		// Without the lock nothing moves; a null path is reported to the crash reporter as "Get
		// PersistenData Path Error!" instead of being used.
		AndroidUtil.CheckUnCompleteMdlCopy(null);

		assertTrue(download.exists());
		assertEquals("Get PersistenData Path Error!", CrashReport.exceptions.get(0).getMessage());
	}

	@Test
	public void streamingAssetsAndFilesAreRead() throws Exception {
		// true reads from the app's assets, false reads a filesystem path.
		assertArrayEquals(ASSET_TEXT.getBytes("UTF-8"), AndroidUtil.ReadStreamingAsset(ASSET, true));
		assertEquals(ASSET_TEXT.length(), AndroidUtil.GetStreamingAssetLength(ASSET));
		File file = write(new File(dir, "Config/ScriptConfig.bytes"), "config");
		assertArrayEquals("config".getBytes(), AndroidUtil.ReadStreamingAsset(file.getPath(), false));

		// A missing asset gives null from the read and -1 from the length, and each failure is
		// reported, hence exactly two recorded exceptions.
		assertNull(AndroidUtil.ReadStreamingAsset("missing.bin", true));
		assertEquals(-1, AndroidUtil.GetStreamingAssetLength("missing.bin"));
		assertEquals(2, CrashReport.exceptions.size());
	}

	@Test
	public void filesAreFoundAndDeletedRecursively() throws Exception {
		write(new File(dir, "Mdls/a/b/Deep.mdl"), "x");
		new File(dir, "Mdls/empty").mkdirs();
		assertTrue(AndroidUtil.IsExist(dir + "/Mdls/a/b/Deep.mdl"));

		// Removes nested files and empty directories alike, the Mdls root included.
		AndroidUtil.RecursionDeleteFile(new File(dir, "Mdls"));

		assertFalse(AndroidUtil.IsExist(dir + "/Mdls"));
	}

	@Test
	public void persistentDataPathFollowsTheStoragePermission() {
		// Without the storage permission the path is the internal files directory;
		// WRITE_EXTERNAL_STORAGE switches it to the external files directory, and a saved
		// unityPersistentDataPath preference takes priority over both.
		assertEquals(activity.getFilesDir().getAbsolutePath(), AndroidUtil.GetPersistentDataPath());

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), AndroidUtil.GetPersistentDataPath());

		// getPreferences(0) opens the activity's own preferences in private mode, the store
		// AndroidUtil reads the override from.
		activity.getPreferences(0).edit().putString("unityPersistentDataPath", "/sdcard/game").commit();
		assertEquals("/sdcard/game", AndroidUtil.GetPersistentDataPath());
	}

	@Test
	public void deviceInfoIsAnswered() {
		assertEquals("1.0", AndroidUtil.GetAppVersion());
		assertEquals(35, AndroidUtil.GetAndroidSDKVersion());
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country code comes from TelephonyManager, so the shadow's value is what
		// AndroidUtil returns.
		shadowOf(telephony).setSimCountryIso("fr");
		assertEquals("fr", AndroidUtil.GetSimISOCountryCode());
	}

	@Test
	public void permissionIsRequestedAndGrantReachesTheGame() {
		String camera = Manifest.permission.CAMERA;
		assertFalse(AndroidUtil.hasPermission(camera));

		// With no rationale to show, the request goes straight to the system with the given
		// request code.
		AndroidUtil.tryRequestPermission(camera, 7);
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(7, request.requestCode);
		assertArrayEquals(new String[]{camera}, request.requestedPermissions);

		shadowOf(activity.getApplication()).grantPermissions(camera);
		// The result is delivered by hand through the activity's callback, which forwards the
		// success to PlatformFacade along with code 7.
		activity.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(AndroidUtil.hasPermission(camera));
		assertEquals("PlatformFacade.OnRequestPermissionsSuccess(7)", UnityPlayer.messages.get(0));
	}

	@Test
	public void rationaleIsShownBeforeTheRequestAndRefusalReachesTheGame() {
		String location = Manifest.permission.ACCESS_FINE_LOCATION;
		// When a rationale should be shown, the request waits until the user confirms a dialog
		// built from the title, message and button text.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(location, true);

		AndroidUtil.tryRequestPermission(location, 9, "Map", "The map shows nearby players.", "OK");
		assertNull(shadowOf(activity).getLastRequestedPermission());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("The map shows nearby players.", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's click is handled through the main looper, so idling it lets the deferred
		// request go out.
		ShadowLooper.idleMainLooper();

		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(9, request.requestCode);
		// An empty grant array counts as a refusal and sends OnRequestPermissionsFailed with code
		// 9.
		activity.onRequestPermissionsResult(9, request.requestedPermissions, new int[0]);
		assertEquals("PlatformFacade.OnRequestPermissionsFailed(9)", UnityPlayer.messages.get(0));
	}

	@Test
	public void marketOpensItsUrlOrTheBackUrl() {
		String market = "market://details?id=com.dalrolio.test";
		String web = "https://play.google.com/store/apps/details?id=com.dalrolio.test";

		// While no activity resolves the market URI, gotoMarket opens the web URL; once a store
		// app is registered for the market intent, the market URI itself is opened.
		AndroidUtil.gotoMarket(market, web);
		assertEquals(Uri.parse(web), shadowOf(activity).getNextStartedActivity().getData());

		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "Store";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store);
		AndroidUtil.gotoMarket(market, web);
		assertEquals(Uri.parse(market), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void errorIsReportedToTheCrashReporter() {
		// The message text becomes the message of the exception that CrashReport records.
		AndroidUtil.ReportError("NullReferenceException: hero");

		assertEquals("NullReferenceException: hero", CrashReport.exceptions.get(0).getMessage());
	}

	@Test
	public void pushTokenReachesTheManager() {
		AndroidUtil.RegisterPushNotify("PushManager");

		String message = UnityPlayer.messages.get(0);
		// The token is whatever word characters the service yields, so only the message's shape is
		// checked, together with the registered flag.
		assertTrue(message, message.matches("PushManager\\.OnReceivePushToken\\(\\w+\\)"));
		assertTrue(AndroidUtil.notificationServiceRegistered);
	}
}
