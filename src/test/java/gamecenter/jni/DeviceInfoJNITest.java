/*
 * Tests DeviceInfoJNI's static calls against a started CT3: free storage read from StatFs, the
 * keyboard height its layout listener records, and openUrl and call, which post their activity
 * starts rather than making them at once.
 */
package gamecenter.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import kr.co.briredex.ct3.glbal.CT3;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** DeviceInfoJNI after CT3's start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoJNITest {
	private CT3 activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(CT3.class).setup().get();
		// Idling runs what CT3's start posted to the main looper, so DeviceInfoJNI is set up
		// before each test.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void reset() {
		// keyboardH is static and would carry over between tests, so it is put back to 0.
		ReflectionHelpers.setStaticField(DeviceInfoJNI.class, "keyboardH", 0);
	}

	@Test
	public void freeInternalStorageInMiB() {
		// 768 free blocks of 4096 bytes = 3 MiB
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2048, 1024, 768);
		assertEquals(3, DeviceInfoJNI.getAvailableInternalMemorySize());
	}

	/** The layout listener Init adds reports root height less the visible frame; a zero is ignored. */
	@Test
	public void keyboardHeightFollowsLayout() {
		View root = Cocos2dxGLSurfaceView.getInstance().getRootView();
		android.graphics.Rect frame = new android.graphics.Rect();
		root.getWindowVisibleDisplayFrame(frame);

		// Making the root 300 px taller than the visible frame gives a difference of 300, which
		// the listener stores.
		root.layout(0, 0, root.getWidth(), frame.height() + 300);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(300, DeviceInfoJNI.keyboardHeight());

		// Equal heights give 0, and the height still reads as the earlier 300.
		root.layout(0, 0, root.getWidth(), frame.height());
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(300, DeviceInfoJNI.keyboardHeight());
	}

	@Test
	public void openUrlAndCallStartTheirIntentsOnHandler() {
		shadowOf(activity).clearNextStartedActivities();
		DeviceInfoJNI.openUrl("https://example.invalid/a");
		// Nothing has started before the looper runs, which shows openUrl only posts the start.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		ShadowLooper.idleMainLooper();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.invalid/a", view.getDataString());

		DeviceInfoJNI.call("0101234");
		assertNull(shadowOf(activity).peekNextStartedActivity());
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number becomes a tel: URI for ACTION_CALL, started the same posted way.
		assertEquals("tel:0101234", call.getDataString());
	}
}
