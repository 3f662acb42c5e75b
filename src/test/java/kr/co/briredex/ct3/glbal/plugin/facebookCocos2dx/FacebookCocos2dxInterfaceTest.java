/*
 * Starts CT3, calls the static postStory, and inspects the next activity CT3 started. That
 * activity is a chooser wrapping a plain-text ACTION_SEND. The text is the app name, a space, and
 * the store page for this package.
 */
package kr.co.briredex.ct3.glbal.plugin.facebookCocos2dx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import kr.co.briredex.ct3.glbal.CT3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebookCocos2dxInterfaceTest {
	/** After CT3's start, postStory opens the share sheet with the app's name and store link. */
	@Test
	public void postStoryOpensShareSheet() {
		CT3 ct3 = Robolectric.buildActivity(CT3.class).setup().get();
		FacebookCocos2dxInterface.postStory();
		// Idling lets any work postStory queued on the main looper start the chooser before it is
		// read.
		ShadowLooper.idleMainLooper();

		Intent chooser = shadowOf(ct3).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(ct3.getString(kr.co.briredex.ct3.glbal.R.string.app_name) + " https://play.google.com/store/apps/details?id=kr.co.briredex.ct3.glbal",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
