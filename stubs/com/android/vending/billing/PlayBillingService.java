package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play's In-app Billing v3 service and its purchase screen (a billing service
 * is not rebuilt). It answers unpaid: nothing is owned and the purchase screen answers as if the
 * user cancelled. Only a test's own call to answerPaid(true) makes the screen buy the item; a
 * bought item is owned, signed with a key made for this run, until it is consumed.
 * Tests hand its binder to the billing bind with
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
public class PlayBillingService extends Service {
	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	private static volatile boolean paid;
	/** Owned items by purchase token: {item type, sku, purchase data, signature}. */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private static KeyPair key;

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return OK;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) {
				Bundle bundle = new Bundle();
				synchronized (owned) {
					for (String[] item : owned.values()) {
						if (item[1].equals(sku)) {
							bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
							return bundle;
						}
					}
				}
				Intent screen = new Intent(PlayBillingService.this, PurchaseScreen.class)
						.putExtra("packageName", packageName).putExtra("productId", sku)
						.putExtra("type", type).putExtra("developerPayload", developerPayload);
				bundle.putInt("RESPONSE_CODE", OK);
				bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingService.this, 0, screen,
						PendingIntent.FLAG_UPDATE_CURRENT));
				return bundle;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> skus = new ArrayList<String>();
				ArrayList<String> data = new ArrayList<String>();
				ArrayList<String> signatures = new ArrayList<String>();
				synchronized (owned) {
					for (String[] item : owned.values()) {
						if (item[0].equals(type)) {
							skus.add(item[1]);
							data.add(item[2]);
							signatures.add(item[3]);
						}
					}
				}
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", OK);
				bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
				bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return bundle;
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				synchronized (owned) {
					return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
				}
			}
		};
	}

	/** The purchase screen: it cancels, unless a test made the service answer paid. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent request = getIntent();
			Intent answer = new Intent();
			if (!paid) {
				answer.putExtra("RESPONSE_CODE", USER_CANCELED);
				setResult(RESULT_CANCELED, answer);
			} else {
				try {
					String token = UUID.randomUUID().toString();
					String data = new JSONObject()
							.put("orderId", "GPA." + token.substring(0, 8))
							.put("packageName", request.getStringExtra("packageName"))
							.put("productId", request.getStringExtra("productId"))
							.put("purchaseTime", System.currentTimeMillis())
							.put("purchaseState", 0)
							.put("developerPayload", request.getStringExtra("developerPayload"))
							.put("purchaseToken", token).toString();
					String signature = sign(data);
					synchronized (owned) {
						owned.put(token, new String[]{request.getStringExtra("type"), request.getStringExtra("productId"),
								data, signature});
					}
					answer.putExtra("RESPONSE_CODE", OK);
					answer.putExtra("INAPP_PURCHASE_DATA", data);
					answer.putExtra("INAPP_DATA_SIGNATURE", signature);
					setResult(RESULT_OK, answer);
				} catch (JSONException | GeneralSecurityException e) {
					throw new IllegalStateException(e);
				}
			}
			finish();
		}
	}

	private static synchronized String sign(String data) throws GeneralSecurityException {
		if (key == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			key = generator.generateKeyPair();
		}
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key.getPrivate());
		signer.update(data.getBytes());
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}
}
