/*
 * Drives NotifyPopup as a Robolectric activity started with a fixed push payload, and checks the
 * text it shows and what its two buttons do. open builds a fresh activity each time, because each
 * click finishes the popup it is given. The screen-off state is set once, before the first open,
 * and holds for both popups.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import kr.co.briredex.ct3.glbal.CT3;
import kr.co.briredex.ct3.glbal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyPopupTest {
	private NotifyPopup open() {
		Context app = RuntimeEnvironment.getApplication();
		// answerer should become the title and contents the body. pkg is this app's own package,
		// and the View click is expected to start CT3.
		Intent intent = new Intent(app, NotifyPopup.class).putExtra("no", 1).putExtra("answerer", "Kim")
				.putExtra("contents", "Hello").putExtra("pkg", app.getPackageName());
		// setup() runs create, start, resume and visible, so the views are inflated and filled
		// before the test reads them.
		return Robolectric.buildActivity(NotifyPopup.class, intent).setup().get();
	}

	/** Over the lock screen it shows answerer and contents; View opens "pkg" and finishes; Close finishes. */
	@Test
	public void viewAndClose() {
		// Set on the shadow PowerManager before open, so NotifyPopup already sees the screen off
		// while it is created.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsScreenOn(false);
		NotifyPopup popup = open();
		assertEquals("Kim", ((TextView) popup.findViewById(R.id.textview_popuptitle)).getText().toString());
		assertEquals("Hello", ((TextView) popup.findViewById(R.id.textview_popupcontents)).getText().toString());
		popup.findViewById(R.id.button_popupview).performClick();
		assertEquals(CT3.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());

		popup = open();
		popup.findViewById(R.id.button_popupclose).performClick();
		// The View intent was already taken off by the earlier getNextStartedActivity, so null
		// here means Close started no activity at all.
		assertNull(shadowOf(popup).getNextStartedActivity());
		assertTrue(popup.isFinishing());
	}
}
