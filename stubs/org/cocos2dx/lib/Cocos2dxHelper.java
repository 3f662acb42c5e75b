// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: the preference writer and process end that
// this project calls.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Cocos2dxHelper {
	private static final String TAG = "Cocos2dxHelper";
	/**
	 * The engine's preference file; the receivers read the same file.
	 */
	private static final String PREFS_NAME = "Cocos2dxPrefsFile";

	/**
	 * Writes into Cocos2dxPrefsFile of the application. Before any Cocos2dxActivity was created
	 * there is no context: the value is dropped with a warning.
	 */
	public static void setStringForKey(String key, String value) {
		Context context = Cocos2dxActivity.getContext();
		// The engine's helper has no such check, because it always reads the activity given when
		// the engine starts.
		if (context == null) {
			Log.w(TAG, "setStringForKey(" + key + ") before any Cocos2dxActivity: dropped");
			return;
		}
		SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(key, value).apply();
	}

	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
