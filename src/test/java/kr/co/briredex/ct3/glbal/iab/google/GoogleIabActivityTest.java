/*
 * Drives GoogleIabActivity against the store that IabHelper's static calls configure (setStore,
 * setSellable, addOwnedPurchase). Each test launches the screen with PARAM_NO and PARAM_COST
 * extras and steps the main looper one task at a time until the screen finishes. It then reads the
 * result code and the RESULT_CODE and a..f extras before destroying the screen. The store settings
 * are static, so resetStore runs after every test to keep one test's purchases from reaching the
 * next.
 */
package kr.co.briredex.ct3.glbal.iab.google;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.os.Looper;

import kr.co.briredex.ct3.glbal.iab.google.util.IabHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleIabActivityTest {
	@After
	public void resetStore() {
		// IabHelper is configured through static calls that outlive a test, so it is reset after
		// each one.
		IabHelper.reset();
	}

	/** A bought item comes back as RESULT_OK, "100" and the receipt in a..f. */
	@Test
	public void boughtReturnsReceipt() throws Exception {
		IabHelper.setStore(true);
		IabHelper.setSellable("chicken_200000_gold");
		// Item number 100 comes back both as RESULT_CODE "100" and in extra a, followed by the
		// product id, the phone value and the signature in b, c and f.
		ActivityResult screen = run(Robolectric.buildActivity(GoogleIabActivity.class, launch("100", "1100")));

		assertEquals(RESULT_OK, screen.getResultCode());
		Intent data = screen.getResultData();
		assertEquals("100 100 chicken_200000_gold 00011112222 unsigned", data.getStringExtra("RESULT_CODE") + " " + data.getStringExtra("a")
				+ " " + data.getStringExtra("b") + " " + data.getStringExtra("c") + " " + data.getStringExtra("f"));
		// Extra e carries the purchase JSON: its orderId must equal extra d, and its productId
		// must be the sold item.
		JSONObject json = new JSONObject(data.getStringExtra("e"));
		assertEquals(json.getString("orderId"), data.getStringExtra("d"));
		assertEquals("chicken_200000_gold", json.getString("productId"));
	}

	/** No store or no sale cancels; revoke consumes what is owned (101) or finds nothing (102); a bad cost throws. */
	@Test
	public void failuresAndRevoke() {
		// Without setStore the store is unavailable and the screen cancels; in the next check the
		// store exists but nothing is sellable, so it cancels again.
		assertEquals(RESULT_CANCELED, run(Robolectric.buildActivity(GoogleIabActivity.class, launch("100", "1100"))).getResultCode());
		IabHelper.setStore(true);
		assertEquals(RESULT_CANCELED, run(Robolectric.buildActivity(GoogleIabActivity.class, launch("100", "1100"))).getResultCode());

		// With one owned purchase, the first revoke consumes it and reports 101; the second finds
		// nothing left and still finishes with RESULT_OK and 102.
		IabHelper.addOwnedPurchase("chicken_40_egg", "order-1");
		assertEquals("101", revoke().getResultData().getStringExtra("RESULT_CODE"));
		ActivityResult again = revoke();
		assertEquals(RESULT_OK, again.getResultCode());
		assertEquals("102", again.getResultData().getStringExtra("RESULT_CODE"));

		// PARAM_COST is parsed during create, so the non-numeric "x" throws there before any
		// looper task runs.
		assertThrows(NumberFormatException.class, () -> Robolectric.buildActivity(GoogleIabActivity.class, launch("100", "x")).create());
	}

	private static Intent launch(String no, String cost) {
		return new Intent().putExtra("PARAM_NO", no).putExtra("PARAM_COST", cost);
	}

	/** Revoke is asked as the screen opens, so it is queued before the purchase its setup starts. */
	private static ActivityResult revoke() {
		ActivityController<GoogleIabActivity> controller = Robolectric.buildActivity(GoogleIabActivity.class, launch("100", "1100"));
		controller.get().revoke();
		return run(controller);
	}

	/** Runs the screen until it finishes and gives the result it finished with, then destroys it. */
	private static ActivityResult run(ActivityController<GoogleIabActivity> controller) {
		controller.create();
		// The loop stops after 50 tasks, so a screen that never finishes fails the assertion below
		// instead of looping forever.
		for (int i = 0; i < 50 && !controller.get().isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(controller.get().isFinishing());
		ShadowActivity screen = shadowOf(controller.get());
		// The result code and intent are read out before destroy tears the activity down.
		ActivityResult result = new ActivityResult(screen.getResultCode(), screen.getResultIntent());
		controller.destroy();
		// Draining the looper after destroy runs any teardown work the screen queued, so none of
		// it is left for the next test.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}
}
