/*
 * Calls GCMReceiver.onReceive directly with a started CT3 as the context. PushTestHelper sets
 * whether the app is in the foreground, encodes the "briredex" payload, and reads back
 * notifications and toasts.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.b64;
import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.notice;
import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.setForeground;
import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.toast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import kr.co.briredex.ct3.glbal.CT3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GCMReceiverTest {
	/** REGISTRATION stores "pushid"; "briredex" or "message" is a toast on top, else (in the background) notification 999 or 998 and a toast. */
	@Test
	public void registrationAndMessages() {
		CT3 ct3 = Robolectric.buildActivity(CT3.class).setup().get();
		GCMReceiver receiver = new GCMReceiver();
		setForeground(false);
		receiver.onReceive(ct3, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg1"));
		// The registration id is kept as "pushid" in the Cocos2dxPrefsFile preferences.
		assertEquals("reg1", ct3.getSharedPreferences("Cocos2dxPrefsFile", 0).getString("pushid", null));

		Intent briredex = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("briredex", b64("{\"type\":1,\"title\":\"t\",\"msg\":\"b\"}"));
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "{\"title\":\"t\",\"content\":\"m\"}");
		// The "briredex" extra is JSON encoded with b64, and the "message" extra is plain JSON
		// using content instead of msg. In the background they post notifications 999 and 998,
		// each with a toast.
		receiver.onReceive(ct3, briredex);
		receiver.onReceive(ct3, message);
		assertEquals("b", notice(999));
		assertEquals("m", notice(998));
		assertEquals(2, ShadowToast.shownToastCount());

		setForeground(true);
		// In the foreground the message is only toasted, so notification 998 still holds the
		// earlier "m".
		receiver.onReceive(ct3, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "{\"title\":\"t\",\"content\":\"top\"}"));
		assertEquals("top", toast());
		assertEquals("m", notice(998));
	}
}
