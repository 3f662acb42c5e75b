/*
 * Static entry points of the push SDK. They save settings into PreferencesData, register with or
 * unregister from GCM on an Activity's UI thread, and call the provider server or read stored
 * values on new background threads. Results arrive later as broadcasts limited to the app's
 * package, with the action built by PushUtils.getBroadcastAction and the value under
 * ACTION_RESULT_KEY. The one-argument overloads pass an empty object name, which leaves any
 * previously stored name unchanged. afGCMRegister depends on the sender id saved by
 * afPushToolDataSetting, and the provider-server calls reach ApiManager only after
 * AFGCMIntentService has stored a token.
 */
package com.pelvanex.afpushtoolsdk.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvanex.afpushtoolsdk.utils.AfConstans;
import com.pelvanex.afpushtoolsdk.utils.ApiException;
import com.pelvanex.afpushtoolsdk.utils.ApiManager;
import com.pelvanex.afpushtoolsdk.utils.NLog;
import com.pelvanex.afpushtoolsdk.utils.PreferencesData;
import com.pelvanex.afpushtoolsdk.utils.PushUtils;
import com.google.android.gcm.GCMRegistrar;

public class AFPushToolAndroid {

	private static final String TAG = "AFPushToolAndroid";

	/**
	 * ApiManager must return exactly this value for success to be broadcast; any other value,
	 * including the 0 used when no token is stored, is broadcast as fail.
	 */
	private static final int SERVER_RESULT_SUCCESS = 1;


	public static void afGCMRegister(final Context context) {
		NLog.d(TAG, "afGCMRegister()");
		afGCMRegister(context, "");
	}

	public static void afGCMRegister(final Context context, final String objectName) {
		// context must be an Activity or the cast throws ClassCastException. The work is posted to
		// the UI thread, so this method returns before registration starts.
		NLog.d(TAG, "afGCMRegister() = " + objectName);

		((Activity)context).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// An empty name skips the save, so the previously stored object name stays in
				// place.
				if (!TextUtils.isEmpty(objectName)) {
					PreferencesData.setRegisterToGCMServerObjectName(context, objectName);
				}

				// GCMRegistrar throws from these checks when the device or manifest cannot support
				// GCM, and the exception is raised on the UI thread rather than in the caller.
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);

				// If no sender id has been saved, nothing is registered and no result broadcast
				// follows.
				String senderId = PreferencesData.getGCMSenderId(context);
				if (!TextUtils.isEmpty(senderId)) {

					// Registration is asynchronous. On success AFGCMIntentService.onRegistered
					// stores the token and broadcasts AF_GCM_REGIST_RESULT, while its onError only
					// logs.
					GCMRegistrar.register(context, senderId);

				} else {
					NLog.d(TAG, "JniGCMRegister getGCMSenderId == null");
				}
			}

		});

	}


	public static void afGCMUnregister(final Context context) {
		NLog.d(TAG, "afGCMUnregister()");
		afGCMUnregister(context, "");
	}

	public static void afGCMUnregister(final Context context, final String objectName) {
		NLog.d(TAG, "afGCMUnregister() = " + objectName);

		((Activity)context).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (!TextUtils.isEmpty(objectName)) {
					PreferencesData.setUnregisterFromGCMServerObjectName(context, objectName);
				}

				// With no stored token the unregister call is skipped, so calling this before
				// registration only saves the object name.
				String token = PreferencesData.getPushToken(context);
				NLog.d(TAG, "pushToken = " + token);

				if (!TextUtils.isEmpty(token)) {
					NLog.d(TAG, "unregister() start");
					// Completion arrives in AFGCMIntentService.onUnregistered, which clears the
					// stored token.
					GCMRegistrar.unregister(context);
					Toast.makeText(context, "JniGCMUnregister", Toast.LENGTH_SHORT).show();
				} else {
					NLog.d(TAG, "pushToken enpty unregister don't start");
				}
			}
		});

	}

	public static void afRegisterToProviderServer(final Context context) {
		NLog.d(TAG, "afRegisterToProviderServer()");
		afRegisterToProviderServer(context, "");
	}

	public static void afRegisterToProviderServer(final Context context, final String objectName) {
		NLog.d(TAG, "afRegisterToProviderServer() = " + objectName);

		// The ApiManager call runs on a new thread, so this method returns before any result
		// exists.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					if (!TextUtils.isEmpty(objectName)) {
						PreferencesData.setRegisterToProviderServerObjectName(context, objectName);
					}

					// Stays 0 when no token is stored, which sends a fail broadcast without
					// contacting the server.
					int registerValue = 0;
					String token = PreferencesData.getPushToken(context);

					if (!TextUtils.isEmpty(token)) {
						registerValue = ApiManager.registeredOnServer(context);
					}

					NLog.d(TAG, "registeredOnServer result = " + registerValue);

					Intent intent = new Intent(PushUtils.getBroadcastAction(context, PushUtils.AF_SERVER_REGIST_RESULT));
					intent.setPackage(context.getPackageName());

					if (registerValue == SERVER_RESULT_SUCCESS) {
						NLog.d(TAG, "registeredOnServer success!!");
						intent.putExtra(PushUtils.ACTION_RESULT_KEY, PushUtils.ACTION_RESULT_SUCCESS);
					} else {
						NLog.e(TAG, "registeredOnServer fail!!");
						intent.putExtra(PushUtils.ACTION_RESULT_KEY, PushUtils.ACTION_RESULT_FAIL);
					}

					context.sendBroadcast(intent);

				} catch (ApiException e) {
					// When ApiException is thrown, no result broadcast is sent at all and only the
					// log records it.
					NLog.e(TAG, "[NLog][" + e + "]", e);
				}

			}
		});

		thread.start();
	}


	public static void afUnregisterFromProviderServer(final Context context) {
		NLog.d(TAG, "afUnregisterFromProviderServer()");
		afUnregisterFromProviderServer(context, "");

	}


	public static void afUnregisterFromProviderServer(final Context context, final String objectName) {
		NLog.i(TAG, "afUnregisterFromProviderServer() = " + objectName);

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					if (!TextUtils.isEmpty(objectName)) {
						PreferencesData.setUnregisterFromProviderServerObjectName(context, objectName);
					}

					// Uses the same token gate and success test as afRegisterToProviderServer, but
					// sends the unregister result action.
					int registerValue = 0;
					String token = PreferencesData.getPushToken(context);

					if (!TextUtils.isEmpty(token)) {
						registerValue = ApiManager.unregisteredOnServer(context);
					}

					NLog.d(TAG, "result = " + registerValue);

					Intent intent = new Intent(PushUtils.getBroadcastAction(context, PushUtils.AF_SERVER_UNREGIST_RESULT));
					intent.setPackage(context.getPackageName());

					if (registerValue == SERVER_RESULT_SUCCESS) {
						NLog.d(TAG, "unregisteredOnServer success!!");
						intent.putExtra(PushUtils.ACTION_RESULT_KEY, PushUtils.ACTION_RESULT_SUCCESS);
					} else {
						NLog.d(TAG, "unregisteredOnServer fail!!");
						intent.putExtra(PushUtils.ACTION_RESULT_KEY, PushUtils.ACTION_RESULT_FAIL);
					}

					context.sendBroadcast(intent);

				} catch (ApiException e) {
					NLog.e(TAG, "[NLog][" + e + "]", e);
				}

			}
		});

		thread.start();
	}


	/**
	 * Only stores the values, without checks. afGCMRegister later reads the sender id from here.
	 */
	public static void afPushToolDataSetting(Context context, String gcmSenderId, String userId, String gameCodeId, int iconImage) {

		NLog.d(TAG, "afGCMDatasSetting() iconImage = " + iconImage);

		PreferencesData.setGCMSenderId(context, gcmSenderId);
		PreferencesData.setUserId(context, userId);
		PreferencesData.setGameCode(context, gameCodeId);
		PreferencesData.setPushIconImage(context, iconImage);
	}


	public static void afGetPushToken(final Context context) {
		NLog.d(TAG, "afGetPushToken()");
		afGetPushToken(context, "");
	}

	public static void afGetPushToken(final Context context, final String objectName) {

		NLog.d(TAG, "afGetPushToken()");

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				if (!TextUtils.isEmpty(objectName)) {
					PreferencesData.setPushTokenObjectName(context, objectName);
				}

				// This is an empty string before registration or after unregistration. The token
				// itself travels as the ACTION_RESULT_KEY extra instead of a success or fail flag.
				String token = PreferencesData.getPushToken(context);
				Intent intent = new Intent(PushUtils.getBroadcastAction(context, PushUtils.AF_GET_PUSH_TOKEN));
				intent.setPackage(context.getPackageName());
				intent.putExtra(PushUtils.ACTION_RESULT_KEY, token);

				context.sendBroadcast(intent);
			}
		});

		thread.start();

	}


	public static void afSetSoundAlarm(Context context, String result) {
		NLog.d(TAG, "afSetSoundAlarm() result = " + result);
		// The string is stored exactly as given, and afGetSoundAlarm reads it back under the same
		// key.
		PreferencesData.setPreferencesString(context, AfConstans.KEY_AF_SOUND_ALARM, result);
	}


	public static void afGetSoundAlarm(Context context) {
		NLog.d(TAG, "afGetSoundAlarm()");
		afGetSoundAlarm(context, "");
	}

	public static void afGetSoundAlarm(final Context context, final String objectName) {

		NLog.d(TAG, "afGetSoundAlarm()");

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				if (!TextUtils.isEmpty(objectName)) {
					PreferencesData.setSoundAlarmObjectName(context, objectName);
				}

				// Read through getPreferencesStringTrue rather than a plain string getter, and the
				// value is sent unchanged as the extra.
				String result = PreferencesData.getPreferencesStringTrue(context, AfConstans.KEY_AF_SOUND_ALARM);
				Intent intent = new Intent(PushUtils.getBroadcastAction(context, PushUtils.AF_GET_SOUND_ALARM));
				intent.setPackage(context.getPackageName());
				intent.putExtra(PushUtils.ACTION_RESULT_KEY, result);

				context.sendBroadcast(intent);
			}
		});

		thread.start();
	}


	public static void afSetVibrateAlarm(Context context, String result) {
		NLog.d(TAG, "afSetVibrateAlarm() result = " + result);
		PreferencesData.setPreferencesString(context, AfConstans.KEY_AF_VIBRATE_ALARM, result);
	}


	public static void afGetVibrateAlarm(Context context) {
		NLog.d(TAG, "afGetVibrateAlarm()");
		afGetVibrateAlarm(context, "");
	}

	public static void afGetVibrateAlarm(final Context context, final String objectName) {

		NLog.d(TAG, "afGetVibrateAlarm()");

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(objectName)) {
					PreferencesData.setVibrateAlarmObjectName(context, objectName);
				}

				// Reads the key that afSetVibrateAlarm writes, through the same getter that the
				// sound setting uses.
				String result = PreferencesData.getPreferencesStringTrue(context, AfConstans.KEY_AF_VIBRATE_ALARM);
				Intent intent = new Intent(PushUtils.getBroadcastAction(context, PushUtils.AF_GET_VIBRATE_ALARM));
				intent.setPackage(context.getPackageName());
				intent.putExtra(PushUtils.ACTION_RESULT_KEY, result);

				context.sendBroadcast(intent);
			}
		});

		thread.start();
	}

}
