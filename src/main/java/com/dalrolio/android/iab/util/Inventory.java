/*
 * Keeps purchases keyed by sku in a HashMap filled through the package-private addPurchase;
 * getPurchase returns null for an sku that is not owned.
 */
package com.dalrolio.android.iab.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items owned, by sku, as the inventory query found them.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus() {
		// Returns a new list on each call, so callers can change it without touching the map; the
		// order follows the HashMap and is not fixed.
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	void addPurchase(Purchase p) {
		// A second purchase with the same sku replaces the first.
		mPurchaseMap.put(p.getSku(), p);
	}
}
