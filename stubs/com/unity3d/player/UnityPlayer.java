package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (the engine is a host that is not rebuilt).
 * It shows an empty view and records every message that Java sends to the game, so a run or a
 * test can read them back.
 */
public class UnityPlayer extends FrameLayout {
	private static final String TAG = "UnityPlayer";

	public static Activity currentActivity;

	/** Every message sent to the game, oldest first, as "gameObject.method(arg)". */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public UnityPlayer(Context context) {
		super(context);
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
	}

	public static void UnitySendMessage(String gameObject, String method, String arg) {
		String message = gameObject + "." + method + "(" + arg + ")";
		Log.i(TAG, "UnitySendMessage " + message);
		messages.add(message);
	}

	public void quit() {
		Log.i(TAG, "quit");
	}
}
