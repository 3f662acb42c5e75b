/*
 * Drives the push SDK through CT3 with a local TokenServer whose address is put in the
 * afpush.token_url system property. Each SDK call answers by broadcast, so result registers a
 * receiver, makes the call and pumps the main looper and queued AFGCMIntentService starts until an
 * answer arrives. message feeds a GCM payload to the receiver and polls for the notification it
 * posts.
 */
package com.pelvanex.afpushtoolsdk.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Settings;

import com.pelvanex.afpushtoolsdk.utils.PreferencesData;
import com.pelvanex.afpushtoolsdk.utils.PushUtils;
import com.pelvanex.tokenserver.TokenServer;

import kr.co.briredex.ct3.glbal.CT3;
import kr.co.briredex.ct3.glbal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AFPushToolAndroidTest {
	private CT3 ct3;
	private TokenServer server;

	@Before
	public void start() throws Exception {
		// setup takes the activity through create, start and resume, so its start code has run
		// before any SDK call.
		ct3 = Robolectric.buildActivity(CT3.class).setup().get();
		server = new TokenServer();
		// Set after the server starts so its url is known; stop clears it so a later test never
		// reads a stopped server's address.
		System.setProperty("afpush.token_url", server.url());
	}

	@After
	public void stop() {
		System.clearProperty("afpush.token_url");
		server.stop();
	}

	/** Delivers broadcasts and runs the AFGCMIntentService starts they made. */
	private void runServices() {
		ShadowLooper.idleMainLooper();
		Intent started;
		// Services are not run by themselves here, so each queued start is built and given one
		// startCommand, and the loop goes on until the queue is empty.
		while ((started = shadowOf(ct3.getApplication()).getNextStartedService()) != null)
			Robolectric.buildService(AFGCMIntentService.class, started).create().startCommand(0, 1);
	}

	/** The ACTION_RESULT_KEY of the "<package>.ACTION_AF_<action>" broadcast that call leads to (null after 5 s). */
	private String result(String action, Runnable call) throws InterruptedException {
		// A one-element array lets the anonymous receiver write the answer this method returns.
		String[] result = new String[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = intent.getStringExtra("ACTION_RESULT_KEY");
			}
		};
		// The receiver is registered before call runs, so an answer sent at once is not missed.
		ct3.registerReceiver(receiver, new IntentFilter(ct3.getPackageName() + ".ACTION_AF_" + action), Context.RECEIVER_NOT_EXPORTED);
		call.run();
		// 250 rounds of 20 ms bound the wait at about 5 seconds; each round also delivers
		// broadcasts and runs services, which is what produces the answer.
		for (int i = 0; i < 250 && result[0] == null; i++) {
			Thread.sleep(20);
			runServices();
		}
		ct3.unregisterReceiver(receiver);
		return result[0];
	}

	/** Hands a GCM "message" (no "value" when value is null) to AFGCMBroadcastReceiver and returns notification 0 once posted. */
	private Notification message(String action, String value) throws InterruptedException {
		NotificationManager nm = ct3.getSystemService(NotificationManager.class);
		// Clearing first means notification 0 found below can only come from this message.
		nm.cancelAll();
		// The payload is JSON in the "message" extra; with value null the "value" key is left out
		// entirely.
		new AFGCMBroadcastReceiver().onReceive(ct3, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message",
				"{\"content\":\"c\",\"title\":\"t\"," + (value == null ? "" : "\"value\":\"" + value + "\",") + "\"action\":\"" + action + "\"}"));
		Notification n = null;
		for (int i = 0; i < 250 && n == null; i++) {
			Thread.sleep(20);
			runServices();
			n = shadowOf(nm).getNotification(0);
		}
		return n;
	}

	/** GCM register and unregister, token server register and unregister; Fail with no token or a refusing server. */
	@Test
	public void registerAndUnregister() throws Exception {
		// A fixed ANDROID_ID gives getDeviceUUId a known input for the device id checked below.
		Settings.Secure.putString(ct3.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2c3b4a596");
		AFPushToolAndroid.afGCMRegister(ct3);
		runServices();
		// Registering before afPushToolDataSetting stores no token, so the stored token stays
		// empty.
		assertEquals("", PreferencesData.getPushToken(ct3));
		AFPushToolAndroid.afPushToolDataSetting(ct3, "sender1", "user1", "15", R.drawable.icon);
		// With no token yet, registering with the token server fails.
		assertEquals("Fail", result("SERVER_REGIST_RESULT", () -> AFPushToolAndroid.afRegisterToProviderServer(ct3)));

		assertEquals("Success", result("GCM_REGIST_RESULT", () -> AFPushToolAndroid.afGCMRegister(ct3)));
		String token = PreferencesData.getPushToken(ct3);
		assertEquals(token, result("GET_PUSH_TOKEN", () -> AFPushToolAndroid.afGetPushToken(ct3)));
		// Now that a token exists, registration succeeds.
		assertEquals("Success", result("SERVER_REGIST_RESULT", () -> AFPushToolAndroid.afRegisterToProviderServer(ct3)));
		String device = PushUtils.getDeviceUUId(ct3);
		assertTrue(device.matches("[0-9a-f]{64}"));
		// The server keeps the token under "<id>/<device>", where 15 is the fourth argument given
		// to afPushToolDataSetting.
		assertEquals(token, server.tokens.get("15/" + device));
		assertEquals("Success", result("SERVER_UNREGIST_RESULT", () -> AFPushToolAndroid.afUnregisterFromProviderServer(ct3)));
		// A second unregister fails because the server no longer holds the device's entry.
		assertEquals("Fail", result("SERVER_UNREGIST_RESULT", () -> AFPushToolAndroid.afUnregisterFromProviderServer(ct3)));

		assertEquals("Success", result("GCM_UNREGIST_RESULT", () -> AFPushToolAndroid.afGCMUnregister(ct3)));
		// GCM unregister puts the stored token back to "".
		assertEquals("", PreferencesData.getPushToken(ct3));
	}

	/** Sound and vibrate ("true" until set, and as the ringer allows); a message opens the app or the URL, or the app when it has no URL. */
	@Test
	public void settingsAndMessages() throws Exception {
		AFPushToolAndroid.afPushToolDataSetting(ct3, "sender1", "user1", "15", R.drawable.icon);
		// Both settings read "true" before anything has been set.
		assertEquals("true", result("GET_SOUND_ALARM", () -> AFPushToolAndroid.afGetSoundAlarm(ct3)));
		assertEquals("true", result("GET_VIBRATE_ALARM", () -> AFPushToolAndroid.afGetVibrateAlarm(ct3)));
		Notification n = message("app", "");
		assertEquals("c", n.tickerText.toString());
		assertEquals("af_push", n.getChannelId());
		assertEquals(CT3.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(n.contentIntent).isImmutable());
		assertNotNull(n.sound);
		assertNotNull(n.vibrate);

		AudioManager audio = ct3.getSystemService(AudioManager.class);
		// In vibrate mode the notification loses its sound but keeps vibration, though both stored
		// settings are still true.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		n = message("web", "http://example.com/");
		assertEquals("http://example.com/", shadowOf(n.contentIntent).getSavedIntent().getDataString());
		assertNull(n.sound);
		assertNotNull(n.vibrate);
		// Without a value, "web" falls back to opening CT3.
		n = message("web", null);
		assertEquals(CT3.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		AFPushToolAndroid.afSetSoundAlarm(ct3, "false");
		AFPushToolAndroid.afSetVibrateAlarm(ct3, "false");
		assertEquals("false", result("GET_SOUND_ALARM", () -> AFPushToolAndroid.afGetSoundAlarm(ct3)));
		assertEquals("false", result("GET_VIBRATE_ALARM", () -> AFPushToolAndroid.afGetVibrateAlarm(ct3)));
		// With the ringer back to normal, the stored "false" settings alone now remove both sound
		// and vibration.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		n = message("app", "");
		assertNull(n.sound);
		assertNull(n.vibrate);
	}
}
