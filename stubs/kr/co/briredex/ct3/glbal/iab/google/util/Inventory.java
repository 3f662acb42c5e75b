// Stand-in for the Google In-app Billing v3 sample helper's Inventory (the helper is not in this
// repo): the purchases owned when the inventory was queried.
package kr.co.briredex.ct3.glbal.iab.google.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This stub holds no SKU details, unlike the real class with getSkuDetails and hasDetails.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap;

	Inventory(Map<String, Purchase> owned) {
		mPurchaseMap = new LinkedHashMap<String, Purchase>(owned);
	}

	/**
	 * The owned SKUs, in the order they were bought.
	 */
	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	/**
	 * null when sku is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}
}
