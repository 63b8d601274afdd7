/*
 * Launches MainActivity through Robolectric's setup, which runs create, start and resume. It then
 * prints what that lifecycle left in shared static state: the content view's first child,
 * UnityPlayer.currentActivity, CrashReport.appId, the app version and GCMHelper.gcmMainContext.
 * Four of the game's static calls follow, and HostTests.idleUntil waits until UnityPlayer.messages
 * holds three entries before they are printed.
 */
package example;

import android.view.ViewGroup;

import com.dalrolio.nextgp.GCMHelper;
import com.dalrolio.nextgp.GoogleAdTrack;
import com.dalrolio.nextgp.GoogleIAB;
import com.dalrolio.nextgp.HostTests;
import com.dalrolio.nextgp.MainActivity;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.zendazo.android.AndroidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The start: Android (Robolectric) launches MainActivity, which hosts the Unity stand-in; then a
 * few of the calls that the game's scripts make. Prints what happened.
 * Run: mvn -B -ntp test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("MainActivity created and resumed: " + activity.getLocalClassName());
		// getChildAt(0) gives null when the content view is empty, and then getClass throws.
		System.out.println("content view: " + content.getChildAt(0).getClass().getName());
		System.out.println("Unity's current activity is MainActivity: " + (UnityPlayer.currentActivity == activity));
		System.out.println("Bugly (stand-in) set up with app id: " + CrashReport.appId);
		System.out.println("AndroidUtil.GetAppVersion(): " + AndroidUtil.GetAppVersion());
		System.out.println("GCMHelper.gcmMainContext is MainActivity: " + (GCMHelper.gcmMainContext == activity));

		// The game's part: some of its static calls.
		GoogleAdTrack.Track("123456", "first_open", "0", true);
		System.out.println("ad reporter (stand-in) got: " + AdWordsConversionReporter.reports);
		AndroidUtil.RegisterPushNotify("PlatformFacade");
		GCMHelper.sendMessage("OnStart", "hello");
		GoogleIAB.RequestGoogleADid();
		HostTests.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The count must be exactly 3, so an extra message would also keep this condition
				// false.
				return UnityPlayer.messages.size() == 3;
			}
		});
		System.out.println("messages the Unity stand-in received:");
		for (String message : UnityPlayer.messages) {
			System.out.println("  " + message);
		}
	}
}
