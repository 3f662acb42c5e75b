/*
 * Stores and reads the SDK's settings in one private SharedPreferences file. Generic typed setters
 * and getters supply fixed defaults, and named wrappers pin each setting to its own key. Every
 * setter writes synchronously with commit before it returns, so the next read sees the value. The
 * named string getters return the empty string when their key was never set.
 */
package com.pelvanex.afpushtoolsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesData {

	private static final String TAG = "PreferencesData";

	/**
	 * 스트링형 타입 디폴트 값
	 */
	public static final String DEFAULT_STRING = "";
	/**
	 * The sound and vibration switches are kept as these strings rather than as booleans; readers
	 * compare with STRING_TRUE, so any other stored text counts as off.
	 */
	public static final String STRING_TRUE = "true";
	public static final String STRING_FALSE = "false";
	/**
	 * 인트형 타입 디폴트 값
	 */
	public static final int DEFAULT_INT = -1;


	/**
	 * 환경설정 값을 가져오기 위한 함수
	 */
	public static SharedPreferences getPreferences(Context context) {
		// Every key in this class lives in this one file.
		return context.getSharedPreferences("af_push_tools_preferences", Context.MODE_PRIVATE);
	}


	/**
	 * 환경설정에 값을 저장하는 부분(Sting 타입)
	 */
	public static void setPreferencesString(Context context, String key, String value) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes to disk on the calling thread and returns only when done; its boolean
		// result is ignored.
		editor.commit();
	}
	public static String getPreferencesString(Context context, String key) {
		return getPreferencesString(context, key, DEFAULT_STRING);
	}
	/**
	 * Defaults to "true", so a switch that was never saved reads as on.
	 */
	public static String getPreferencesStringTrue(Context context, String key) {
		return getPreferencesString(context, key, STRING_TRUE);
	}
	public static String getPreferencesString(Context context, String key, String defaultStr) {
		SharedPreferences pref = getPreferences(context);
		return pref.getString(key, defaultStr);
	}


	/**
	 * 환경설정에 값을 저장하는 부분(boolean 타입)
	 */
	public static void setPreferencesBoolean(Context context, String key, boolean value) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getPreferencesBoolean(Context context, String key) {
		SharedPreferences pref = getPreferences(context);
		// A missing key reads as false here, and as true in getPreferencesBooleanTrue below.
		return pref.getBoolean(key, false);
	}

	public static boolean getPreferencesBooleanTrue(Context context, String key) {
		SharedPreferences pref = getPreferences(context);
		return pref.getBoolean(key, true);
	}

	/**
	 * 환경설정에 값을 저장하는 부분(int 타입)
	 */
	public static void setPreferencesInt(Context context, String key, int value) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getPreferencesInt(Context context, String key) {
		SharedPreferences pref = getPreferences(context);
		// Returns -1 when the key is unset; for the push icon, that -1 reaches the Notification as
		// its icon id.
		return pref.getInt(key, DEFAULT_INT);
	}



	/**
	 * 환경설정에 값을 저장하는 부분(long 타입)
	 */
	public static void setPreferencesLong(Context context, String key, long value) {
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static Long getPreferencesLong(Context context, String key) {
		SharedPreferences pref = getPreferences(context);
		// The int default widens to -1L, and the long is boxed into the returned Long.
		return pref.getLong(key, DEFAULT_INT);
	}


	// GAME CODE
	public static void setGameCode(Context context,  String gameCode) {
		// Keys are fixed string literals, so renaming one orphans the values already saved under
		// the old key.
		setPreferencesString(context, "pref_game_code", gameCode);
	}
	public static String getGameCode(Context context) {
		return getPreferencesString(context, "pref_game_code");
	}


	// USER ID
	public static void setUserId(Context context,  String userId) {
		setPreferencesString(context, "pref_user_id", userId);
	}
	public static String getUserId(Context context) {
		return getPreferencesString(context, "pref_user_id");
	}

	//GCM sender Id
	public static void setGCMSenderId(Context context, String GCMsenderId) {
		setPreferencesString(context, "pref_gcm_sender_id", GCMsenderId);
	}

	public static String getGCMSenderId(Context context) {
		return getPreferencesString(context, "pref_gcm_sender_id");
	}


	// push token
	public static void setPushToken(Context context, String pushToken) {
		// The token saved here is the one registeredOnServer reads back and sends as token.
		setPreferencesString(context, "pref_push_token", pushToken);
	}
	public static String getPushToken(Context context) {
		return getPreferencesString(context, "pref_push_token");
	}


	// push app icon
	public static void setPushIconImage(Context context, int icon) {
		// Holds a resource id that generateNotification passes to Notification as the icon.
		setPreferencesInt(context, "pref_push_icon_image", icon);
	}
	public static int getPushIconImage(Context context) {
		return getPreferencesInt(context, "pref_push_icon_image");
	}


	// ObjectName 관련
	public static void setRegisterToProviderServerObjectName(Context context,  String objectName) {
		// Each ObjectName pair stores one caller-supplied name under its own key and returns ""
		// until that name is set.
		setPreferencesString(context, "pref_register_to_provider_server_object_name", objectName);
	}
	public static String getRegisterToProviderServerObjectName(Context context) {
		return getPreferencesString(context, "pref_register_to_provider_server_object_name");
	}


	public static void setUnregisterFromProviderServerObjectName(Context context,  String objectName) {
		setPreferencesString(context, "pref_unregister_from_provider_server_object_name", objectName);
	}
	public static String getUnregisterFromProviderServerObjectName(Context context) {
		return getPreferencesString(context, "pref_unregister_from_provider_server_object_name");
	}


	public static void setRegisterToGCMServerObjectName(Context context,  String objectName) {
		setPreferencesString(context, "pref_register_to_gcm_server_object_name", objectName);
	}
	public static String getRegisterToGCMServerObjectName(Context context) {
		return getPreferencesString(context, "pref_register_to_gcm_server_object_name");
	}


	public static void setUnregisterFromGCMServerObjectName(Context context,  String objectName) {
		setPreferencesString(context, "pref_unregister_from_gcm_server_object_name", objectName);
	}
	public static String getUnregisterFromGCMServerObjectName(Context context) {
		return getPreferencesString(context, "pref_unregister_from_gcm_server_object_name");
	}


	public static void setPushTokenObjectName(Context context,  String objectName) {
		setPreferencesString(context, "pref_push_token_object_name", objectName);
	}
	public static String getPushTokenObjectName(Context context) {
		return getPreferencesString(context, "pref_push_token_object_name");
	}

	public static void setSoundAlarmObjectName(Context context,  String objectName) {
		setPreferencesString(context, "pref_sound_alram_object_name", objectName);
	}

	public static String getSoundAlarmObjectName(Context context) {
		return getPreferencesString(context, "pref_sound_alram_object_name");
	}

	public static void setVibrateAlarmObjectName(Context context,  String objectName) {
		setPreferencesString(context, "pref_vibrate_alarm_object_name", objectName);
	}

	public static String getVibrateAlarmObjectName(Context context) {
		return getPreferencesString(context, "pref_vibrate_alarm_object_name");
	}

}
