/*
 * Starts CT3, then writes and reads the boolean "sound" through SharedPreferenceJNI, and confirms
 * the value also appears in the activity's default shared preferences.
 */
package kr.co.briredex.ct3.glbal.jni;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import kr.co.briredex.ct3.glbal.CT3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Preferences set and read back after CT3's start. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceJNITest {
	@Test
	public void setAndGetBool() {
		CT3 activity = Robolectric.buildActivity(CT3.class).setup().get();
		// A key that has never been set reads as false.
		assertFalse(SharedPreferenceJNI.getBoolValue("sound"));

		SharedPreferenceJNI.setValue("sound", true);
		assertTrue(SharedPreferenceJNI.getBoolValue("sound"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("sound", false));

		SharedPreferenceJNI.setValue("sound", false);
		assertFalse(SharedPreferenceJNI.getBoolValue("sound"));
	}
}
