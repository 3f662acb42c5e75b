/*
 * Checks what starting CT3 sets up: its handler, the CT3Helper context, the static FLAG, the
 * "channel_notice" channel and a POST_NOTIFICATIONS request. It also checks that
 * SharedPreferenceJNI and KakaoJNI work without further setup, and that tearing the activity down
 * leaves no notifications.
 */
package kr.co.briredex.ct3.glbal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import kr.co.briredex.ct3.glbal.jni.SharedPreferenceJNI;

@RunWith(RobolectricTestRunner.class)
public class CT3Test {
	/** The start initialises every bridge, makes the channel and asks for notifications. */
	@Test
	public void startInitialisesBridges() {
		ActivityController<CT3> controller = Robolectric.buildActivity(CT3.class).setup();
		CT3 activity = controller.get();
		// Runs the work the start posted, so bridge setup done that way has finished before the
		// checks.
		ShadowLooper.idleMainLooper();

		assertNotNull(activity.mHandler);
		assertSame(activity, CT3Helper.getContext());
		assertTrue(CT3.FLAG);

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel("channel_notice"));

		ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] {"android.permission.POST_NOTIFICATIONS"}, request.requestedPermissions);

		// SharedPreferenceJNI is ready: it reads and writes without a further setActivity.
		assertFalse(SharedPreferenceJNI.getBoolValue("j1"));
		// A value written through the bridge reads back at once; "j1" starts out false.
		SharedPreferenceJNI.setValue("j1", true);
		assertTrue(SharedPreferenceJNI.getBoolValue("j1"));

		// KakaoJNI is ready: a call that needs its Kakao client runs.
		gamecenter.jni.KakaoJNI.setTokens("access", "refresh");

		controller.pause().stop().destroy();
		// After pause, stop and destroy, no notification remains posted.
		assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());
	}
}
