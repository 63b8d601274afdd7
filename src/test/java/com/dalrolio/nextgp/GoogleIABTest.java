/*
 * Robolectric tests of GoogleIAB's purchase flow against PlayBillingService, a billing service
 * with a PurchaseScreen activity. bindPlayBilling registers that service for Play's bind intent.
 * answerPurchaseScreen builds the purchase screen from the pending intent Pay launched and passes
 * its result to MainActivity.onActivityResult, and owned queries what the service still holds.
 * GoogleIAB keeps static state, read through HostTests.field, so each test starts with a new
 * activity and cleared UnityPlayer messages and ends by resetting the paid answer and the waiting
 * dialog. The tests cover a pay replayed after setup, consuming, subscriptions, StartPayService
 * and StopPayService, service disconnects, setup failures and the ad id request.
 */
package com.dalrolio.nextgp;

import static com.dalrolio.nextgp.HostTests.field;
import static com.dalrolio.nextgp.HostTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayBillingService;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GoogleIABTest {
	/**
	 * Kept so that stop can pause, stop and destroy the same activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Client view of the bound service, set by bindPlayBilling and used by owned.
	 */
	private IInAppBillingService play;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		UnityPlayer.messages.clear();
	}

	@After
	public void stop() throws Exception {
		// answerPaid is static on the service, so it is reset to unpaid for the next test.
		PlayBillingService.answerPaid(false);
		controller.pause().stop().destroy();
		// The waiting dialog is kept across activities; each test has a new window manager.
		HostTests.setField(GoogleIAB.class, "mWaitingDialog", null);
	}

	/** Hands Play's billing bind (action and package as IabHelper binds) to the stand-in. */
	private void bindPlayBilling() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The binder from onBind is registered for this exact intent, so later bindService calls
		// with the same action and package receive it.
		IBinder binder = Robolectric.setupService(PlayBillingService.class).onBind(bind);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", PlayBillingService.class.getName()), binder);
		play = IInAppBillingService.Stub.asInterface(binder);
	}

	/** Opens the purchase screen that Pay launched and hands its answer to MainActivity. */
	private void answerPurchaseScreen() {
		IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// The launched IntentSender wraps a PendingIntent whose saved intent is the purchase
		// screen's intent.
		Intent screenIntent = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		// Only create runs; the result code and intent are then read from the screen's shadow.
		Activity screen = Robolectric.buildActivity(PlayBillingService.PurchaseScreen.class, screenIntent).create().get();
		// The request code of the launch is passed back so the result matches the purchase that
		// started it.
		activity.onActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private List<String> owned(String type) throws Exception {
		// Queries with API version 3; the list under INAPP_PURCHASE_ITEM_LIST holds the owned
		// product ids of the given type, inapp or subs.
		return play.getPurchases(3, activity.getPackageName(), type, null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	private final Callable<Boolean> purchaseScreenShown = new Callable<Boolean>() {
		public Boolean call() {
			return shadowOf(activity).getLastIntentSenderRequest() != null;
		}
	};

	private final Callable<Boolean> setupDone = new Callable<Boolean>() {
		public Boolean call() throws Exception {
			// Reads GoogleIAB's static mSetupDone flag through HostTests.field.
			return (Boolean) field(GoogleIAB.class, "mSetupDone");
		}
	};

	@Test
	public void unpaidPayIsReplayedAfterSetupAndCancelled() throws Exception {
		bindPlayBilling();

		GoogleIAB.Pay("gems_100", "order-1");
		// Before setup has run, Pay launches nothing during the call; the order waits and is
		// replayed once setup finishes.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		idleUntil(purchaseScreenShown);
		answerPurchaseScreen();

		// Without answerPaid(true), the screen answers unpaid and the pay is reported as
		// cancelled.
		assertEquals("PlatformFacade.OnPayCancel()", UnityPlayer.messages.get(0));
	}

	@Test
	public void paidConsumableIsReportedAndConsumed() throws Exception {
		bindPlayBilling();
		PlayBillingService.answerPaid(true);

		GoogleIAB.Pay("gems_100", "order-2");
		idleUntil(purchaseScreenShown);
		answerPurchaseScreen();

		String message = UnityPlayer.messages.get(0);
		assertTrue(message, message.startsWith("PlatformFacade.OnPaySuccess("));
		// The text between the first ( and the final ) is a JSON order with orderId, the purchase
		// JSON under content and a non-empty sign.
		JSONObject order = new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
		assertEquals("order-2", order.getString("orderId"));
		assertEquals("gems_100", new JSONObject(order.getString("content")).getString("productId"));
		assertTrue(order.getString("sign").length() > 0);
		// Consumption follows the report asynchronously, so the test waits until no inapp item is
		// owned.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return owned("inapp").isEmpty();
			}
		});
	}

	@Test
	public void paidSubscriptionIsReportedAndStaysOwned() throws Exception {
		bindPlayBilling();
		PlayBillingService.answerPaid(true);

		GoogleIAB.PaySubscription("vip_month", "order-3");
		idleUntil(purchaseScreenShown);
		answerPurchaseScreen();

		assertTrue(UnityPlayer.messages.get(0).startsWith("PlatformFacade.OnPaySuccess("));
		// Subscriptions are not consumed, so vip_month stays owned.
		assertTrue(owned("subs").contains("vip_month"));
	}

	@Test
	public void itemsStillOwnedAreConsumedAtSetupBeforeTheOrderIsReplayed() throws Exception {
		bindPlayBilling();
		PlayBillingService.answerPaid(true);
		// Bought earlier, but the app stopped before consuming it.
		Intent earlier = new Intent(activity, PlayBillingService.PurchaseScreen.class)
				.putExtra("productId", "gems_500").putExtra("type", "inapp");
		// Creating the purchase screen directly records an owned gems_500 with the service, with
		// no Pay call involved.
		Robolectric.buildActivity(PlayBillingService.PurchaseScreen.class, earlier).create();
		assertEquals(1, owned("inapp").size());

		GoogleIAB.Pay("gems_500", "order-7");
		idleUntil(purchaseScreenShown);

		// By the time the purchase screen is launched, setup has already consumed the leftover
		// item.
		assertTrue(owned("inapp").isEmpty());
	}

	@Test
	public void startPayServiceSetsUpAheadAndStopPayServiceDropsIt() throws Exception {
		bindPlayBilling();
		GoogleIAB.StartPayService(true);
		idleUntil(setupDone);

		GoogleIAB.Pay("gems_100", "order-4");
		// With setup done ahead, Pay launches during the call, so the request exists without
		// waiting.
		IntentSenderRequest first = shadowOf(activity).getLastIntentSenderRequest();
		assertNotNull(first);
		answerPurchaseScreen();

		GoogleIAB.StopPayService();
		// call is invoked directly to read the flag once, with no polling.
		assertEquals(false, setupDone.call());
		GoogleIAB.Pay("gems_100", "order-5");
		// The last request is still the first one: after StopPayService, Pay waits for a new setup
		// instead of launching.
		assertTrue(first == shadowOf(activity).getLastIntentSenderRequest());
		idleUntil(setupDone);
		assertTrue(first != shadowOf(activity).getLastIntentSenderRequest());
	}

	/** Play's billing service drops the connection of the helper set up ahead. */
	private void disconnectPlayBilling() {
		// The first bound connection is the one that setup ahead made.
		ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
		connection.onServiceDisconnected(new ComponentName("com.android.vending", PlayBillingService.class.getName()));
	}

	@Test
	public void payAfterTheServiceDisconnectedSetsUpAgainAndLaunches() throws Exception {
		bindPlayBilling();
		GoogleIAB.StartPayService(false);
		idleUntil(setupDone);
		disconnectPlayBilling();

		// Pay finds the connection dropped and sets up again before it launches.
		GoogleIAB.Pay("gems_100", "order-8");
		idleUntil(purchaseScreenShown);
		answerPurchaseScreen();

		assertEquals("PlatformFacade.OnPayCancel()", UnityPlayer.messages.get(0));
	}

	@Test
	public void payWhoseSetupFailsAtOnceLeavesNoOrderAndLaterBroadcastIsIgnored() throws Exception {
		bindPlayBilling();
		GoogleIAB.StartPayService(false);
		idleUntil(setupDone);
		disconnectPlayBilling();
		// From here, any bind for Play's billing action fails, so the new setup fails during the
		// Pay call.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
				"com.android.vending.billing.InAppBillingService.BIND");

		GoogleIAB.Pay("gems_100", "order-9");
		assertTrue(UnityPlayer.messages.get(0), UnityPlayer.messages.get(0).startsWith(
				"PlatformFacade.OnPayFailed(Problem setting up in-app billing: "));
		// mPendingOrder is null, so no order is left waiting for a later setup or broadcast.
		assertNull(field(GoogleIAB.class, "mPendingOrder"));

		// A purchases-updated broadcast must not report anything for the failed order, so the
		// message count stays at one.
		activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(1, UnityPlayer.messages.size());
	}

	@Test
	public void payWithoutBillingServiceFails() throws Exception {
		// No service is registered for the billing bind here, so setup fails and Pay reports it.
		GoogleIAB.Pay("gems_100", "order-6");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !UnityPlayer.messages.isEmpty();
			}
		});

		assertTrue(UnityPlayer.messages.get(0), UnityPlayer.messages.get(0).startsWith(
				"PlatformFacade.OnPayFailed(Problem setting up in-app billing: "));
	}

	@Test
	public void adIdIsEmptyWhenNoServiceAnswers() throws Exception {
		// CrashReport.exceptions is static; clearing it makes the count below belong to this test.
		CrashReport.exceptions.clear();

		GoogleIAB.RequestGoogleADid();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !UnityPlayer.messages.isEmpty();
			}
		});

		// With no service answering, the ad id is empty, which gives empty parentheses, and
		// exactly one exception is recorded with CrashReport.
		assertEquals("PlatformFacade.OnReceiveAdId()", UnityPlayer.messages.get(0));
		assertEquals(1, CrashReport.exceptions.size());
	}
}
