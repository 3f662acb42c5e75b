/*
 * Tests DeviceInfoJNI's local pushes: setLocalPush arms an RTC_WAKEUP alarm aimed at
 * LocalReceiver, with a Base64 JSON extra, and stores a row in the "pdata" table of the "pdb"
 * database. A worker thread writes that table, so rows() polls it instead of reading once. The
 * second test cancels every alarm to stand in for a reboot, then checks that BOOT_COMPLETED
 * re-arms only the pushes still in the future.
 */
package gamecenter.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import kr.co.briredex.ct3.glbal.CT3;
import kr.co.briredex.ct3.glbal.util.c2dm.LocalReceiver;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
	private CT3 ct3;
	private ShadowAlarmManager alarms;
	/**
	 * Seconds since the epoch, the unit setLocalPush takes. Alarm times are in milliseconds, hence
	 * the "* 1000" in the assertions.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	@Before
	public void start() {
		ct3 = Robolectric.buildActivity(CT3.class).setup().get();
		alarms = shadowOf((AlarmManager) ct3.getSystemService(Context.ALARM_SERVICE));
	}

	/** PushDB's ids, once its worker has written them (or whatever stands after 5 s). */
	private String rows(String expected) throws InterruptedException {
		String ids = "";
		// At most 250 polls, 20 ms apart, which is about 5 s. The loop stops as soon as the ids
		// match; otherwise it returns the last read so the assertion shows the actual ids.
		for (int i = 0; i < 250 && !ids.equals(expected); i++) {
			Thread.sleep(20);
			ids = "";
			// The database is reopened read-only on every poll so each read sees what the worker
			// has committed since.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(ct3.getDatabasePath("pdb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery("SELECT id FROM pdata ORDER BY id", null);
			// Ids are joined in ascending order with commas: rows 1 and 2 give "1,2", and no rows
			// give "".
			while (c.moveToNext())
				ids += (ids.isEmpty() ? "" : ",") + c.getInt(0);
			c.close();
			db.close();
		}
		return ids;
	}

	/** setLocalPush arms the alarm and stores the row; isLocalPush sees it; unsetLocalPush undoes both. */
	@Test
	public void setIsUnset() throws Exception {
		// This stored user shows up as "user":"u1" in the alarm's payload.
		ct3.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("gc_user", "u1").commit();
		DeviceInfoJNI.setLocalPush(5, 2, now + 3600, "hello");

		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The alarm's trigger time is the push time in milliseconds; for example, now = 1000 gives
		// (1000 + 3600) * 1000 = 4600000.
		assertEquals((now + 3600) * 1000, alarm.triggerAtTime);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(LocalReceiver.class.getName(), intent.getComponent().getClassName());
		// The payload sits in the "briredex" extra as Base64 (flags 0) of a JSON text.
		JSONObject json = new JSONObject(new String(Base64.decode(intent.getStringExtra("briredex"), 0)));
		// This compares the whole JSON text, so it also fixes the key order that
		// JSONObject.toString produces. The title is the app_name string.
		assertEquals("{\"msg\":\"hello\",\"pushtype\":2,\"title\":\"" + ct3.getString(kr.co.briredex.ct3.glbal.R.string.app_name)
				+ "\",\"notify_id\":999,\"type\":1,\"receive_id\":\"\",\"user\":\"u1\"}", json.toString());
		assertEquals("5", rows("5"));

		assertTrue(DeviceInfoJNI.isLocalPush(5));
		assertFalse(DeviceInfoJNI.isLocalPush(6));

		// Unsetting must both cancel the alarm and delete the row; the next three lines check each
		// of these.
		DeviceInfoJNI.unsetLocalPush(5);
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertFalse(DeviceInfoJNI.isLocalPush(5));
		assertEquals("", rows(""));
	}

	/** After a reboot (alarms gone) BOOT_COMPLETED drops past pushes and re-arms the rest. */
	@Test
	public void bootRestoresPushes() throws Exception {
		// The first push is already due, 60 s in the past.
		DeviceInfoJNI.setLocalPush(1, 0, now - 60, "past");
		DeviceInfoJNI.setLocalPush(2, 0, now + 60, "future");
		assertEquals("1,2", rows("1,2"));
		AlarmManager am = (AlarmManager) ct3.getSystemService(Context.ALARM_SERVICE);
		// Cancels every alarm, leaving the database rows in place, as after a reboot.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			am.cancel(alarm.operation);

		ct3.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();

		// The past push's row is deleted, and only the future push gets an alarm, at (now + 60) *
		// 1000.
		assertEquals("2", rows("2"));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals((now + 60) * 1000, alarms.peekNextScheduledAlarm().triggerAtTime);
	}
}
