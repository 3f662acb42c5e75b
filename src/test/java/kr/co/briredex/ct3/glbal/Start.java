/*
 * Creates CT3 under Robolectric with setup, which runs create, start and resume, then drains the
 * main looper so queued start-up work runs. It then pauses the activity and prints each stage to
 * standard output.
 */
package kr.co.briredex.ct3.glbal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program: CT3 created, started, resumed and paused under Robolectric, its log printed
 * to the console. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		// The log is sent to standard output before setup, so messages logged during start-up are
		// printed too.
		ShadowLog.stream = System.out;
		ActivityController<CT3> controller = Robolectric.buildActivity(CT3.class).setup();
		ShadowLooper.idleMainLooper();
		System.out.println("CT3 started: " + controller.get().getLocalClassName());
		controller.pause();
		System.out.println("CT3 paused");
	}
}
