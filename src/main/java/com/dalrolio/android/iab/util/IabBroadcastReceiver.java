/*
 * A BroadcastReceiver that forwards every broadcast it gets to one listener without reading the
 * intent. The code that registers it chooses which action, such as ACTION, it hears.
 */
package com.dalrolio.android.iab.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Google Play's broadcast that the purchases changed outside the app (for example a
 * subscription was cancelled) and tells the listener, which queries the inventory again.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With a null listener the receiver does nothing.
		if (mListener != null) {
			mListener.receivedBroadcast();
		}
	}
}
