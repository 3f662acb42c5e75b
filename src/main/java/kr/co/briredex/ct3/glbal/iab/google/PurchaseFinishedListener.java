/*
 * Receives the launchPurchaseFlow result that PurchaseHandler started and maps it to
 * GoogleIabActivity's finish calls: a failure goes to finishWithFail, a success hands the purchase
 * to finishWithComplete.
 */
package kr.co.briredex.ct3.glbal.iab.google;

import kr.co.briredex.ct3.glbal.iab.google.util.IabHelper;
import kr.co.briredex.ct3.glbal.iab.google.util.IabResult;
import kr.co.briredex.ct3.glbal.iab.google.util.Purchase;

/**
 * Ends GoogleIabActivity with the purchase flow's outcome. The purchase is not consumed here.
 */
public class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
	private GoogleIabActivity mActivity;

	public PurchaseFinishedListener(GoogleIabActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isFailure()) {
			mActivity.finishWithFail();
			return;
		}

		mActivity.finishWithComplete(purchase);
	}
}
