/*
 * Runs CT3's billing path with a Mockito BillingClient. BillingClient.newBuilder is mocked only
 * while CT3 starts, so CT3's own start-up builds the mock, registers its purchase listener and
 * connects. Product and purchase queries answer by posting to the main looper. A shadow of
 * InAppPurchaseJNI records every native call as a string. Tests drive CT3Helper (purchase,
 * requestCompletePurchase, getUncompletePurchaseList) and the captured PurchasesUpdatedListener
 * and ConsumeResponseListener, then compare the recorded calls.
 */
package kr.co.briredex.ct3.glbal.jni;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.RETURNS_SELF;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.briredex.ct3.glbal.CT3;
import kr.co.briredex.ct3.glbal.CT3Helper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/**
 * A mocked BillingClient stands in for the Play billing service; CT3's own start builds it
 * (BillingClient.newBuilder) and connects it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppPurchaseJNITest.ShadowInAppPurchaseJNI.class)
public class InAppPurchaseJNITest {
	/** Records what InAppPurchaseJNI hands to native code. */
	@Implements(InAppPurchaseJNI.class)
	public static class ShadowInAppPurchaseJNI {
		/**
		 * Static and therefore shared by every test; startConnected clears it first. Each entry is
		 * either the purchase fields joined by spaces or the word "fail".
		 */
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected static void nativeOnCompletePurchase(String no, String productId, String phone, String orderId, String data, String sigature) {
			// data is left out of the record; the purchase JSON is checked through
			// getUncompletePurchaseList instead.
			calls.add(no + " " + productId + " " + phone + " " + orderId + " " + sigature);
		}

		@Implementation
		protected static void nativeOnFailPurchase() {
			calls.add("fail");
		}
	}

	/**
	 * Answers for queryProductDetailsAsync, queryPurchasesAsync and launchBillingFlow are set in
	 * startConnected; every other method returns Mockito's defaults.
	 */
	private final BillingClient client = mock(BillingClient.class);
	/** What the service answers when asked for the owned purchases. */
	private final List<Purchase> owned = new ArrayList<Purchase>();
	/**
	 * The listener CT3 gave the builder; calling it plays a purchase result arriving from the
	 * service.
	 */
	private PurchasesUpdatedListener updates;
	private ActivityController<CT3> controller;

	@Before
	public void startConnected() throws Exception {
		ShadowInAppPurchaseJNI.calls.clear();
		// Like the real client, the service answers on the main looper.
		doAnswer(inv -> post(() -> ((ProductDetailsResponseListener) inv.getArgument(1)).onProductDetailsResponse(
				result(BillingResponseCode.OK), Arrays.asList(product("chicken_40_egg"), product("chicken_200000_gold")))))
				.when(client).queryProductDetailsAsync(any(), any());
		// The copy of owned is made when the posted answer runs, so purchases added before the
		// looper is idled are included in that answer.
		doAnswer(inv -> post(() -> ((PurchasesResponseListener) inv.getArgument(1)).onQueryPurchasesResponse(
				result(BillingResponseCode.OK), new ArrayList<Purchase>(owned))))
				.when(client).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
		// Launching the flow always reports OK; the purchase itself arrives later through updates.
		when(client.launchBillingFlow(any(), any())).thenReturn(result(BillingResponseCode.OK));

		// RETURNS_SELF makes every builder setter return the builder, so CT3's chained calls reach
		// build(), which returns the mock client.
		BillingClient.Builder builder = mock(BillingClient.Builder.class, RETURNS_SELF);
		when(builder.build()).thenReturn(client);
		// The static mock lasts only for this block, and closing it restores BillingClient's real
		// static methods for the rest of the test.
		try (MockedStatic<BillingClient> statics = mockStatic(BillingClient.class)) {
			statics.when(() -> BillingClient.newBuilder(any())).thenReturn(builder);
			// setup runs CT3's create, start and resume, and CT3 builds and connects the client
			// during them.
			controller = Robolectric.buildActivity(CT3.class).setup();
		}
		ArgumentCaptor<PurchasesUpdatedListener> listener = ArgumentCaptor.forClass(PurchasesUpdatedListener.class);
		// verify also requires that CT3 set exactly one listener on the builder.
		verify(builder).setListener(listener.capture());
		updates = listener.getValue();
		ArgumentCaptor<BillingClientStateListener> connection = ArgumentCaptor.forClass(BillingClientStateListener.class);
		verify(client).startConnection(connection.capture());
		// The mock never calls back on its own, so setup is reported finished by hand; the idle
		// then runs the answers posted for any queries CT3 makes in response.
		connection.getValue().onBillingSetupFinished(result(BillingResponseCode.OK));
		ShadowLooper.idleMainLooper();
	}

	/** purchase(no) launches no's product; the bought item goes to native, stays listed, then is consumed. */
	@Test
	public void purchaseReachesNativeAndIsConsumed() throws Exception {
		// Item number 100 maps to chicken_200000_gold, and the flow must be launched with the CT3
		// activity itself.
		CT3Helper.purchase(100, 1);
		ShadowLooper.idleMainLooper();
		ArgumentCaptor<BillingFlowParams> flow = ArgumentCaptor.forClass(BillingFlowParams.class);
		verify(client).launchBillingFlow(same(controller.get()), flow.capture());
		assertEquals(Arrays.asList("chicken_200000_gold"), products(flow.getValue()));

		// purchaseState 0 is purchased, so this update should reach native as one completed
		// purchase.
		Purchase bought = purchase("GPA.1", "chicken_200000_gold", 0);
		updates.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(bought));
		// The recorded call is number, product id, phone value, order id and signature; GPA.1 and
		// "sig" come from purchase().
		assertEquals(Arrays.asList("100 chicken_200000_gold 00011112222 GPA.1 sig"), ShadowInAppPurchaseJNI.calls);

		// Pending purchases are left out of the list.
		owned.add(bought);
		owned.add(purchase("GPA.2", "chicken_40_egg", 4));
		// The pending GPA.2 (state 4) is dropped, leaving only GPA.1. Its pid is an array, and the
		// signature key is spelled "sigature".
		JSONArray value = new JSONObject(uncompleteFromGlThread()).getJSONArray("value");
		assertEquals(1, value.length());
		JSONObject item = value.getJSONObject(0);
		assertEquals("100 00011112222 GPA.1 chicken_200000_gold sig", item.getString("item_no") + " " + item.getString("phone")
				+ " " + item.getString("orderId") + " " + item.getJSONArray("pid").getString(0) + " " + item.getString("sigature"));
		assertEquals(bought.getOriginalJson(), item.getString("data"));

		// Completing GPA.1 consumes it with the token that purchase() built, "token-GPA.1".
		CT3Helper.requestCompletePurchase("GPA.1");
		ShadowLooper.idleMainLooper();
		ArgumentCaptor<ConsumeParams> consume = ArgumentCaptor.forClass(ConsumeParams.class);
		ArgumentCaptor<ConsumeResponseListener> consumed = ArgumentCaptor.forClass(ConsumeResponseListener.class);
		verify(client).consumeAsync(consume.capture(), consumed.capture());
		assertEquals("token-GPA.1", consume.getValue().getPurchaseToken());
		// A successful consume adds no native call, so the count stays at the one purchase
		// recorded earlier.
		consumed.getValue().onConsumeResponse(result(BillingResponseCode.OK), "token-GPA.1");
		assertEquals(1, ShadowInAppPurchaseJNI.calls.size());
	}

	/** A repeated update is told once; pending, error codes, unknown order ids and failed consumes fail. */
	@Test
	public void failuresReachNative() {
		Purchase bought = purchase("GPA.3", "chicken_40_egg", 0);
		updates.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(bought));
		// The repeat is a new Purchase object with the same order GPA.3, yet native is told only
		// once.
		updates.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(purchase("GPA.3", "chicken_40_egg", 0)));
		assertEquals(1, ShadowInAppPurchaseJNI.calls.size());
		assertEquals(true, ShadowInAppPurchaseJNI.calls.get(0).endsWith(" chicken_40_egg 00011112222 GPA.3 sig"));

		// Three failures in turn: a pending purchase (state 4), USER_CANCELED with a null list,
		// and completing an order id CT3 does not know.
		updates.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(purchase("GPA.4", "chicken_40_egg", 4)));
		updates.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
		CT3Helper.requestCompletePurchase("GPA.unknown");
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("fail", "fail", "fail"), ShadowInAppPurchaseJNI.calls.subList(1, 4));

		CT3Helper.requestCompletePurchase("GPA.3");
		ShadowLooper.idleMainLooper();
		ArgumentCaptor<ConsumeResponseListener> consumed = ArgumentCaptor.forClass(ConsumeResponseListener.class);
		// Only one consumeAsync call has happened in this test, so the captor holds the listener
		// for GPA.3.
		verify(client).consumeAsync(any(), consumed.capture());
		// An ERROR consume result adds a fifth recorded call, "fail".
		consumed.getValue().onConsumeResponse(result(BillingResponseCode.ERROR), "token-GPA.3");
		assertEquals(5, ShadowInAppPurchaseJNI.calls.size());
		assertEquals("fail", ShadowInAppPurchaseJNI.calls.get(4));
	}

	/** Resume asks the service again for owned purchases; a paused game is not told. */
	@Test
	public void resumeRechecksOwnedPurchases() {
		// Nothing asks the service for owned purchases while CT3 is paused, so GPA.5 stays
		// unreported until resume.
		controller.pause();
		owned.add(purchase("GPA.5", "chicken_40_egg", 0));
		ShadowLooper.idleMainLooper();
		assertEquals(0, ShadowInAppPurchaseJNI.calls.size());
		// Resuming queries owned purchases again; the idle delivers an answer that includes GPA.5,
		// and it reaches native as a purchase.
		controller.resume();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowInAppPurchaseJNI.calls.size());
		assertEquals(true, ShadowInAppPurchaseJNI.calls.get(0).endsWith(" chicken_40_egg 00011112222 GPA.5 sig"));
	}

	/** The game calls getUncompletePurchaseList on its GL thread, while the main looper runs. */
	private static String uncompleteFromGlThread() throws InterruptedException {
		// A one-element array lets the lambda hand its result back, since a lambda can only
		// capture effectively final locals.
		final String[] json = new String[1];
		// getUncompletePurchaseList is called off the main thread, while this thread keeps idling
		// the main looper so any work it waits on there can run.
		Thread gl = new Thread(() -> json[0] = new String(CT3Helper.getUncompletePurchaseList()));
		gl.start();
		// Up to 200 rounds of an idle plus a 10 ms join, about 2 s; if the thread is still alive
		// after that, json[0] stays null.
		for (int i = 0; i < 200 && gl.isAlive(); i++) {
			ShadowLooper.idleMainLooper();
			gl.join(10);
		}
		return json[0];
	}

	private static Object post(Runnable answer) {
		// Posting instead of running means each answer arrives only when the test idles the main
		// looper; the null return satisfies doAnswer for these void methods.
		new Handler(Looper.getMainLooper()).post(answer);
		return null;
	}

	private static BillingResult result(int code) {
		return BillingResult.newBuilder().setResponseCode(code).build();
	}

	/** purchaseState 4 is pending, 0 purchased. */
	private static Purchase purchase(String orderId, String productId, int state) {
		try {
			// The JSON carries only orderId, productIds, purchaseState and purchaseToken. The
			// token is "token-" plus the order id, for example "token-GPA.1", which the consume
			// checks expect.
			return new Purchase(new JSONObject().put("orderId", orderId).put("productIds", new JSONArray().put(productId))
					.put("purchaseState", state).put("purchaseToken", "token-" + orderId).toString(), "sig");
		} catch (Exception e) {
			// JSON's checked exception is rethrown unchecked, so callers inside lambdas need no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** ProductDetails is made by the library from the service's JSON (its constructor is not public). */
	private static ProductDetails product(String productId) {
		try {
			// The String constructor is reached by reflection. The JSON gives an in-app product
			// with a one-time offer price, so the details describe a buyable item.
			Constructor<ProductDetails> made = ProductDetails.class.getDeclaredConstructor(String.class);
			made.setAccessible(true);
			return made.newInstance(new JSONObject().put("productId", productId).put("type", "inapp").put("title", productId)
					.put("oneTimePurchaseOfferDetails", new JSONObject().put("formattedPrice", "$1")).toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The product ids a purchase flow was launched for (the library keeps them without a getter). */
	private static List<String> products(BillingFlowParams params) throws Exception {
		List<String> ids = new ArrayList<String>();
		// Scans every declared field that holds a List, then each element's fields for a
		// ProductDetails, and collects its product id. A null field fails instanceof and is
		// skipped. For purchase(100, 1) the result is ["chicken_200000_gold"].
		for (Field list : BillingFlowParams.class.getDeclaredFields()) {
			list.setAccessible(true);
			if (!(list.get(params) instanceof List)) {
				continue;
			}
			for (Object item : (List<?>) list.get(params)) {
				for (Field field : item.getClass().getDeclaredFields()) {
					if (field.getType() == ProductDetails.class) {
						field.setAccessible(true);
						ids.add(((ProductDetails) field.get(item)).getProductId());
					}
				}
			}
		}
		return ids;
	}
}
