/*
 * Static wrappers that pass a tag, a message and an optional throwable straight to
 * android.util.Log at debug or error level; the private constructor stops instantiation.
 */
package com.dalrolio.chat.log;

import android.util.Log;

/**
 * The chat SDK's logger: forwards to android.util.Log.
 */
public class SDKLog {
	private SDKLog() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable e) {
		Log.d(tag, msg, e);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
