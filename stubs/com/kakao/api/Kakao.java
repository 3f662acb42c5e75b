// Stand-in for the Kakao SDK's Kakao client (not served as a package): a plain sign-in stand-in
// with no network. There is no account unless a test names one with setAccount; login then
// completes through onActivityResult, as the real sign-in screen would. Every answer reaches the
// handler on the main looper.
package com.kakao.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kakao {
	/**
	 * Request code of the sign-in screen that login starts; onActivityResult answers only to it.
	 */
	public static final int REQUEST_CODE_LOGIN = 0x4b41;
	/**
	 * Action of the sign-in screen login starts (nothing here takes it).
	 */
	public static final String ACTION_LOGIN = "com.kakao.api.action.LOGIN";

	private static final int STATUS_OK = 0;
	private static final int STATUS_ERROR = -1;

	/**
	 * The account signed in on this device, set only by a test through setAccount.
	 */
	private static String sUserId = null;
	private static String sNickname = null;

	public interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	private final String mClientId;
	private final String mRedirectUri;
	private KakaoTokenListener mTokenListener = null;
	private String mAccessToken = null;
	private String mRefreshToken = null;

	public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
		mClientId = clientId;
		mRedirectUri = redirectUri;
	}

	/**
	 * Test hook: the account the sign-in screen would sign in. A null userId removes it, so login
	 * fails again.
	 */
	public static synchronized void setAccount(String userId, String nickname) {
		sUserId = userId;
		sNickname = userId == null ? null : nickname;
	}

	public void setTokenListener(KakaoTokenListener listener) {
		mTokenListener = listener;
	}

	/**
	 * Stores the tokens and tells the token listener at once (null tokens clear them).
	 */
	public void setTokens(String accessToken, String refreshToken) {
		mAccessToken = accessToken;
		mRefreshToken = refreshToken;
		if (mTokenListener != null) {
			mTokenListener.onSetTokens(accessToken, refreshToken);
		}
	}

	public boolean hasTokens() {
		return mAccessToken != null && mAccessToken.length() > 0
				&& mRefreshToken != null && mRefreshToken.length() > 0;
	}

	/**
	 * With no account: onError. Otherwise starts the sign-in screen for a result
	 * (REQUEST_CODE_LOGIN); the answer comes through onActivityResult.
	 */
	public void login(Activity activity, KakaoResponseHandler handler) {
		if (currentUserId() == null) {
			postError(handler, "no Kakao account on this device");
			return;
		}
		Intent intent = new Intent(ACTION_LOGIN);
		intent.setPackage(activity.getPackageName());
		intent.putExtra("client_id", mClientId);
		intent.putExtra("redirect_uri", mRedirectUri);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
		} catch (ActivityNotFoundException e) {
			postError(handler, "no sign-in screen");
		}
	}

	/**
	 * Only REQUEST_CODE_LOGIN is answered. RESULT_OK with an account issues new tokens (through
	 * setTokens) and completes with {"user_id":...}; any other result is an error.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
		if (requestCode != REQUEST_CODE_LOGIN) {
			return;
		}
		String userId = currentUserId();
		if (resultCode != Activity.RESULT_OK || userId == null) {
			postError(handler, "login canceled");
			return;
		}
		setTokens("access-" + UUID.randomUUID(), "refresh-" + UUID.randomUUID());
		postComplete(handler, json("user_id", userId));
	}

	/**
	 * Signed in: {"user_id":..., "nickname":...}; else an error.
	 */
	public void localUser(KakaoResponseHandler handler) {
		if (!isLoggedIn()) {
			postError(handler, "not logged in");
			return;
		}
		postComplete(handler, json("user_id", currentUserId(), "nickname", currentNickname()));
	}

	/**
	 * Signed in: {"app_friends_info":[],"friends_info":[]} (nobody else is here); else an error.
	 */
	public void friends(KakaoResponseHandler handler) {
		if (!isLoggedIn()) {
			postError(handler, "not logged in");
			return;
		}
		JSONObject result = new JSONObject();
		try {
			result.put("app_friends_info", new JSONArray());
			result.put("friends_info", new JSONArray());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		postComplete(handler, result);
	}

	/**
	 * Clears the tokens (the listener gets nulls) and completes.
	 */
	public void logout(KakaoResponseHandler handler) {
		setTokens(null, null);
		postComplete(handler, status(STATUS_OK));
	}

	/**
	 * Unlinks this app: clears the tokens (the listener gets nulls) and completes.
	 */
	public void unregister(KakaoResponseHandler handler) {
		setTokens(null, null);
		postComplete(handler, status(STATUS_OK));
	}

	/**
	 * Signed in: completes with {"receiver_id":..., "template_id":...} (nothing is sent);
	 * else an error.
	 */
	public void sendInviteLinkMessage(Activity activity, KakaoResponseHandler handler, String receiverId, String templateId, Map<String, Object> metaInfo) {
		if (!isLoggedIn()) {
			postError(handler, "not logged in");
			return;
		}
		postComplete(handler, json("receiver_id", receiverId, "template_id", templateId));
	}

	private boolean isLoggedIn() {
		return hasTokens() && currentUserId() != null;
	}

	private static synchronized String currentUserId() {
		return sUserId;
	}

	private static synchronized String currentNickname() {
		return sNickname;
	}

	private static JSONObject json(String... keyValues) {
		JSONObject result = new JSONObject();
		try {
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				result.put(keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	private static JSONObject status(int status) {
		JSONObject result = new JSONObject();
		try {
			result.put("status", status);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	private static void postComplete(final KakaoResponseHandler handler, final JSONObject result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onComplete(STATUS_OK, 0, result);
			}
		});
	}

	private static void postError(final KakaoResponseHandler handler, final String message) {
		final JSONObject result = status(STATUS_ERROR);
		try {
			result.put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onError(STATUS_ERROR, 0, result);
			}
		});
	}
}
