package com.dalrolio.nextgp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.dalrolio.android.iab.util.IabBroadcastReceiver;
import com.dalrolio.android.iab.util.IabHelper;
import com.dalrolio.android.iab.util.IabHelper.IabAsyncInProgressException;
import com.dalrolio.android.iab.util.IabHelper.OnConsumeFinishedListener;
import com.dalrolio.android.iab.util.IabHelper.OnConsumeMultiFinishedListener;
import com.dalrolio.android.iab.util.IabHelper.OnIabPurchaseFinishedListener;
import com.dalrolio.android.iab.util.IabHelper.QueryInventoryFinishedListener;
import com.dalrolio.android.iab.util.IabResult;
import com.dalrolio.android.iab.util.Inventory;
import com.dalrolio.android.iab.util.Purchase;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zendazo.android.AndroidUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrapper over IabHelper for Unity. Results go to "PlatformFacade" as OnPaySuccess,
 * OnPayCancel or OnPayFailed. Pay calls touch helper state on the UI thread.
 */
public class GoogleIAB {
	// Debug tag, for logging
	private static final String TAG = "GoogleIAB";
	private static Context mContext;
	/**
	 * At most one order waits for setup. A later Pay or PaySubscription overwrites it.
	 */
	private static Order mPendingOrder;

	// The helper object
	static private IabHelper mHelper;

	// We will listen to the purchase updates events, so we will be notified
	// after changes to subscriptions such as cancelation
	static private IabBroadcastReceiver mBroadcastReceiver;

	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 10001;

	/**
	 * Set only after setup and the first inventory query find nothing to consume, or consume it
	 * all. Purchases launch only while this is true.
	 */
	private static boolean mSetupDone;

	// Called when the inventory query is complete
	static QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				// Before setup is done, a failed query drops the helper and the queued order.
				// Later a failed re-query (from the broadcast) is only reported.
				if (!mSetupDone) {
					CleanPendingOrder();
					mHelper.disposeWhenFinished();
					mHelper = null;
				}

				Complain("Failed to query inventory: " + result, true);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			if (!mSetupDone) {
				List<String> ownedSkus = inventory.getAllOwnedSkus();
				int orderSize = 0;
				if (ownedSkus != null) {
					orderSize = ownedSkus.size();
				}
				// Items still owned must be consumed before setup counts as done, so the queued
				// order waits for the multi-consume callback.
				if (orderSize > 0) {
					// consume owned in-app items
					List<Purchase> consumeOrders = new ArrayList<Purchase>();
					for (int i = 0; i < orderSize; i++) {
						Purchase orderInfo = inventory.getPurchase(ownedSkus.get(i));
						// Only "inapp" items are consumed; subscriptions stay owned.
						if (orderInfo.getItemType().equals(IabHelper.ITEM_TYPE_INAPP)) {
							consumeOrders.add(orderInfo);
						}
					}
					try {
						mHelper.consumeAsync(consumeOrders, mConsumeMultipleFinishedListener);
					} catch (IabAsyncInProgressException e) {
						Complain("Error consuming diamond. Another async operation in progress.", true);
						CleanPendingOrder();
						mHelper.disposeWhenFinished();
						mHelper = null;
					}
				} else {
					mSetupDone = true;
					// The field is cleared before Pay runs. Otherwise Pay would see a pending
					// order and only overwrite it instead of launching.
					if (mPendingOrder != null) {
						Order order = mPendingOrder;
						mPendingOrder = null;

						if (order.isSubscription) {
							PaySubscription(order.productId, order.orderId);
						} else {
							Pay(order.productId, order.orderId);
						}
					}
				}
			}
		}

	};

	static OnIabPurchaseFinishedListener mPurchaseFinishedListener = new OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			StopWaiting();

			if (mHelper == null)
				return;

			if (result.isFailure()) {
				// Both codes count as a user cancel: a toast and OnPayCancel, never OnPayFailed.
				if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED || result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
					Toast.makeText(mContext, "Pay Canceled", Toast.LENGTH_LONG).show();
					UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayCancel", "");
				} else {
					Complain("Error purchasing: " + result, true);
				}
				return;
			}

			JSONObject orderData = new JSONObject();
			try {
				orderData.put("content", purchase.getOriginalJson());
				// The developer payload carries the game's orderId that Pay handed to
				// launchPurchaseFlow.
				orderData.put("orderId", purchase.getDeveloperPayload());
				orderData.put("sign", purchase.getSignature());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Success reaches Unity before consumption. A later consume failure does not retract
			// it.
			UnityPlayer.UnitySendMessage("PlatformFacade", "OnPaySuccess", orderData.toString());
			Log.d(TAG, "Purchase successful.");

			// Consumables are consumed at once so they can be bought again.
			if (purchase.getItemType().equals(IabHelper.ITEM_TYPE_INAPP)) {
				Log.d(TAG, "Purchase is diamond. Starting diamond consumption.");
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabAsyncInProgressException e) {
					Complain("Error consuming diamond. Another async operation in progress.", false);
					return;
				}
			}
		}
	};

	static OnConsumeFinishedListener mConsumeFinishedListener = new OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (mHelper == null)
				return;

			if (result.isFailure()) {
				// After a consume failure the next Pay builds a new helper, whose inventory query
				// retries the consumption.
				mSetupDone = false;
				mHelper.disposeWhenFinished();
				mHelper = null;
			}

			Log.d(TAG, "End consumption flow.");

		}
	};

	static OnConsumeMultiFinishedListener mConsumeMultipleFinishedListener = new OnConsumeMultiFinishedListener() {
		public void onConsumeMultiFinished(List<Purchase> list, List<IabResult> results) {
			IabResult finalResult = null;
			// Null results count as all success. The first failure found is the one reported.
			int resultsSize = results != null ? results.size() : 0;
			for (int i = 0; i < resultsSize; i++) {
				if (results.get(i).isFailure()) {
					finalResult = results.get(i);
					break;
				}
			}

			if (finalResult == null) { // all success
				mSetupDone = true;

				if (mPendingOrder != null) {
					Order order = mPendingOrder;
					mPendingOrder = null;
					if (order.isSubscription) {
						PaySubscription(order.productId, order.orderId);
					} else {
						Pay(order.productId, order.orderId);
					}
				}
			} else {// some consume error
				mSetupDone = false;
				CleanPendingOrder();
				mHelper.disposeWhenFinished();
				mHelper = null;
				Complain("Error while consuming: " + finalResult, true);
			}
		}

	};

	private static boolean mDebug;
	/**
	 * Returns true only for a connected helper whose setup is done. In every other case it returns
	 * false and the caller queues the order, unless setup failed at once and dropped the helper. A
	 * connected helper still in setup gets no new setup; its callbacks replay the queued order.
	 */
	private static boolean CheckHelper() {
		if (mHelper != null) {
			if (mHelper.getService() != null) {
				return mSetupDone;
			} else {
				mSetupDone = false;
				mHelper.disposeWhenFinished();
				mHelper = null;
			}
		}

		mHelper = new IabHelper(mContext, null);
		mHelper.enableDebugLogging(mDebug);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					CleanPendingOrder();
					mHelper.disposeWhenFinished();
					mHelper = null;
					Complain("Problem setting up in-app billing: " + result, true);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// Dynamically register for broadcast messages about updated
				// purchases, after IabHelper is set up and before the
				// inventory is queried. A receiver of an earlier setup is replaced.
				if (mBroadcastReceiver != null)
					mContext.unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
					public void receivedBroadcast() {
						// Received a broadcast notification that the inventory
						// of items has changed
						Log.d(TAG, "Received broadcast notification. Querying inventory.");
						// Disposed of, or a new helper not connected yet? If so, quit.
						if (mHelper == null || mHelper.getService() == null)
							return;
						try {
							mHelper.queryInventoryAsync(mGotInventoryListener);
						} catch (IabAsyncInProgressException e) {
							Complain("Error querying inventory. Another async operation in progress.", false);
						}
					}
				});
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);

				// IAB is fully set up. Now, let's get an inventory of
				// stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);

				} catch (IabAsyncInProgressException e) {
					Complain("Error querying inventory. Another async operation in progress.", false);
				}
			}
		});
		// Setup is still running; the callbacks finish it.
		return false;
	}

	public static void Init(Context activity) {
		mContext = activity;
	}

	/**
	 * Hides the waiting dialog only when an order was actually queued.
	 */
	static void CleanPendingOrder() {
		if (mPendingOrder != null) {
			mPendingOrder = null;
			StopWaiting();
		}
	}

	/**
	 * With no helper it returns false, so MainActivity passes the result to super.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper == null)
			return false;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so the caller handles it
			return false;
		} else {
			return true;
		}
	}

	/**
	 * If an order is already queued, only its fields change (latest call wins) and no new dialog
	 * is shown.
	 */
	static public void Pay(final String productId, final String orderId) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (mPendingOrder != null) {
					mPendingOrder.productId = productId;
					mPendingOrder.orderId = orderId;
					mPendingOrder.isSubscription = false;
				} else {
					StartWaiting();
					if (CheckHelper()) {
						try {
							mHelper.launchPurchaseFlow((Activity) mContext, productId, RC_REQUEST,
									mPurchaseFinishedListener, orderId);
						} catch (IabAsyncInProgressException e) {
							mPendingOrder = null;
							Complain("Error launching purchase flow. Another async operation in progress.", true);
							StopWaiting();
						}
					} else if (mHelper == null) {
						// Setup failed at once and was reported; no order waits for it.
						StopWaiting();
					} else {
						// Replayed by the inventory or consume callback once mSetupDone becomes
						// true.
						mPendingOrder = new Order();
						mPendingOrder.productId = productId;
						mPendingOrder.orderId = orderId;
						mPendingOrder.isSubscription = false;
					}
				}
			}
		});
	}

	/**
	 * Same flow as Pay but launches a subscription purchase.
	 */
	static public void PaySubscription(final String productId, final String orderId) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {

				if (mPendingOrder != null) {
					mPendingOrder.productId = productId;
					mPendingOrder.orderId = orderId;
					mPendingOrder.isSubscription = true;
				} else {
					StartWaiting();
					if (CheckHelper()) {
						try {
							mHelper.launchSubscriptionPurchaseFlow((Activity) mContext, productId, RC_REQUEST,
									mPurchaseFinishedListener, orderId);
						} catch (IabAsyncInProgressException e) {
							mPendingOrder = null;
							Complain("Error launching purchase flow. Another async operation in progress.", true);
							StopWaiting();
						}
					} else if (mHelper == null) {
						// Setup failed at once and was reported; no order waits for it.
						StopWaiting();
					} else {
						mPendingOrder = new Order();
						mPendingOrder.productId = productId;
						mPendingOrder.orderId = orderId;
						mPendingOrder.isSubscription = true;
					}
				}
			}
		});
	}

	/**
	 * Always logs. Unity gets OnPayFailed only when sendToUnity is true.
	 */
	private static void Complain(String message, boolean sendToUnity) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		if (sendToUnity) {
			UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayFailed", message);
		}
	}

	private static ProgressDialog mWaitingDialog;

	// Shows or hides the "please wait" screen.
	public static void StartWaiting() {
		// The dialog is built once with the first mContext and reused. StopWaiting first avoids
		// showing it twice.
		mWaitingDialog = mWaitingDialog != null ? mWaitingDialog : new ProgressDialog(mContext);
		StopWaiting();
		mWaitingDialog.setTitle("waiting...");
		mWaitingDialog.show();
	}

	public static void StopWaiting() {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
	}

	/**
	 * mDebug is read only when a helper is created, so it must be set before CheckHelper. It has
	 * no effect on an existing helper.
	 */
	static public void StartPayService(boolean debug) {
		mDebug = debug;
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				CheckHelper();
			}
		});
	}

	static public void StopPayService() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				StopPayServiceInUIThread();
			}
		});
	}

	/**
	 * Must run on the UI thread. Resets setup so the next Pay builds a new helper and checks
	 * inventory again; that setup registers the broadcast receiver again.
	 */
	static public void StopPayServiceInUIThread() {
		mSetupDone = false;
		CleanPendingOrder();
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
		if (mBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	/**
	 * The ad id lookup blocks, so it runs on its own thread. OnReceiveAdId is always sent, with ""
	 * on failure or a null id.
	 */
	static public void RequestGoogleADid() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String advertId = "";
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
					advertId = adInfo.getId();
					Log.i(TAG, "advertisingId" + advertId);
				} catch (Exception e) {
					AndroidUtil.crashReport.postCatchedException(e);
				}
				UnityPlayer.UnitySendMessage("PlatformFacade", "OnReceiveAdId", advertId == null ? "" : advertId);

			}
		});
		thread.start();
	}

}
