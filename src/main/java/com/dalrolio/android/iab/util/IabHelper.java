/*
 * startSetup binds the Play billing service and, once connected, checks in-app and subscription
 * support; the purchase, inventory and consume calls then use the bound service. flagStartAsync
 * and flagEndAsync guard a single async slot, and a second call while the slot is taken throws
 * IabAsyncInProgressException. Inventory and consume work each run on a new thread with the
 * service captured at start. They post results through mHandler to the main looper, where the slot
 * is released and, unless disposed, the listener is called.
 */
package com.dalrolio.android.iab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to Google Play's In-app Billing v3 service, bound through its AIDL interface. One
 * asynchronous operation runs at a time: the inventory query and consumption run on a worker
 * thread and report on the main thread; a purchase flow lasts until handleActivityResult.
 * Purchases are not verified here: the game's server checks the signature ("sign").
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * Codes 0, 1 and 3 come from the billing service. The negative IABHELPER codes are produced
	 * here for remote exceptions, bad data, failed intents, cancellation, unknown results and
	 * missing subscription support.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

	/**
	 * Item type strings passed to the service to choose between in-app items and subscriptions.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	// Keys of the service's bundles and of the purchase screen's result
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	/**
	 * Billing API version sent with every service call.
	 */
	private static final int API_VERSION = 3;

	/**
	 * Thrown by flagStartAsync when an async operation starts before the previous one has ended.
	 */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * Used for binding, unbinding and the package name sent on every service call.
	 */
	private final Context mContext;
	/**
	 * Worker results are posted onto the main looper, so listeners and the async flag are handled
	 * on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	/**
	 * Set in onServiceConnected; cleared on disconnect and in dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Stays false until setup succeeds, so before then subscription flows are refused and
	 * subscription inventory is skipped.
	 */
	private boolean mSubscriptionsSupported;
	/**
	 * Once true, late connections and async results skip their listeners; nothing resets it.
	 */
	private boolean mDisposed;
	/**
	 * Checked by flagEndAsync, which then calls dispose.
	 */
	private boolean mDisposeAfterAsync;
	/** Name of the asynchronous operation in progress, null when none is. */
	private String mAsyncOperation;

	// The purchase flow in progress
	private int mRequestCode;
	/**
	 * Recorded so the returned purchase is built with the item type of the flow in progress.
	 */
	private String mPurchasingItemType;
	/**
	 * Non-null only while a purchase flow waits for its result; handleActivityResult clears it so
	 * each result is delivered only once.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/** The key is not used: purchases are verified by the game's server. */
	public IabHelper(Context ctx, String base64PublicKey) {
		// Only the application context is kept, so the helper does not hold the activity that
		// created it.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** The bound billing service, or null before it connects and after dispose. */
	public IInAppBillingService getService() {
		return mService;
	}

	/**
	 * Binds Google Play's billing service and checks that in-app items are supported; the listener
	 * hears the result once the service connects, or at once when it cannot be bound.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// Kept in mServiceConn so dispose can unbind it.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// A disconnect clears the service but keeps the binding. If the system reconnects,
				// onServiceConnected runs again and reports setup a second time.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// After dispose a late connection is ignored and the listener is never called.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				// The listener runs on the main thread, where ServiceConnection callbacks arrive.
				listener.onIabSetupFinished(checkBillingSupported());
			}
		};
		// setPackage makes the intent explicit, as bindService requires.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When bindService finds no matching service, the listener hears BILLING_UNAVAILABLE at
		// once on the calling thread. mServiceConn is cleared so that dispose does not try to
		// unbind it.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Returns the first problem found: no service, in-app billing unsupported (with its code
	 * passed through), or a RemoteException. Subscription support is only recorded and never makes
	 * setup fail.
	 */
	private IabResult checkBillingSupported() {
		if (mService == null) {
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		try {
			String packageName = mContext.getPackageName();
			int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error checking for billing v3 support.");
			}
			// Recorded before success is returned, so later calls see it.
			mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
					== BILLING_RESPONSE_RESULT_OK;
			logDebug("Subscriptions supported: " + mSubscriptionsSupported);
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
		}
	}

	/** Unbinds now, or when the asynchronous operation in progress ends. */
	public void disposeWhenFinished() {
		if (mAsyncOperation != null) {
			// flagEndAsync checks this on every path that ends an operation, including a failed
			// purchase launch.
			mDisposeAfterAsync = true;
		} else {
			dispose();
		}
	}

	private void dispose() {
		logDebug("Disposing.");
		mDisposed = true;
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Both public launchers throw IabAsyncInProgressException, without changing any state, while
	 * another operation is running.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * Starts Google Play's purchase screen for the sku; extraData travels as the developer payload.
	 * Its answer arrives through handleActivityResult.
	 */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		// Takes the async slot first. Every path below that does not open the purchase screen
		// releases it before calling the listener; the success path keeps it until
		// handleActivityResult.
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		// Subscriptions that setup found unsupported fail here without calling the service.
		if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
			result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
		} else {
			try {
				logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
				Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType,
						extraData);
				// Example: a bundle with no RESPONSE_CODE counts as 0, so the buy intent is read.
				int response = getResponseCode(buyIntentBundle);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
					// Request code, listener and item type are stored before the screen opens, so
					// handleActivityResult can match and complete the flow.
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					mPurchasingItemType = itemType;
					// Flags are all zero and the fill-in intent is empty; the answer reaches the
					// activity's onActivityResult under requestCode.
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
				result = new IabResult(response, "Unable to buy item");
			} catch (IntentSender.SendIntentException e) {
				result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
			} catch (RemoteException e) {
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
			}
		}
		flagEndAsync();
		// Failures reach the listener at once, on the calling thread, with a null purchase.
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Hands the purchase screen's answer to the purchase listener. Returns false for a request
	 * code that is not the purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Example: with a flow started under request code 10001, a result for 10002 returns false
		// and changes nothing; so does any result when no flow is waiting.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// The slot is released before the result is parsed, so the listener can start a new
		// operation such as a consume.
		flagEndAsync();

		Bundle extras = data == null ? null : data.getExtras();
		// Missing extras count as a bad response; extras present without RESPONSE_CODE count as
		// OK.
		int response = extras == null ? IABHELPER_BAD_RESPONSE : getResponseCode(extras);
		IabResult result;
		Purchase purchase = null;
		// A purchase needs both the activity result and the bundle code to be OK. RESULT_OK with
		// another code passes that code on, and a cancel maps to IABHELPER_USER_CANCELLED whatever
		// the bundle holds.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				// Built from the returned JSON and signature; a JSONException becomes
				// IABHELPER_BAD_RESPONSE instead of reaching the caller.
				purchase = new Purchase(mPurchasingItemType, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
						data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		} else if (resultCode == Activity.RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		logDebug("Purchase result: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Lists the owned in-app items, and the subscriptions when they are supported. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		// Takes the async slot; the runnable posted by the worker releases it on the main thread.
		flagStartAsync("refresh inventory");
		// Read once here, so the worker keeps this service even if dispose clears the field
		// meanwhile.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					int response = queryPurchases(service, inv, ITEM_TYPE_INAPP);
					// Subscriptions are queried only after in-app items succeed, and only if setup
					// found them supported; the first non-OK code becomes the result.
					if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
						response = queryPurchases(service, inv, ITEM_TYPE_SUBS);
					}
					result = response == BILLING_RESPONSE_RESULT_OK
							? new IabResult(response, "Inventory refresh successful.")
							: new IabResult(response, "Error refreshing inventory (querying owned items).");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				// On the main thread the slot is always released, which may run a deferred
				// dispose. A disposeWhenFinished that was waiting on this query therefore
				// suppresses its listener.
				mHandler.post(new Runnable() {
					public void run() {
						flagEndAsync();
						if (!mDisposed) listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}, "IabHelper inventory").start();
	}

	private int queryPurchases(IInAppBillingService service, Inventory inv, String itemType)
			throws RemoteException, JSONException {
		// Pages through owned items: each call returns one page and a continuation token, and the
		// loop ends when the token is null or empty.
		String continueToken = null;
		do {
			Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
			int response = getResponseCode(owned);
			// A failing page stops the loop and returns its code; purchases from earlier pages
			// stay in inv.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// Data and signature lists are paired by index.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				inv.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
			}
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		// A single purchase is wrapped in a one-item list so both forms share the same worker.
		consumeAsyncInternal(Collections.singletonList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
			throws IabAsyncInProgressException {
		consumeAsyncInternal(purchases, null, listener);
	}

	private void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
			final OnConsumeMultiFinishedListener multiListener) throws IabAsyncInProgressException {
		flagStartAsync("consume");
		// Read once, as in queryInventoryAsync.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// Purchases are consumed one after another, each with its own result in the same
				// order; one failure does not stop the rest.
				for (Purchase purchase : purchases) {
					results.add(consume(service, purchase));
				}
				mHandler.post(new Runnable() {
					public void run() {
						flagEndAsync();
						// The slot is released first, so a deferred dispose runs and both
						// listeners are skipped.
						if (mDisposed) return;
						// The single form reads item 0 of each list, which the one-item list from
						// consumeAsync provides.
						if (singleListener != null) singleListener.onConsumeFinished(purchases.get(0), results.get(0));
						if (multiListener != null) multiListener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}, "IabHelper consume").start();
	}

	/**
	 * Consumption goes by the purchase token. A RemoteException becomes a result instead of being
	 * thrown, so the loop in consumeAsyncInternal continues.
	 */
	private IabResult consume(IInAppBillingService service, Purchase purchase) {
		try {
			logDebug("Consuming sku: " + purchase.getSku() + ", token: " + purchase.getToken());
			int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			return response == BILLING_RESPONSE_RESULT_OK
					? new IabResult(response, "Successful consume of sku " + purchase.getSku())
					: new IabResult(response, "Error consuming sku " + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
	}

	/** Google Play leaves RESPONSE_CODE out when it is OK, and may send it as an Integer or a Long. */
	private static int getResponseCode(Bundle b) {
		// Example: Integer 7 and Long 7L both give 7 through Number.intValue.
		Object o = b.get(RESPONSE_CODE);
		return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		// Only one operation runs at a time. The second caller gets an exception that names both
		// operations, and the running one is left untouched.
		if (mAsyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		logDebug("Starting async operation: " + operation);
	}

	private void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		// Cleared unconditionally; a pending disposeWhenFinished then unbinds here, on whichever
		// thread ended the operation.
		mAsyncOperation = null;
		if (mDisposeAfterAsync) {
			dispose();
		}
	}

	private void logDebug(String msg) {
		// Debug lines are written only after enableDebugLogging(true).
		if (mDebugLog) Log.d(TAG, msg);
	}
}
