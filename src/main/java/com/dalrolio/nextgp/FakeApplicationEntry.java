/*
 * A main method that only logs three class references: the activity, the billing class and a stub
 * class.
 */
package com.dalrolio.nextgp;

import android.UnusedStub;
import android.util.Log;

public class FakeApplicationEntry
{
	public static void main(String[] args)
	{
		Log.d("Fake", MainActivity.class.toString());
		Log.d("Fake", GoogleIAB.class.toString());
		Log.d("Fake", UnusedStub.class.toString());
	}
}
