/*
 * Checks that the picacoin MainActivity goes through create, start and resume without finishing.
 */
package kr.co.bridelio.picacoin.sdk;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The picacoin screen opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void opens() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(activity.isFinishing());
	}
}
