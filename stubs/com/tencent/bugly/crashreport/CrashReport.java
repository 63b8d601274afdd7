package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Tencent Bugly's crash reporter (see README: the served SDK starts once per process
 * and uploads to its own server, which does not fit a Robolectric run). It uploads nothing: it
 * keeps the app id it was set up with and logs and keeps each exception reported.
 */
public class CrashReport {
	private static final String TAG = "CrashReport";

	/** The app id of the last set-up, null before it. */
	public static String appId;

	/** Every exception reported, oldest first. */
	public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		CrashReport.appId = appId;
		Log.i(TAG, "set up for " + context.getPackageName() + " with app id " + appId);
	}

	public static void postCatchedException(Throwable e) {
		Log.w(TAG, "reported", e);
		exceptions.add(e);
	}
}
