// Stand-in for the Naver store billing SDK's NIAPActivity (not served as a package). It answers
// unpaid: every payment is cancelled, unless a test's own setNextPaymentReceipt call makes the
// next one complete with a receipt. Answers come on the main looper. No store, no network.
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.appstore.iap.result.NIAPResult;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NIAPActivity extends Activity {
	/**
	 * The receipt the next payment completes with; null means it is cancelled.
	 */
	private static String sNextPaymentSeq = null;
	private static String sNextSignature = null;

	private String mAppCode = null;
	private String mIapKey = null;

	/**
	 * Test hook: the next requestPayment (of any activity) completes, with a receipt carrying
	 * paymentSeq and an extra value carrying signature. Used once; null paymentSeq withdraws it.
	 */
	public static synchronized void setNextPaymentReceipt(String paymentSeq, String signature) {
		sNextPaymentSeq = paymentSeq;
		sNextSignature = signature;
	}

	public void initialize(String appCode, String iapKey) {
		mAppCode = appCode;
		mIapKey = iapKey;
	}

	/**
	 * Answers later on the main looper: onPaymentCompleted with result
	 * {"receipt":"{\"paymentSeq\":..,\"productCode\":..,\"paymentPrice\":..}"} and extra value
	 * {"signature":..} when a receipt was set, else onPaymentCanceled with the extra value given.
	 */
	public void requestPayment(final String productCode, final int price, final String extraValue) {
		final String paymentSeq;
		final String signature;
		synchronized (NIAPActivity.class) {
			paymentSeq = sNextPaymentSeq;
			signature = sNextSignature;
			sNextPaymentSeq = null;
			sNextSignature = null;
		}

		final NIAPResult result;
		final boolean paid = paymentSeq != null;
		try {
			if (paid) {
				JSONObject receipt = new JSONObject();
				receipt.put("paymentSeq", paymentSeq);
				receipt.put("productCode", productCode);
				receipt.put("paymentPrice", price);
				JSONObject answer = new JSONObject();
				answer.put("receipt", receipt.toString());
				JSONObject extra = new JSONObject();
				extra.put("signature", signature);
				result = new NIAPResult(NIAPResult.RequestType.PAYMENT, answer.toString(), extra.toString());
			} else {
				JSONObject answer = new JSONObject();
				answer.put("productCode", productCode);
				answer.put("message", "payment canceled");
				result = new NIAPResult(NIAPResult.RequestType.PAYMENT, answer.toString(), extraValue);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					onPaymentCompleted(result);
				} else {
					onPaymentCanceled(result);
				}
			}
		});
	}

	public abstract void onPaymentCompleted(NIAPResult result);

	public abstract void onReceivedProductInfos(NIAPResult result);

	public abstract void onReceivedPaymentSeq(NIAPResult result);

	public abstract void onReceivedReceipt(NIAPResult result);

	public abstract void onPaymentCanceled(NIAPResult result);

	public abstract void onError(NIAPResult result);
}
