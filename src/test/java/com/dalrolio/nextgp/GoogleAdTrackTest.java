/*
 * Robolectric test that GoogleAdTrack.Track hands a conversion to AdWordsConversionReporter, whose
 * static reports list records each report as id/label/value/repeatable. MainActivity is set up and
 * the list cleared first, so index 0 holds this call's report.
 */
package com.dalrolio.nextgp;

import static org.junit.Assert.assertEquals;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdTrackTest {
	@Test
	public void trackReportsTheConversion() {
		Robolectric.buildActivity(MainActivity.class).setup();
		AdWordsConversionReporter.reports.clear();

		GoogleAdTrack.Track("123456", "purchase", "9.99", false);

		// The first commit always reports the value "0.00" as repeatable.
		assertEquals("123456/purchase/0.00/true", AdWordsConversionReporter.reports.get(0));
	}
}
