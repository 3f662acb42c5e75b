/*
 * Calls SktIapConsumeHelper.consume with order id "s-1" and idles the main looper. It then checks
 * three things: the last IabConsumeHelper log line names that order id, the consumable list is the
 * empty object "{}", and consume reports as ended.
 */
package kr.co.briredex.ct3.glbal.iab.skt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SktIapConsumeHelperTest {
	/** consume hands the order id to the helper's Looper; the list is "{}" and it is always ended. */
	@Test
	public void consumeHelperAsWritten() {
		SktIapConsumeHelper helper = new SktIapConsumeHelper(RuntimeEnvironment.getApplication(), true);
		helper.consume("s-1");
		ShadowLooper.idleMainLooper();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IabConsumeHelper");
		assertEquals("Querying inventory for consume: s-1", logs.get(logs.size() - 1).msg);
		assertEquals("{}", helper.getConsumableJsonList());
		assertTrue(helper.isConsumeAsyncEnd());
	}
}
