/*
 * Static helpers that connect a Unity player activity to Android services. Initialize stores the
 * activity, the crash reporter and the asset manager in static fields that nearly every other
 * method reads, so it has to run first; ZendaZoBaseActivity.afterUnityCreate calls it. The file
 * helpers find a persistent data path in preferences or app storage, finish or discard copies of
 * .mdl files under that path, and read assets or files into byte arrays. Other helpers report app
 * and system details, request permissions, open a store link, send the push token to Unity and
 * restart the app through ZendaZoRestartService. Most failures are passed to crashReport instead
 * of being thrown.
 */
package com.zendazo.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AndroidUtil
{
	public static boolean notificationServiceRegistered = false;
	public static AssetManager assetManager;
	private static ZendaZoBaseActivity _activity;
	public static ICrashReport crashReport;

	/**
	 * Call this before any other method here. firstScene is not used in this method.
	 */
	public static void Initialize(ZendaZoBaseActivity activity, ICrashReport crashReport, boolean firstScene)
	{
		_activity = activity;
		AndroidUtil.crashReport = crashReport;
		assetManager = _activity.getResources().getAssets();
	}

	/**
	 * Finishes an interrupted move of downloaded .mdl files, where MdlCopy.lock in
	 * persistentDataPath marks a copy in progress. Without the lock the method does nothing. With
	 * it, each top-level *.mdl file in Download/Mdls overwrites the file of the same name in Mdls
	 * (Download/Mdls/a.mdl becomes Mdls/a.mdl), then Download/Mdls is deleted. The lock is removed
	 * last, so an exception before that step leaves the lock for the next call to retry.
	 */
	public static void CheckUnCompleteMdlCopy(String persistentDataPath)
	{
		try
		{
			if (null == persistentDataPath)
			{
				crashReport.postCatchedException(new Exception("Get PersistenData Path Error!"));
				return;
			}

			File lockFile = new File(persistentDataPath + "/MdlCopy.lock");

			if (!lockFile.exists())
			{
				System.out.println("lockFileNotExist");
				return;
			}

			File srcDir = new File(persistentDataPath + "/Download/Mdls");

			if (srcDir.exists())
			{
				File[] files = srcDir.listFiles();
				if (files != null && files.length > 0)
				{
					for (File file : files)
					{
						// Subdirectories and files with other extensions are not copied, but the
						// delete below still removes them.
						if (file.isFile() && file.getName().endsWith(".mdl"))
						{
							File dstFile = new File(persistentDataPath + "/Mdls/" + file.getName());
							Files.copy(file.toPath(), dstFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
							System.out.println("copy " + file.getAbsolutePath() + " to " + dstFile.getAbsolutePath());
						}
					}
				}

				RecursionDeleteFile(srcDir);
			}

			lockFile.delete();
		}
		catch (Exception e)
		{
			crashReport.postCatchedException(e);
		}
	}

	/**
	 * Returns true only when the app version stored in preferences equals the current one and
	 * Config/ScriptConfig.bytes exists. When the stored version is missing or different, it stores
	 * the current version, deletes ScriptConfig.bytes and the Mdls directory, and returns false.
	 * Content left by another app version is therefore discarded. Any exception also gives false.
	 */
	private static boolean CheckHotUpdateDllConfigExist()
	{
		try
		{
			String persistentDataPath = GetPersistentDataPath();
			if (null == persistentDataPath)
			{
				crashReport.postCatchedException(new Exception("Get PersistenData Path Error!"));
				return false;
			}

			SharedPreferences sharedData = _activity.getPreferences(0);
			String apkVersion = GetAppVersion();
			String sharePrefApkVersion = sharedData.contains("apkVersion")
					? sharedData.getString("apkVersion", null)
					: null;

			if (null != sharePrefApkVersion && sharePrefApkVersion.equals(apkVersion))
			{
				return IsExist(persistentDataPath + "/Config/ScriptConfig.bytes");
			}

			SharedPreferences.Editor editor = sharedData.edit();
			editor.putString("apkVersion", apkVersion);
			// commit writes synchronously, so the new version is saved before the files are
			// deleted.
			editor.commit();

			RecursionDeleteFile(new File(persistentDataPath + "/Config/ScriptConfig.bytes"));
			RecursionDeleteFile(new File(persistentDataPath + "/Mdls"));

			return false;
		}
		catch (Exception e)
		{
			crashReport.postCatchedException(e);
		}
		return false;
	}

	/**
	 * Deletes depth-first, children before their directory, because a directory can only be
	 * deleted once it is empty. A path that is neither a file nor a directory, such as a missing
	 * one, is ignored. The results of delete are not checked.
	 */
	public static void RecursionDeleteFile(File fileOrDirectory)
	{
		if (fileOrDirectory.isFile())
		{
			fileOrDirectory.delete();
			return;
		}

		if (fileOrDirectory.isDirectory())
		{
			File[] list = fileOrDirectory.listFiles();
			if (null == list || list.length == 0)
			{
				fileOrDirectory.delete();
				return;
			}

			for (File child : list)
			{
				RecursionDeleteFile(child);
			}

			fileOrDirectory.delete();
		}
	}

	public static boolean IsExist(String filePath) throws IOException
	{
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Prefers the path stored under unityPersistentDataPath in the activity preferences. If that
	 * is absent or empty, it uses the external files dir when WRITE_EXTERNAL_STORAGE is granted
	 * and the dir is available, and otherwise the internal files dir. Returns null only when
	 * neither directory is available.
	 */
	public static String GetPersistentDataPath()
	{
		String filesDir = null;
		SharedPreferences sharedData = _activity.getPreferences(0);
		String SDPath = sharedData.contains("unityPersistentDataPath")
				? sharedData.getString("unityPersistentDataPath", null)
				: null;
		if (SDPath == null || SDPath.isEmpty())
		{
			File externalFilesDir = null;
			if (_activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
					PackageManager.PERMISSION_GRANTED)
			{
				externalFilesDir = _activity.getExternalFilesDir(null);
			}
			File file = externalFilesDir == null ? _activity.getFilesDir() : externalFilesDir;

			if (file != null)
			{
				filesDir = file.getAbsolutePath();
			}
		}
		else
		{
			filesDir = SDPath;
		}

		return filesDir;
	}

	/**
	 * Starts ZendaZoRestartService and then kills this process. The service waits until this app's
	 * process is gone from the running list, then launches the app again.
	 */
	public static void RestartApp()
	{
		Intent restartService = new Intent(_activity,ZendaZoRestartService.class);
		ComponentName serviceName = _activity.startService(restartService);
		Log.i("Monster",serviceName != null ? "RestartService Start Success" : "RestartService Start Failed");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns the full content of an APK asset when isAssets is true, or of a file path when it is
	 * false. If opening or reading fails, the error is reported and null is returned.
	 */
	public static byte[] ReadStreamingAsset(String assetName,boolean isAssets) throws IOException
	{
		byte[] content = null;
		try
		{
			InputStream is = isAssets ? AndroidUtil.assetManager.open(assetName) : new FileInputStream(assetName);
			// A read may deliver fewer bytes than available() or the full length: read to the end.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(is.available());
			byte[] chunk = new byte[8192];
			int iRead;
			while ((iRead = is.read(chunk)) != -1)
			{
				buffer.write(chunk, 0, iRead);
			}
			is.close();
			content = buffer.toByteArray();
		}
		catch (Exception e)
		{
			crashReport.postCatchedException(e);
		}

		return content;
	}

	/**
	 * Uses available() of the opened asset stream as its length. Returns -1 when the asset cannot
	 * be opened.
	 */
	public static int GetStreamingAssetLength(String assetName) throws IOException
	{
		int len = -1;
		try
		{
			InputStream is = AndroidUtil.assetManager.open(assetName);
			len = is.available();
			is.close();
		}
		catch (Exception e)
		{
			crashReport.postCatchedException(e);
		}

		return len;
	}

	public static void ReportError(String exception)
	{
		crashReport.postCatchedException(new Exception(exception));
	}

	public static String GetAppVersion()
	{
		PackageManager pm = _activity.getPackageManager();
		PackageInfo pi = null;
		try
		{
			pi = pm.getPackageInfo(_activity.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			crashReport.postCatchedException(e);
		}

		// When package info can't be read, this returns the text "null" rather than a null
		// reference.
		return pi == null?"null":pi.versionName;
	}

	public static int GetAndroidSDKVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Returns null when the telephony service is missing or the call throws.
	 */
	public static String GetSimISOCountryCode()
	{
		try
		{
			TelephonyManager telephony = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony != null)
			{
				return telephony.getSimCountryIso();
			}
		}
		catch (Exception e)
		{
		}

		return null;
	}

	/**
	 * Below API 23 permissions are granted at install time, so this returns true there.
	 */
	public static boolean hasPermission(String permission)
	{
		Log.d("permission","hasPermission ? " + permission);
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return true;
		}
		return _activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Requests the permission only on API 23 or later and only when it is not already granted. The
	 * result arrives in ZendaZoBaseActivity.onRequestPermissionsResult, tagged with requestCode.
	 */
	public static void tryRequestPermission(String permission,int requestCode)
	{
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return;
		}
		Log.d("permission","tryRequestPermission " + permission);
		if (ContextCompat.checkSelfPermission(_activity,
				permission) != PackageManager.PERMISSION_GRANTED)
		{
			Log.d("permission","needRequestPermission " + permission);
			if (ActivityCompat.shouldShowRequestPermissionRationale(_activity,
					permission))
			{
				_activity.requestPermissions(new String[]{permission}, requestCode);
			}
			else
			{
				_activity.requestPermissions(new String[]{permission}, requestCode);
			}
		}
	}

	/**
	 * When the system says a rationale should be shown, this shows a dialog with the title (left
	 * out when null or empty), desc and an ok button; the button then sends the request. Otherwise
	 * it requests right away. Below API 23 hasPermission returns true, so nothing happens.
	 */
	public static void tryRequestPermission(String permission,final int requestCode,String title,String desc,String ok)
	{
		Log.d("permission","tryRequestPermission " + permission);
		if (!hasPermission(permission))
		{
			Log.d("permission","needRequestPermission " + permission);
			if (ActivityCompat.shouldShowRequestPermissionRationale(_activity,
					permission))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				if (null != title && !title.equals(""))
				{
					builder.setTitle(title);
				}
				builder.setMessage(desc);
				builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						_activity.requestPermissions(new String[]{permission}, requestCode);
					}
				});
				builder.create().show();
			}
			else
			{
				_activity.requestPermissions(new String[]{permission}, requestCode);
			}
		}
	}

	/**
	 * Opens url when some activity can handle it. Otherwise it opens backUrl without checking that
	 * it resolves. Failures are only logged.
	 */
	public static void gotoMarket(String url,String backUrl)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			if (intent.resolveActivity(_activity.getPackageManager()) != null)
			{
				Log.i("gotoMarket","has googleplay");
				_activity.startActivity(intent);
			}
			else
			{
				intent.setData(Uri.parse(backUrl));
				_activity.startActivity(intent);
			}
		}
		catch (Exception e)
		{
			Log.e("gotoMarket","jump fail");
		}
	}

	/**
	 * Sends the push token to the game object managerName as OnReceivePushToken ("" while there is
	 * none); the flag tells whether a token was had.
	 */
	public static void RegisterPushNotify(String managerName)
	{
		String token = FirebaseInstanceId.getInstance().getToken();
		notificationServiceRegistered = token != null;
		UnityPlayer.UnitySendMessage(managerName, "OnReceivePushToken", token == null ? "" : token);
	}

	static native void SetHotUpdateDllPath(AssetManager assets, String persistentDataPath, String StartScriptScene, boolean firstScene);
}
