/*
 * Handles GCM client callbacks. A registration stores the token in PreferencesData and an
 * unregistration clears it, and each then broadcasts a success result limited to the app's own
 * package. An incoming message has its JSON "message" extra unpacked onto the intent, and
 * PushUtils then builds a notification from that intent. Deleted-message and error callbacks only
 * log, and the recoverable-error case returns whatever the base class returns.
 */
package com.pelvanex.afpushtoolsdk.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvanex.afpushtoolsdk.utils.NLog;
import com.pelvanex.afpushtoolsdk.utils.PreferencesData;
import com.pelvanex.afpushtoolsdk.utils.PushUtils;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AFGCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "AFGCMIntentService";

	@Override
	public void onCreate() {
		super.onCreate();
		NLog.i(TAG, "GCMIntentService onCreate()");
	}
	
	@Override
	protected void onRegistered(Context context, String regId) {
		NLog.i(TAG, "Device registered: regId = " + regId);

		// Storing the id is what lets AFPushToolAndroid's unregister and provider-server calls go
		// ahead, because they skip their work while the stored token is empty.
		PreferencesData.setPushToken(context, regId);

		NLog.d(TAG, "AF_GCM_REGIST_RESULT success!!");
		Intent intent = new Intent(PushUtils.getBroadcastAction(context, PushUtils.AF_GCM_REGIST_RESULT));
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushUtils.ACTION_RESULT_KEY, PushUtils.ACTION_RESULT_SUCCESS);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		NLog.i(TAG, "Device unregistered");

		// The token is overwritten with an empty string rather than removed, so the
		// TextUtils.isEmpty checks elsewhere treat the device as unregistered.
		PreferencesData.setPushToken(context, "");

		NLog.d(TAG, "AF_GCM_UNREGIST_RESULT success!!");
		Intent intent = new Intent(PushUtils.getBroadcastAction(context, PushUtils.AF_GCM_UNREGIST_RESULT));
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushUtils.ACTION_RESULT_KEY, PushUtils.ACTION_RESULT_SUCCESS);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		NLog.i(TAG, "Received message");
		NLog.i(TAG, "Received message intent = " + intent.getExtras());

		String message = "";
		Bundle bundle = intent.getExtras();
		// Walks every extra, and message keeps the value of the "message" key. The log line prints
		// the current message value for each key, so it shows an empty string until that key has
		// been seen.
		Set<String> set = bundle.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (TextUtils.equals(key, "message")) {
				message = bundle.get(key).toString();
			}
			NLog.i(TAG, "Received message [key] = " + key + " [value] = " + message);
	    }

		// The "message" extra carries a JSON payload whose fields are copied onto the intent
		if (!TextUtils.isEmpty(message)) {
			try {
				// getString throws if a field is missing, so fields copied before the missing one
				// stay on the intent and the later ones are never set.
				JSONObject jsonObject = new JSONObject(message);
				intent.putExtra("content", jsonObject.getString("content"));
				intent.putExtra("title", jsonObject.getString("title"));
				intent.putExtra("value", jsonObject.getString("value"));
				intent.putExtra("action", jsonObject.getString("action"));
				NLog.i(TAG, "Received content = " + jsonObject.getString("content"));
			} catch (JSONException e) {
				NLog.e(TAG, "[NLog][" + e + "]", e);
			}
		}

		// Runs whether parsing succeeded or not, so an empty or malformed message still reaches
		// the notification step with whatever extras the intent has.
		PushUtils.generateNotification(context, intent);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		NLog.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		NLog.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		NLog.i(TAG, "Received recoverable error: " + errorId);
		// The base class's boolean decides whether the GCM library retries.
		return super.onRecoverableError(context, errorId);
	}

}
