/*
 * Relaunches the app after AndroidUtil.RestartApp has killed its process. onCreate schedules a
 * check 100 ms later. The check repeats every 100 ms while a running process still has the package
 * name. Once no such process remains, it starts packageName.MainActivity in a new task and stops
 * the service. The static instance set in onCreate is how the Runnable reaches the service.
 */
package com.zendazo.android;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class ZendaZoRestartService extends Service
{
	public static ZendaZoRestartService instance;

	@Override
	public IBinder onBind(Intent intent)
	{
		// The service is started, never bound.
		return null;
	}

	@Override
	public void onCreate()
	{
		instance = this;
		Log.i("ZendaZoRestartService", "OnCreate");
		Handler handler = new Handler();
		// The Handler uses the main thread's looper, so every check runs there.
		handler.postDelayed(new QueryMainAppExist(),100);
	}

	class QueryMainAppExist implements Runnable {

		@Override
		public void run()
		{
			ZendaZoRestartService service = ZendaZoRestartService.instance;
			String packName = service.getPackageName();
			try
			{
				// The polling has no limit. An exception ends it after logging and leaves the
				// service running.
				if (!appIsRunning(service,packName))
				{
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setComponent(new ComponentName(packName, packName + ".MainActivity"));
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					service.stopSelf();
				}
				else
				{
					Handler handler = new Handler();
					handler.postDelayed(this,100);
				}
			}
			catch (Exception e)
			{
				Log.e("ZendaZoRestartService", e.toString());
			}
		}

		/**
		 * Matches a process whose name equals the package name, which is the default name of an
		 * app's main process. A null process list counts as not running.
		 */
		public boolean appIsRunning(Context context, String packName)
		{
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			if (processes != null)
			{
				for (ActivityManager.RunningAppProcessInfo processInfo : processes)
				{
					if (processInfo.processName.equals(packName))
					{
						return true;
					}
				}
			}
			return false;
		}
	}
}
