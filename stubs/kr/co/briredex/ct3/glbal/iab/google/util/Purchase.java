// Stand-in for the Google In-app Billing v3 sample helper's Purchase (the helper is not in this
// repo): one owned in-app item, read from its purchase JSON.
package kr.co.briredex.ct3.glbal.iab.google.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;
	private final String mToken;
	private final String mDeveloperPayload;

	/**
	 * jsonPurchaseInfo holds "orderId", "productId", "purchaseToken" and "developerPayload".
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		// This stub keeps no package name, purchase time or purchase state, which the real class
		// reads from the same JSON.
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mOrderId = json.optString("orderId");
		mSku = json.optString("productId");
		mToken = json.optString("purchaseToken");
		mDeveloperPayload = json.optString("developerPayload");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
