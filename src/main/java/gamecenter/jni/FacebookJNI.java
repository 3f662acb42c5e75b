/*
 * Registers a listener with FacebookCocos2dxInterface and answers its postStory call by opening a
 * plain-text share chooser. Init keeps the handler and activity in static fields that postStory
 * reads later, so Init must run first.
 */
package gamecenter.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import kr.co.briredex.ct3.glbal.R;
import kr.co.briredex.ct3.glbal.plugin.facebookCocos2dx.FacebookCocos2dxInterface;

/**
 * Facebook bridge. The Facebook SDK is not part of this build, so a story is posted through
 * Android's share sheet, where the player picks Facebook.
 */
public class FacebookJNI implements FacebookCocos2dxInterface.FacebookCocos2dxInterfaceListener {
	private static Handler mainHandler;
	private static Activity mainActivity;

	public static void Init(Handler handler, Activity mainact) {
		mainHandler = handler;
		mainActivity = mainact;
		FacebookCocos2dxInterface.init(new FacebookJNI());
	}

	/** Shares the app's name and its store page as plain text. */
	@Override
	public void postStory() {
		// Posting moves the activity start onto the handler's looper, whatever thread postStory is
		// called on.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, mainActivity.getString(R.string.app_name)
						+ " https://play.google.com/store/apps/details?id=" + mainActivity.getPackageName());
				// A null title leaves the chooser with its default heading.
				mainActivity.startActivity(Intent.createChooser(send, null));
			}
		});
	}

	/**
	 * CT3 forwards every result here. The share sheet's result is not used, so each is left alone.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
