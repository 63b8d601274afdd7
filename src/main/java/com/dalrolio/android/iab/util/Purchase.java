/*
 * Wraps one purchase: the item type and signature as passed in, and the purchase JSON kept
 * unchanged, from which the constructor reads the sku, developer payload and token once.
 */
package com.dalrolio.android.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play reports it: the purchase data JSON, kept as given since the
 * server checks it against the signature, and the fields read from it.
 */
public class Purchase {
	String mItemType;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		// Kept exactly as received so getOriginalJson returns the same text the signature was
		// computed over.
		mOriginalJson = jsonPurchaseInfo;
		// A malformed string throws JSONException out of the constructor, so no half-built
		// Purchase is returned; optString gives an empty string instead of null for a missing key.
		JSONObject o = new JSONObject(mOriginalJson);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getItemType() { return mItemType; }
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	@Override
	public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
