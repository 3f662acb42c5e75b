/*
 * Every instance opens the same private preferences file, so values written through one are read
 * by any other. The two getters return fixed defaults when a key is absent, and the setters commit
 * each key on its own.
 */
package kr.co.briredex.ct3.glbal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push registration id and the app versionCode it was stored with, kept in one
 * SharedPreferences file.
 */
public class PreferenceUtil {
	private static final String PREF_NAME = "ct3_preference";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	private SharedPreferences mPref;

	private PreferenceUtil(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A new wrapper per call costs little, since all of them read the same named file.
	 */
	public static PreferenceUtil instance(Context context) {
		return new PreferenceUtil(context);
	}

	/**
	 * "" when nothing is stored.
	 */
	public String regId() {
		return mPref.getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Integer.MIN_VALUE when nothing is stored, so it never equals a real versionCode.
	 */
	public int appVersion() {
		return mPref.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	}

	public void putRegId(String regId) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		// commit writes before returning, so a regId call on any instance right after sees the new
		// value.
		editor.commit();
	}

	public void putAppVersion(int appVersion) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
}
