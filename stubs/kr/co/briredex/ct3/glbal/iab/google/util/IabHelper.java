// Stand-in for the Google In-app Billing v3 sample helper IabHelper (the helper is not in this
// repo, and there is no Play store here). It answers unpaid: setup fails, nothing is sold and
// nothing is owned, unless a test's own calls (setStore, setSellable, addOwnedPurchase) say
// otherwise. Every answer comes asynchronously on the main looper. Signatures are not checked.
package kr.co.briredex.ct3.glbal.iab.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final String EXTRA_RESPONSE_CODE = "response_code";
	private static final String EXTRA_PURCHASE_DATA = "purchase_data";
	private static final String EXTRA_SIGNATURE = "purchase_signature";
	private static final String SIGNATURE = "unsigned";

	// The store, shared by every helper in the process. Only the test hooks below change what it
	// offers.
	private static boolean sStoreAvailable = false;
	private static final Set<String> sSellable = new HashSet<String>();
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final String mPackageName;
	private volatile boolean mSetupDone = false;
	private volatile boolean mDisposed = false;
	private final AtomicInteger mAsyncCount = new AtomicInteger();

	// The purchase flow in progress (listener null when none).
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public IabHelper(Context ctx, String base64PublicKey) {
		// base64PublicKey is ignored, whereas the real helper keeps it to verify each purchase's
		// signature.
		mPackageName = ctx.getPackageName();
	}

	/**
	 * Test hook: whether billing is available, so that startSetup succeeds.
	 */
	public static synchronized void setStore(boolean available) {
		sStoreAvailable = available;
	}

	/**
	 * Test hook: the store sells sku, so a purchase flow for it completes paid.
	 */
	public static synchronized void setSellable(String sku) {
		sSellable.add(sku);
	}

	/**
	 * Test hook: sku is owned (bought earlier, not consumed yet) with this order id.
	 */
	public static synchronized Purchase addOwnedPurchase(String sku, String orderId) {
		Purchase purchase = newPurchase(null, sku, orderId, "");
		sOwned.put(sku, purchase);
		return purchase;
	}

	/**
	 * Test hook: back to no store, nothing sellable, nothing owned.
	 */
	public static synchronized void reset() {
		sStoreAvailable = false;
		sSellable.clear();
		sOwned.clear();
	}

	private static synchronized boolean storeAvailable() {
		return sStoreAvailable;
	}

	private static synchronized Inventory ownedInventory() {
		return new Inventory(sOwned);
	}

	/**
	 * The store's side of a purchase flow: charges for sku when it is sellable and not owned.
	 */
	private static synchronized Intent buy(String packageName, String sku, String payload) {
		Intent data = new Intent();
		if (sOwned.containsKey(sku)) {
			data.putExtra(EXTRA_RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
			return data;
		}
		if (!sSellable.contains(sku)) {
			return null;
		}
		Purchase purchase = newPurchase(packageName, sku, "order-" + UUID.randomUUID(), payload);
		sOwned.put(sku, purchase);
		data.putExtra(EXTRA_RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		data.putExtra(EXTRA_PURCHASE_DATA, purchase.getOriginalJson());
		data.putExtra(EXTRA_SIGNATURE, purchase.getSignature());
		return data;
	}

	/**
	 * Removes purchase when it is the one owned for its SKU.
	 */
	private static synchronized boolean consume(Purchase purchase) {
		Purchase owned = sOwned.get(purchase.getSku());
		if (owned == null || !owned.getToken().equals(purchase.getToken())) {
			return false;
		}
		sOwned.remove(purchase.getSku());
		return true;
	}

	private static Purchase newPurchase(String packageName, String sku, String orderId, String payload) {
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", orderId);
			json.put("packageName", packageName);
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", payload);
			json.put("purchaseToken", UUID.randomUUID().toString());
			return new Purchase(json.toString(), SIGNATURE);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Succeeds only when a test made the store available (setStore(true)); else fails with
	 * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDisposed) {
					return;
				}
				mSetupDone = storeAvailable();
				IabResult result = mSetupDone
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
						: new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
				if (listener != null) {
					listener.onIabSetupFinished(result);
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, requestCode, listener, "");
	}

	/**
	 * The store answers later on the main looper through handleActivityResult(requestCode, ...):
	 * paid when sku is sellable and not owned (it is then owned), "already owned" when owned, else
	 * cancelled by the user. Fails at once (posted) when setup has not succeeded or another
	 * purchase flow is in progress.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, final int requestCode, final OnIabPurchaseFinishedListener listener, final String extraData) {
		// The real helper throws IllegalStateException here when it is not set up, is disposed or
		// is busy, whereas this stub posts a failed result with response 6.
		if (!mSetupDone || mDisposed || mPurchaseListener != null) {
			final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_ERROR,
					mPurchaseListener != null ? "Another purchase flow is in progress." : "IAB helper is not set up.");
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onIabPurchaseFinished(result, null);
					}
				}
			});
			return;
		}
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		// The real helper allows one async operation at a time and throws when another starts,
		// whereas this counter lets flows, queries and consumes overlap.
		mAsyncCount.incrementAndGet();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent data = buy(mPackageName, sku, extraData);
				handleActivityResult(requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
			}
		});
	}

	/**
	 * Takes the result of the purchase flow in progress (false for any other request) and tells
	 * its listener.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		mAsyncCount.decrementAndGet();
		if (mDisposed) {
			return true;
		}

		IabResult result;
		Purchase purchase = null;
		// The real helper answers null data with IABHELPER_BAD_RESPONSE (-1002) and a cancel with
		// IABHELPER_USER_CANCELLED (-1005), whereas this stub reports a cancel, which is what an
		// unsellable SKU gives, as response 1.
		if (resultCode == Activity.RESULT_OK && data != null) {
			int response = data.getIntExtra(EXTRA_RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				try {
					purchase = new Purchase(data.getStringExtra(EXTRA_PURCHASE_DATA), data.getStringExtra(EXTRA_SIGNATURE));
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException | NullPointerException e) {
					purchase = null;
					// The real helper reports parse failures and unknown responses with its
					// negative IABHELPER codes, whereas this stub uses 6.
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data.");
				}
			} else {
				result = new IabResult(response, "Problem purchasing item.");
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Unknown purchase response.");
		}
		if (listener != null) {
			listener.onIabPurchaseFinished(result, purchase);
		}
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, listener);
	}

	/**
	 * Answers with the owned purchases (SKU details are not kept, so querySkuDetails and moreSkus
	 * change nothing); fails when setup has not succeeded.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		mAsyncCount.incrementAndGet();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mAsyncCount.decrementAndGet();
				if (mDisposed || listener == null) {
					return;
				}
				// The real helper throws IllegalStateException when it is not set up and runs the
				// query on a background thread, whereas this stub answers with a failed result on
				// the main looper.
				if (!mSetupDone) {
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "IAB helper is not set up."), null);
					return;
				}
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), ownedInventory());
			}
		});
	}

	/**
	 * Removes the purchase from the owned ones; fails with BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
	 * when it is not owned, or when setup has not succeeded.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mAsyncCount.incrementAndGet();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mAsyncCount.decrementAndGet();
				if (mDisposed) {
					return;
				}
				IabResult result;
				if (!mSetupDone) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "IAB helper is not set up.");
				} else if (purchase != null && consume(purchase)) {
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				} else {
					result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
				}
				if (listener != null) {
					listener.onConsumeFinished(purchase, result);
				}
			}
		});
	}

	/**
	 * True while a purchase flow, inventory query or consume has not answered yet.
	 */
	public boolean getAsyncInProcess() {
		return mAsyncCount.get() > 0;
	}

	/**
	 * After this no listener is called any more.
	 */
	public void dispose() {
		// The real dispose also unbinds the billing service and drops the pending purchase
		// listener, whereas here a flow in progress still clears itself in handleActivityResult.
		mDisposed = true;
		mSetupDone = false;
	}
}
