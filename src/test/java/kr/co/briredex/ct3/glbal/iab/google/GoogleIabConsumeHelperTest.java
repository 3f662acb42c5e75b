/*
 * Checks GoogleIabConsumeHelper against two purchases owned in IabHelper's static store. After
 * consume, the helper's work runs on the main looper: one task leaves it unfinished, and a full
 * idle completes it. It then lists both purchases as JSON, and a fresh helper finds nothing left
 * to consume.
 */
package kr.co.briredex.ct3.glbal.iab.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import kr.co.briredex.ct3.glbal.iab.google.util.IabHelper;
import kr.co.briredex.ct3.glbal.iab.google.util.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GoogleIabConsumeHelperTest {
	@After
	public void resetStore() {
		IabHelper.reset();
	}

	/** consume consumes and lists every owned purchase; isConsumeAsyncEnd follows the helper. */
	@Test
	public void consumeListsOwnedPurchases() throws Exception {
		IabHelper.setStore(true);
		Purchase egg = IabHelper.addOwnedPurchase("chicken_40_egg", "order-1");
		IabHelper.addOwnedPurchase("chicken_special_1000_egg", "order-2");
		GoogleIabConsumeHelper helper = new GoogleIabConsumeHelper(RuntimeEnvironment.getApplication(), false);
		// Runs whatever the constructor queued on the main looper before consume is called.
		ShadowLooper.idleMainLooper();

		helper.consume("order-1");
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertFalse(helper.isConsumeAsyncEnd());
		ShadowLooper.idleMainLooper();
		assertTrue(helper.isConsumeAsyncEnd());

		// Each entry holds item_no, phone, order_id, pid, the signature under the key spelled
		// "sigature", and the raw purchase JSON in data. chicken_40_egg maps to item_no 200 and
		// chicken_special_1000_egg to 438.
		JSONArray list = new JSONObject(helper.getConsumableJsonList()).getJSONArray("list");
		assertEquals(2, list.length());
		JSONObject first = list.getJSONObject(0);
		assertEquals("200 00011112222 order-1 chicken_40_egg unsigned", first.getString("item_no") + " " + first.getString("phone") + " "
				+ first.getString("order_id") + " " + first.getString("pid") + " " + first.getString("sigature"));
		assertEquals(egg.getOriginalJson(), first.getString("data"));
		assertEquals("438", list.getJSONObject(1).getString("item_no"));

		// Both were consumed: a second helper finds nothing owned.
		GoogleIabConsumeHelper again = new GoogleIabConsumeHelper(RuntimeEnvironment.getApplication(), false);
		again.consume("order-1");
		ShadowLooper.idleMainLooper();
		assertEquals("{\"list\":[]}", again.getConsumableJsonList());
	}
}
