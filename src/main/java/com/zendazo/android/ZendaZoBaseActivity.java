/*
 * Base Unity player activity that, right after Unity's own onCreate, sets up AndroidUtil with this
 * activity and a crash reporter. It forwards permission results to the Unity object PlatformFacade
 * as success or failure messages that carry the request code. Subclasses can override
 * afterUnityCreate to supply their own reporter.
 */
package com.zendazo.android;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class ZendaZoBaseActivity extends UnityPlayerActivity
{
	public boolean needRestart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		afterUnityCreate(savedInstanceState, null, false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	public UnityPlayer getUnityPlayer()
	{
		return mUnityPlayer;
	}

	protected void afterUnityCreate(Bundle savedInstanceState, ICrashReport crashReport, boolean firstScene)
	{
		// Without a reporter, one that only writes to Logcat is used, so AndroidUtil.crashReport
		// is set to a non-null reporter.
		if (crashReport == null)
		{
			crashReport = new ICrashReport()
			{
				@Override
				public void postCatchedException(Throwable e)
				{
					Log.e("ZendaZoDevLogger", "Exception happened", e);
				}
			};
		}
		AndroidUtil.Initialize(this, crashReport, firstScene);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
	{
		Log.d("permission","onRequestPermissionsResult");
		// Only the first result is checked, which fits the single-permission requests in
		// AndroidUtil. An empty array, as when a request is cancelled, counts as a failure.
		if (grantResults.length > 0 &&
				grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			UnityPlayer.UnitySendMessage("PlatformFacade","OnRequestPermissionsSuccess",String.valueOf(requestCode));
		}
		else
		{
			UnityPlayer.UnitySendMessage("PlatformFacade","OnRequestPermissionsFailed",String.valueOf(requestCode));
		}
	}
}
