package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google's ad conversion tracking SDK (an ad service, not rebuilt). It sends
 * nothing: each report is logged and kept in {@link #reports}.
 */
public class AdWordsConversionReporter {
	private static final String TAG = "AdWordsConversion";

	/** Every report, oldest first, as "conversionId/label/value/repeatable". */
	public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
		String report = conversionId + "/" + label + "/" + value + "/" + isRepeatable;
		Log.i(TAG, "report " + report + " from " + context.getPackageName());
		reports.add(report);
	}
}
