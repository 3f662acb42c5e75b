// Stand-in for the Google In-app Billing v3 sample helper's IabResult (the helper is not in this
// repo): the outcome of an IabHelper operation.
package kr.co.briredex.ct3.glbal.iab.google.util;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	/**
	 * response 0 is success; any other value is a failure.
	 */
	public IabResult(int response, String message) {
		mResponse = response;
		// The message is kept as given, whereas the real class appends a description of the
		// response code.
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
