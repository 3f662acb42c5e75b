/*
 * Starts the purchase only after IabHelper setup succeeds, using the mId and mCost
 * GoogleIabActivity stored before setup. A failed setup finishes the activity without buying.
 */
package kr.co.briredex.ct3.glbal.iab.google;

import kr.co.briredex.ct3.glbal.iab.google.util.IabHelper;
import kr.co.briredex.ct3.glbal.iab.google.util.IabResult;

/**
 * Answers GoogleIabActivity's helper setup: a failure ends the screen, a success buys the
 * requested item.
 */
public class SetupListener implements IabHelper.OnIabSetupFinishedListener {
	private GoogleIabActivity mActivity;

	public SetupListener(GoogleIabActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isFailure()) {
			mActivity.finishWithFail();
			return;
		}

		mActivity.purchase(mActivity.mId, mActivity.mCost);
	}
}
