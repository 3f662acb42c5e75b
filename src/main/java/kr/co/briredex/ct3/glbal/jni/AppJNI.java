/*
 * Stores the activity in SharedPreferenceJNI, which must hold it before any of its reads or writes
 * run.
 */
package kr.co.briredex.ct3.glbal.jni;

import android.app.Activity;
import android.os.Handler;

/**
 * Started by CT3.onCreate with the other bridges. It gives SharedPreferenceJNI the activity that
 * its reads and writes need.
 */
public class AppJNI {

	/**
	 * handler is taken in the same shape as the other bridges; nothing here posts to it.
	 */
	public static void Init(Activity activity, Handler handler) {
		SharedPreferenceJNI.setActivity(activity);
	}
}
