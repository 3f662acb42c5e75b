/*
 * Turns GoogleIabActivity's two request kinds into IabHelper calls on the main thread. BUY maps
 * the requested id to a SKU and starts the purchase flow. REVOKE queries the inventory and
 * consumes whatever is owned. Each outcome ends in one of the activity's finish methods.
 */
package kr.co.briredex.ct3.glbal.iab.google;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import kr.co.briredex.ct3.glbal.iab.google.util.IabHelper;
import kr.co.briredex.ct3.glbal.iab.google.util.IabResult;
import kr.co.briredex.ct3.glbal.iab.google.util.Inventory;
import kr.co.briredex.ct3.glbal.iab.google.util.Purchase;

/**
 * Runs the BUY and REVOKE messages GoogleIabActivity posts. It is built while the activity's
 * fields are set, so the activity's listeners are read only when a message arrives.
 */
public class PurchaseHandler extends Handler {
	/**
	 * Request code of the purchase flow; its result comes back through
	 * GoogleIabActivity.onActivityResult to IabHelper.handleActivityResult.
	 */
	static final int RC_REQUEST = 10001;

	private GoogleIabActivity mActivity;

	public PurchaseHandler(GoogleIabActivity activity) {
		// Bound to the main looper, so messages run on the UI thread even when they are sent from
		// another thread.
		super(Looper.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// BUY and REVOKE are not final, so they cannot be case labels.
		if (msg.what == GoogleIabActivity.BUY) {
			// The message carries the internal code; the store knows the item by its SKU.
			String sku = mActivity.idToCodeTable.get(msg.getData().getString("id"));
			// The outcome arrives later through purchaseFinishedListener, not here.
			mActivity.helper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, mActivity.purchaseFinishedListener);
		} else if (msg.what == GoogleIabActivity.REVOKE) {
			// The inventory query is asynchronous; its listener runs after handleMessage has
			// returned.
			mActivity.helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					if (result.isFailure()) {
						mActivity.finishWithFail();
						return;
					}

					List<String> ownedSkus = inventory.getAllOwnedSkus();
					// Nothing owned means nothing to consume, so the revoke finishes at once
					// without a consume call.
					if (ownedSkus.size() == 0) {
						mActivity.finishWithRevokeDone();
						return;
					}

					// Every owned purchase is consumed; the first one consumed ends the screen.
					for (int i = 0; i < ownedSkus.size(); i++) {
						Purchase purchase = inventory.getPurchase(ownedSkus.get(i));
						mActivity.helper.consumeAsync(purchase, mActivity.consumeFinishedOnStartListener);
					}
				}
			});
		}
	}
}
