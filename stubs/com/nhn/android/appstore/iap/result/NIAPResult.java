// Stand-in for the Naver store billing SDK's NIAPResult (not served as a package): what a billing
// request answered.
package com.nhn.android.appstore.iap.result;

public class NIAPResult {
	/**
	 * Which request a result answers.
	 */
	public enum RequestType {
		PAYMENT("payment");

		private final String mDesc;

		RequestType(String desc) {
			mDesc = desc;
		}

		public String getDesc() {
			return mDesc;
		}
	}

	private final RequestType mRequestType;
	private final String mResult;
	private final String mExtraValue;

	/**
	 * result is the answer as JSON text; extraValue is JSON text too (or null).
	 */
	public NIAPResult(RequestType requestType, String result, String extraValue) {
		mRequestType = requestType;
		mResult = result;
		mExtraValue = extraValue;
	}

	public RequestType getRequestType() {
		return mRequestType;
	}

	public String getResult() {
		return mResult;
	}

	public String getExtraValue() {
		return mExtraValue;
	}
}
