/*
 * Reaches LocalReceiver in two ways: a local push set with DeviceInfoJNI.setLocalPush whose alarm
 * is fired through the alarm manager shadow, and a direct broadcast of a b64-encoded JSON payload.
 * Setup stores user "u1" and turns night mode off in Cocos2dxPrefsFile. Each filter check changes
 * one thing away from that baseline. The process importance the ActivityManager reports decides
 * between a toast alone and notification 999 plus a toast.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.b64;
import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.notice;
import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;

import gamecenter.jni.DeviceInfoJNI;
import kr.co.briredex.ct3.glbal.CT3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalReceiverTest {
	private CT3 ct3;
	private SharedPreferences prefs;

	@Before
	public void start() {
		ct3 = Robolectric.buildActivity(CT3.class).setup().get();
		prefs = ct3.getSharedPreferences("Cocos2dxPrefsFile", 0);
		// commit writes synchronously, so the receiver sees these values when it reads them.
		prefs.edit().putString("gc_user", "u1").putBoolean("lp_is_nightmode", false).commit();
	}

	/** Sets local push 7 and fires its alarm. */
	private void fire(String msg) {
		// The push is scheduled 60 s ahead in epoch seconds, and the next scheduled alarm is fired
		// at once instead of waiting for it.
		DeviceInfoJNI.setLocalPush(7, 1, System.currentTimeMillis() / 1000 + 60, msg);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ct3.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
	}

	private void send(int pushType, int notifyId, String user) {
		String json = "{\"msg\":\"m\",\"pushtype\":" + pushType + ",\"title\":\"t\",\"notify_id\":" + notifyId + ",\"type\":1,\"user\":\"" + user + "\"}";
		// setClass makes the broadcast explicit, so only LocalReceiver receives it.
		ct3.sendBroadcast(new Intent("gamecenter.jni.localpush.RECEIVE").setClass(ct3, LocalReceiver.class).putExtra("briredex", b64(json)));
		ShadowLooper.idleMainLooper();
	}

	/** A fired local push is a toast while the app is on top, else notification 999 and a toast. */
	@Test
	public void showsFiredPush() {
		fire("on top");
		assertEquals("on top", toast());
		// While the app is on top the push is only toasted, and notification 999 does not exist.
		assertNull(notice(999));

		ActivityManager am = (ActivityManager) ct3.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(ct3.getPackageName(), 1, null);
		// Reporting this package's process as IMPORTANCE_CACHED makes the app count as behind, so
		// the next push also posts notification 999.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
		fire("behind");
		assertEquals("behind", notice(999));
		assertEquals("behind", toast());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** Each filter alone stops a push: login, user, night hours, type switch, notify_id, type 0 throttle. */
	@Test
	public void filtersPushes() {
		// gc_login false stops the push; removing the key again lets later pushes pass this check.
		prefs.edit().putBoolean("gc_login", false).commit();
		send(1, 999, "u1");
		prefs.edit().remove("gc_login").commit();
		// User "u2" does not match the stored gc_user "u1".
		send(1, 999, "u2");
		// Night mode on with lp_nightmode_ehour 24 stops the push.
		prefs.edit().putBoolean("lp_is_nightmode", true).putInt("lp_nightmode_ehour", 24).commit();
		send(1, 999, "u1");
		// lp_is_push3 false turns off pushtype 3.
		prefs.edit().putBoolean("lp_is_nightmode", false).putBoolean("lp_is_push3", false).commit();
		send(3, 999, "u1");
		// A notify_id of 5 instead of 999 is filtered out.
		send(1, 5, "u1");
		assertEquals(0, ShadowToast.shownToastCount());

		// Pushtype 0 is throttled: of two sent back to back, only the first is shown.
		send(0, 999, "u1");
		send(0, 999, "u1");
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
