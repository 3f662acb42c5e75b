/*
 * Receives each consumeAsync result from PurchaseHandler's revoke path and maps it to
 * GoogleIabActivity's finish calls: a failed consume finishes with failure, a successful one
 * finishes with the consumed purchase.
 */
package kr.co.briredex.ct3.glbal.iab.google;

import kr.co.briredex.ct3.glbal.iab.google.util.IabHelper;
import kr.co.briredex.ct3.glbal.iab.google.util.IabResult;
import kr.co.briredex.ct3.glbal.iab.google.util.Purchase;

/**
 * Ends GoogleIabActivity once an owned purchase found by a revoke has been consumed.
 */
public class ConsumeFinishedOnStartListener implements IabHelper.OnConsumeFinishedListener {
	private GoogleIabActivity mActivity;

	public ConsumeFinishedOnStartListener(GoogleIabActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		if (result.isFailure()) {
			mActivity.finishWithFail();
			return;
		}

		mActivity.finishWithRevokeComplete(purchase);
	}
}
