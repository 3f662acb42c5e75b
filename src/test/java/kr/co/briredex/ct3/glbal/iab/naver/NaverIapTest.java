/*
 * Exercises NaverIapActivity through NIAPActivity, whose next payment is set statically with
 * setNextPaymentReceipt: a receipt gives a completed payment, and null gives a cancel. The screen
 * tests launch with PARAM_NO 101 and PARAM_COST 3300 and read the result the screen finishes with.
 * A separate test calls NaverIapConsumeHelper directly and checks its log line and fixed answers.
 */
package kr.co.briredex.ct3.glbal.iab.naver;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NaverIapTest {
	@After
	public void resetStore() {
		// Clearing the receipt after each test means the next screen gets a cancelled payment
		// unless it sets a receipt of its own.
		NIAPActivity.setNextPaymentReceipt(null, null);
	}

	/** A completed payment returns RESULT_OK with a..f from the receipt. */
	@Test
	public void completedPaymentReturnsReceipt() throws Exception {
		NIAPActivity.setNextPaymentReceipt("seq-1", "sig-1");
		// setup runs create, start and resume, and the idle delivers the payment outcome that
		// finishes the screen.
		NaverIapActivity screen = Robolectric.buildActivity(NaverIapActivity.class, launch()).setup().get();
		ShadowLooper.idleMainLooper();

		assertEquals(RESULT_OK, shadowOf(screen).getResultCode());
		Intent data = shadowOf(screen).getResultIntent();
		// Extra a echoes PARAM_NO 101 and b is product code 1000006066. c is empty, which gives
		// the double space. d and f are the receipt's sequence and signature.
		assertEquals("100 101 1000006066  seq-1 sig-1", data.getStringExtra("RESULT_CODE") + " " + data.getStringExtra("a") + " "
				+ data.getStringExtra("b") + " " + data.getStringExtra("c") + " " + data.getStringExtra("d") + " " + data.getStringExtra("f"));
		// Extra e is JSON whose receipt field is itself a JSON string, so it is parsed twice;
		// paymentPrice equals PARAM_COST, 3300.
		JSONObject receipt = new JSONObject(new JSONObject(data.getStringExtra("e")).getString("receipt"));
		assertEquals("seq-1 1000006066 3300", receipt.getString("paymentSeq") + " " + receipt.getString("productCode") + " " + receipt.getInt("paymentPrice"));
	}

	/** A cancelled payment returns RESULT_CANCELED; an error does too, after toasting its message. */
	@Test
	public void cancelAndErrorReturnCanceled() {
		NaverIapActivity screen = Robolectric.buildActivity(NaverIapActivity.class, launch()).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		assertEquals(RESULT_CANCELED, shadowOf(screen).getResultCode());
		// With no receipt set, the screen cancels without showing any toast.
		assertNull(ShadowToast.getLatestToast());

		// This screen is only created, not resumed, so the error reaches it by calling onError
		// directly.
		NaverIapActivity failing = Robolectric.buildActivity(NaverIapActivity.class, launch()).create().get();
		// The message field of the error JSON, "boom", is the text that gets toasted.
		failing.onError(new NIAPResult(NIAPResult.RequestType.PAYMENT, "{\"code\":\"E1\",\"message\":\"boom\"}", null));
		assertTrue(failing.isFinishing());
		assertEquals(RESULT_CANCELED, shadowOf(failing).getResultCode());
		assertEquals("boom", ShadowToast.getTextOfLatestToast());
	}

	/** consume hands the order id to the helper's Looper; the list is "{}" and it is always ended. */
	@Test
	public void consumeHelperAsWritten() {
		NaverIapConsumeHelper helper = new NaverIapConsumeHelper(RuntimeEnvironment.getApplication(), true);
		helper.consume("n-1");
		ShadowLooper.idleMainLooper();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IabConsumeHelper");
		// The last log line under tag IabConsumeHelper shows that the order id reached the helper
		// once the looper was idled.
		assertEquals("Querying inventory for consume: n-1", logs.get(logs.size() - 1).msg);
		assertEquals("{}", helper.getConsumableJsonList());
		assertTrue(helper.isConsumeAsyncEnd());
	}

	private static Intent launch() {
		return new Intent().putExtra("PARAM_NO", "101").putExtra("PARAM_COST", "3300");
	}
}
