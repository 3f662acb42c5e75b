// Stand-in for the Kakao SDK's KakaoResponseHandler (not served as a package): the callback a Kakao
// request answers through, on the main looper.
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {
	private final Context mContext;

	public KakaoResponseHandler(Context context) {
		mContext = context;
	}

	/**
	 * The context given to the constructor, as given.
	 */
	public Context getContext() {
		return mContext;
	}

	protected abstract void onComplete(int code, int subCode, JSONObject json);

	protected abstract void onError(int code, int subCode, JSONObject json);
}
