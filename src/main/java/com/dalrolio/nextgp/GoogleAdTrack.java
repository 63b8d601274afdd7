/*
 * Reports a conversion through the AdWords conversion reporter; Track uses the context stored by
 * Init, so Init must run first.
 */
package com.dalrolio.nextgp;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

public class GoogleAdTrack {
	private static Context mContext;
	
	public static void Init(Context ctx) {
		mContext = ctx;
	}
	
	public static void Track(String id, String label, String value, boolean isRepeatable) {
		AdWordsConversionReporter.reportWithConversionId(mContext.getApplicationContext(), id, label, "0.00", true);
	}
}
