/*
 * Tests CT3Helper's static entry points against a started CT3. Most calls post their work to the
 * main looper, so each test idles before asserting. A shadow replaces nativeEndDialog with a
 * counter. The end-dialog tests read that counter, and the other tests check dialogs, toasts,
 * intents, window flags, device queries and Firebase events.
 */
package kr.co.briredex.ct3.glbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import gamecenter.jni.DeviceInfoJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** CT3Helper's static calls on a started CT3. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CT3HelperTest.NativeCT3Helper.class)
public class CT3HelperTest {
	/** Records what CT3Helper hands to native code. */
	@Implements(CT3Helper.class)
	public static class NativeCT3Helper {
		/**
		 * Static, so start() resets it before each test.
		 */
		static int endDialogCalls;

		@Implementation
		protected static void nativeEndDialog() {
			endDialogCalls++;
		}
	}

	private CT3 activity;

	@Before
	public void start() {
		NativeCT3Helper.endDialogCalls = 0;
		activity = Robolectric.buildActivity(CT3.class).setup().get();
		// Runs whatever the activity's start posted before a test calls CT3Helper.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void reset() {
		// FirebaseAnalytics.getInstance hands out a shared instance, so the user id set in
		// traceCallsReachFirebaseAnalytics would otherwise carry into later tests.
		FirebaseAnalytics.getInstance(activity).setUserId(null);
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idles after the click so work posted by the button's listener has run before the caller
		// asserts.
		idle();
	}

	private static List<Dialog> shown(Class<?> type) {
		List<Dialog> list = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ShadowDialog keeps dismissed dialogs too, so only those of the type that are still
			// showing count.
			if (type.isInstance(d) && d.isShowing()) list.add(d);
		}
		return list;
	}

	@Test
	public void toastIsShownTopCentredAndReused() {
		CT3Helper.showToast("one");
		idle();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("one", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, toast.getGravity());

		CT3Helper.showToast("two");
		idle();
		// The second toast reuses the same Toast object and only replaces its text.
		assertSame(toast, ShadowToast.getLatestToast());
		assertEquals("two", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void progressWheelShowsOneSpinner() {
		CT3Helper.startProgressWheel();
		CT3Helper.startProgressWheel();
		idle();
		// Two starts still leave exactly one wheel showing.
		assertEquals(1, shown(MyProgressDialogWheel.class).size());

		CT3Helper.endProgressWheel();
		idle();
		assertEquals(0, shown(MyProgressDialogWheel.class).size());
	}

	/** A second start replaces the bar, so one end closes every bar. */
	@Test
	public void progressBarMovesAndEnds() {
		CT3Helper.startProgressBar();
		CT3Helper.startProgressBar();
		CT3Helper.setProgressBarValue(40);
		idle();
		// The bar still showing is the second one, and it carries the value 40 set after it
		// started.
		MyProgressDialogBar bar = (MyProgressDialogBar) shown(MyProgressDialogBar.class).get(0);
		assertEquals(40, bar.getProgress());

		CT3Helper.endProgressBar();
		idle();
		assertFalse(bar.isShowing());
		assertTrue(shown(MyProgressDialogBar.class).isEmpty());
	}

	/** A value with no bar is dropped: no bar appears and the next bar starts from 0. */
	@Test
	public void progressValueWithNoBarIsDropped() {
		CT3Helper.setProgressBarValue(70);
		idle();
		// The value set before any bar existed left no bar behind, and the next bar starts at 0.
		assertTrue(shown(MyProgressDialogBar.class).isEmpty());

		CT3Helper.startProgressBar();
		idle();
		assertEquals(0, ((MyProgressDialogBar) shown(MyProgressDialogBar.class).get(0)).getProgress());
	}

	@Test
	public void openUrlStartsView() {
		// Empties the queue of started intents so the next read is the one openURL started.
		shadowOf(activity).clearNextStartedActivities();
		CT3Helper.openURL("https://example.invalid/page");
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.invalid/page", intent.getDataString());
	}

	@Test
	public void sleepModeClearsAndSetsKeepScreenOn() {
		CT3Helper.setSleepMode(0);
		idle();
		// Mode 0 sets FLAG_KEEP_SCREEN_ON and mode 1 clears it.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		CT3Helper.setSleepMode(1);
		idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void cheatAppFoundShowsDialogThatEndsProcess() {
		CT3Helper.noCheatApp();
		idle();
		// Without the listed package installed, the check shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		PackageInfo info = new PackageInfo();
		info.packageName = "com.cih.gamecih2";
		shadowOf(activity.getPackageManager()).installPackage(info);
		CT3Helper.noCheatApp();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_cheatappfinddialog_message), shadowOf(dialog).getMessage());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// The positive button kills the process; ShadowProcess records the kill instead of ending
		// the test.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void cheatMemShowsDialogThatEndsProcess() {
		CT3Helper.noCheatMem();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_cheatappfinddialog_message), shadowOf(dialog).getMessage());
		// The memory check always shows the dialog, and it cannot be cancelled.
		assertFalse(shadowOf(dialog).isCancelable());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void endDialogConfirmTellsNativeOnGLThread() {
		CT3Helper.showEndDialog();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_enddialog_message), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After one task the native call has not happened yet. It arrives only once the looper is
		// fully idled, so the click hands it on to later queued work instead of calling native
		// code directly.
		ShadowLooper.runMainLooperOneTask();
		assertEquals(0, NativeCT3Helper.endDialogCalls);
		idle();
		assertEquals(1, NativeCT3Helper.endDialogCalls);
	}

	@Test
	public void endDialogCancelClosesIt() {
		CT3Helper.showEndDialog();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(0, NativeCT3Helper.endDialogCalls);
		// Cancel only closes the dialog: no native call and no kill.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void queriesAnswerFromDeviceState() {
		assertEquals(36, CT3Helper.getUUID().length);
		// UUID.fromString throws on a malformed id, so this line checks the 36 chars are in
		// standard UUID form.
		UUID.fromString(new String(CT3Helper.getUUID()));
		// Changes the version name Robolectric reports for this package, which getAppVersionName
		// then returns.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.5.1";
		assertEquals("2.5.1", new String(CT3Helper.getAppVersionName()));
		assertTrue(CT3Helper.getFreeMemory() > 0 && CT3Helper.getFreeMemory() <= CT3Helper.getTotalMemory());
		assertEquals(4, CT3Helper.getMarketId());
		assertEquals(4, CT3Helper.getPushType());
		assertEquals(1, CT3Helper.getSocialType());
		assertEquals(0, CT3Helper.getDataVersion());
	}

	/** Mobile wins over wifi; CT3Helper needs a connection, DeviceInfoJNI takes one connecting. */
	@Test
	public void networkStatePrecedence() {
		// Both connected gives 0 from CT3Helper and 2 from DeviceInfoJNI. Wifi alone gives 1 from
		// both, neither connected gives -1 and 0, and mobile only connecting gives -1 and 2.
		network(NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTED);
		assertEquals(0, CT3Helper.getNetworkState());
		assertEquals(2, DeviceInfoJNI.networkState());

		network(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
		assertEquals(1, CT3Helper.getNetworkState());
		assertEquals(1, DeviceInfoJNI.networkState());

		network(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		assertEquals(-1, CT3Helper.getNetworkState());
		assertEquals(0, DeviceInfoJNI.networkState());

		network(NetworkInfo.State.CONNECTING, NetworkInfo.State.DISCONNECTED);
		assertEquals(-1, CT3Helper.getNetworkState());
		assertEquals(2, DeviceInfoJNI.networkState());
	}

	private void network(NetworkInfo.State mobile, NetworkInfo.State wifi) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both networks are reported as available, with subtype 0, so only the state argument
		// varies between cases.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
	}

	@Test
	public void traceCallsReachFirebaseAnalytics() {
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
		// The analytics instance is shared, so only events logged after this count are checked.
		int before = analytics.getEventNames().size();
		CT3Helper.traceUserSetId("u1");
		CT3Helper.traceUserFirstTime("u1");
		CT3Helper.traceUserRetention("u1");
		CT3Helper.traceUserBuy("u1");

		assertEquals("u1", analytics.getUserId());
		List<String> names = analytics.getEventNames();
		assertEquals(before + 4, names.size());
		// The four trace calls log four distinct event names, and each event's params carry the
		// user id.
		assertEquals(4, new java.util.HashSet<String>(names.subList(before, before + 4)).size());
		for (Bundle params : analytics.getEventParams().subList(before, before + 4)) {
			assertEquals("u1", params.getString("user_id"));
		}
	}
}
