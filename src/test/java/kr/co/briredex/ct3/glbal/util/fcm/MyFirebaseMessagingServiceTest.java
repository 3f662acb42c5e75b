/*
 * Feeds MyFirebaseMessagingService hand-built RemoteMessages, first with the app in the background
 * and then on top, and checks the notifications and toasts each leaves; then it checks token
 * handling. Messages go straight into onMessageReceived. The main looper is idled after each batch
 * so that toasts and notifications posted there exist before the asserts. CT3 is built first, and
 * the new token is read back from its "Cocos2dxPrefsFile" preferences.
 */
package kr.co.briredex.ct3.glbal.util.fcm;

import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.b64;
import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.notice;
import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.setForeground;
import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.toast;
import static org.junit.Assert.assertEquals;

import com.google.firebase.messaging.RemoteMessage;

import kr.co.briredex.ct3.glbal.CT3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
	/**
	 * In the background "briredex" is notification 999 and a toast, a plain message 998, a
	 * data-only message nothing; on top it is a toast only, and none without a title; a new token is "pushid".
	 */
	@Test
	public void messagesAndToken() {
		CT3 ct3 = Robolectric.buildActivity(CT3.class).setup().get();
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// Background means CT3 is still the top task but the process is cached; see
		// PushTestHelper.setForeground.
		setForeground(false);

		// A "briredex" value is Base64 JSON with type, title and msg; msg "hi" is expected as
		// notification 999's text.
		service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com")
				.addData("briredex", b64("{\"type\":1,\"title\":\"t\",\"msg\":\"hi\"}")).build());
		// gcm.n.e set to 1 with gcm.n.body marks a notification message, so its body "plain" is
		// expected as notification 998.
		service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com")
				.addData("gcm.n.e", "1").addData("gcm.n.body", "plain").build());
		// Data under any other key should post no notification and show no toast.
		service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com").addData("other", "x").build());
		ShadowLooper.idleMainLooper();
		assertEquals("hi", notice(999));
		assertEquals("plain", notice(998));
		// shownToastCount counts every toast since the test began, so the later count of 3 builds
		// on these 2.
		assertEquals(2, ShadowToast.shownToastCount());

		setForeground(true);
		service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com")
				.addData("briredex", b64("{\"type\":1,\"title\":\"t\",\"msg\":\"top\"}")).build());
		ShadowLooper.idleMainLooper();
		assertEquals("top", toast());
		// On top the message should only toast: notification 999 still holds "hi" from the
		// background message, not "top".
		assertEquals("hi", notice(999));
		service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com")
				.addData("briredex", b64("{\"type\":1,\"msg\":\"untitled\"}")).build());
		ShadowLooper.idleMainLooper();
		// 2 from the background plus 1 for "top" gives 3, so the untitled message must have shown
		// no toast.
		assertEquals(3, ShadowToast.shownToastCount());

		// The looper is not idled here, so the token has to be in the preferences as soon as
		// onNewToken returns.
		service.onNewToken("token1");
		assertEquals("token1", ct3.getSharedPreferences("Cocos2dxPrefsFile", 0).getString("pushid", null));
	}
}
