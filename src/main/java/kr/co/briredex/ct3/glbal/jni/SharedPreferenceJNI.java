/*
 * Stores and reads boolean flags in the app's default SharedPreferences; setActivity must be
 * called first, since both calls use its Context.
 */
package kr.co.briredex.ct3.glbal.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceJNI {
	private static Context mActivity;

	public static void setActivity(Context activity){
		mActivity = activity;
	}

	public static void setValue(String key, boolean val){
		SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();

		prefEdit.putBoolean(key, val);
		// commit writes synchronously, so the value is saved when this returns.
		prefEdit.commit();
	}

	public static boolean getBoolValue(String key){

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// A missing key reads as false.
		return pref.getBoolean(key, false);
	}
}
