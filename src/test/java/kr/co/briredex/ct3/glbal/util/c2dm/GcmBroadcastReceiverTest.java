/*
 * Sends "briredex" pushes as broadcasts to the registered GcmBroadcastReceiver and checks what
 * each type does in the background and in the foreground. send puts the type and message "m<type>"
 * in JSON, encodes it with b64, and idles the looper so the receiver runs. The wake lock taken and
 * the service started are followed through GcmIntentService. Type 9's delayed process kill is
 * waited for in real time.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.b64;
import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.notice;
import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.setForeground;
import static kr.co.briredex.ct3.glbal.util.c2dm.PushTestHelper.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.Process;

import kr.co.briredex.ct3.glbal.CT3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private CT3 ct3;

	@Before
	public void start() {
		ct3 = Robolectric.buildActivity(CT3.class).setup().get();
		// Robolectric hands one Intent object to every receiver of RECEIVE: keep this one alone.
		for (BroadcastReceiver receiver : shadowOf(ct3.getApplication()).getReceiversForIntent(new Intent(RECEIVE)))
			if (!(receiver instanceof GcmBroadcastReceiver))
				ct3.getApplication().unregisterReceiver(receiver);
	}

	private void send(int type) {
		// Every push carries account_id, user_id and server_num; only the type 9 test checks that
		// they are stored.
		String json = "{\"type\":" + type + ",\"title\":\"t\",\"msg\":\"m" + type + "\",\"account_id\":\"a\",\"user_id\":\"u\",\"server_num\":\"3\"}";
		ct3.sendBroadcast(new Intent(RECEIVE).putExtra("briredex", b64(json)));
		ShadowLooper.idleMainLooper();
	}

	/** In the background a push is notification type+1 and a toast; GcmIntentService then releases the wake lock. */
	@Test
	public void notifiesAndHandsOn() throws Exception {
		setForeground(false);
		send(1);
		// Type 1 is posted as notification id 2, the type plus one.
		assertEquals("m1", notice(2));
		assertEquals("m1", toast());

		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		Intent handed = shadowOf(ct3.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
		// The recorded service intent is run by hand on a built service with start id 1.
		Robolectric.buildService(GcmIntentService.class, handed).create().startCommand(0, 1);
		// No looper is idled here, so the lock is released on another thread; this polls up to 250
		// × 20 ms, about 5 s.
		for (int i = 0; i < 250 && lock.isHeld(); i++)
			Thread.sleep(20);
		assertFalse(lock.isHeld());
	}

	/** In the background types 5 and 6 are dropped; type 9 stores the ids and ends the process 4 s later. */
	@Test
	public void typeRules() throws Exception {
		setForeground(false);
		send(5);
		send(6);
		// Types 5 and 6 produce neither a toast nor a notification in the background.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, shadowOf(ct3.getSystemService(android.app.NotificationManager.class)).size());

		setForeground(true);
		long sent = System.currentTimeMillis();
		send(9);
		assertEquals("m9", toast());
		SharedPreferences prefs = ct3.getSharedPreferences("Cocos2dxPrefsFile", 0);
		assertEquals("a u 3", prefs.getString("client_account_id", "") + " " + prefs.getString("client_user_id", "") + " " + prefs.getString("play_server", ""));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// The kill happens on another thread; this polls up to 300 × 20 ms, about 6 s, and then
		// requires that at least 4000 ms have passed since the push.
		for (int i = 0; i < 300 && !ShadowProcess.wasKilled(Process.myPid()); i++)
			Thread.sleep(20);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(System.currentTimeMillis() - sent >= 4000);
	}
}
