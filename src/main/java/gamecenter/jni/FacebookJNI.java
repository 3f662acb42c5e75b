package gamecenter.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * Facebook bridge. The Facebook SDK is not part of this build, so it only keeps what Init gives
 * it and starts no request of its own.
 */
public class FacebookJNI {
	private static Handler mainHandler;
	private static Activity mainActivity;

	public static void Init(Handler handler, Activity mainact) {
		mainHandler = handler;
		mainActivity = mainact;
	}

	/**
	 * CT3 forwards every result here. This bridge starts no activity, so no result is its own and
	 * each is left alone.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
