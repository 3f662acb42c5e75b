/*
 * Provides a consume helper that stores the order id passed to consume, reports an empty
 * consumable list, and reports the consume as already finished. Construction fixes the debug flag,
 * fills two lookup tables linking numeric product id strings to product names and back, and logs
 * two setup messages. consume does nothing in the caller's thread beyond posting a Message that
 * carries the order id to consumeHandler. The id lands in mOrderId and is logged only when the
 * Handler's Looper thread processes that message, so the caller cannot see it yet when consume
 * returns.
 */
package kr.co.briredex.ct3.glbal.iab.skt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import kr.co.briredex.ct3.glbal.iab.InAppConsumeInterface;
import kr.co.briredex.ct3.glbal.util.DeviceInfo;

import org.json.JSONObject;

public class SktIapConsumeHelper implements InAppConsumeInterface {
	/**
	 * msg.what value written by consume and matched in handleMessage. Because it is static, it is
	 * shared by every instance of the helper.
	 */
	public static int CONSUME = 1;
	boolean mDebugLog = false;
	String Tag = "IabConsumeHelper";
	Context mContext;
	DeviceInfo mDeviceInfo;
	/**
	 * Holds the order id from the most recently handled consume message. It starts as "0", and a
	 * new message replaces the previous value rather than queuing it.
	 */
	private String mOrderId = "0";
	/**
	 * Keyed by numeric product id strings such as "0910012341", with product names as values. The
	 * ids stay strings so that the leading zero survives, which a numeric type would drop.
	 * codeToIDTable is the exact inverse.
	 */
	private HashMap<String, String> idToCodeTable = new HashMap<String, String>();
	private HashMap<String, String> codeToIDTable = new HashMap<String, String>();
	/**
	 * Stores the application context instead of ctx, so no reference to a short-lived component is
	 * retained. mDebugLog is assigned before any logDebug call, so the two setup messages appear
	 * only when logging was requested.
	 */
	public SktIapConsumeHelper(Context ctx, boolean bEnableDebugLogging) {
		
		mContext = ctx.getApplicationContext();
		mDebugLog = bEnableDebugLogging;
		
		mDeviceInfo = new DeviceInfo(mContext);

		createPurchaseList();
		logDebug("Creating IAB helper.");
		logDebug("Starting setup.");
	}
	
	/**
	 * Builds a Bundle holding the id under "order_id", wraps it in a CONSUME message and posts it.
	 * The method returns before the handler runs, so mOrderId is not yet updated when this call
	 * ends.
	 */
	public void consume(String orderId) {
		Bundle bundle = new Bundle();
		bundle.putString("order_id", orderId);
		Message msg = new Message();
		msg.what = CONSUME;
		msg.setData(bundle);
		consumeHandler.sendMessage(msg);
	}
	/**
	 * Uses the no-argument Handler constructor during field initialisation, which ties it to the
	 * Looper of the constructing thread. Creating the helper on a thread without a Looper, unlike
	 * the main thread, makes construction fail.
	 */
	private Handler consumeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only CONSUME messages are acted on; any other what value falls through with no
			// effect.
			if (msg.what == CONSUME) {
				Bundle bundle = msg.getData();
				// Reads back the same key that consume wrote; the two strings must match or the
				// stored id becomes null.
				mOrderId = bundle.getString("order_id");
				logDebug("Querying inventory for consume: " + mOrderId);
			}
		}
	};
	/**
	 * Always returns "{}", the text of an empty JSONObject, independent of any order id received.
	 */
	@Override
	public String getConsumableJsonList() {
		return new JSONObject().toString();
	}
	
	/**
	 * Always true, so callers treat the consume as complete immediately, even while the posted
	 * message is still waiting in the queue.
	 */
	@Override
	public boolean isConsumeAsyncEnd() {
		return true;
	}
	
	/**
	 * Fills both tables with 48 entries each, covering twelve base names and their "_10p_bonus",
	 * "_20p_bonus" and "_25p_bonus" variants. For example, "0910012341" maps to "chicken_40_egg",
	 * and the second block maps "chicken_40_egg" back to "0910012341".
	 */
	private void createPurchaseList() {
		
		idToCodeTable.put("0910012341", "chicken_40_egg");
		idToCodeTable.put("0910012342", "chicken_100_egg");
		idToCodeTable.put("0910012343", "chicken_210_egg");
		idToCodeTable.put("0910012344", "chicken_650_egg");
		idToCodeTable.put("0910012345", "chicken_1150_egg");
		idToCodeTable.put("0910012366", "chicken_2500_egg");
		idToCodeTable.put("0910012367", "chicken_200000_gold");
		idToCodeTable.put("0910012368", "chicken_510000_gold");
		idToCodeTable.put("0910012372", "chicken_1080000_gold");
		idToCodeTable.put("0910012402", "chicken_3300000_gold");
		idToCodeTable.put("0910012403", "chicken_5855000_gold");
		idToCodeTable.put("0910012404", "chicken_12800000_gold");
		idToCodeTable.put("0910012405", "chicken_40_egg_10p_bonus");
		idToCodeTable.put("0910012406", "chicken_100_egg_10p_bonus");
		idToCodeTable.put("0910012407", "chicken_210_egg_10p_bonus");
		idToCodeTable.put("0910012408", "chicken_650_egg_10p_bonus");
		idToCodeTable.put("0910012409", "chicken_1150_egg_10p_bonus");
		idToCodeTable.put("0910012410", "chicken_2500_egg_10p_bonus");
		idToCodeTable.put("0910012411", "chicken_200000_gold_10p_bonus");
		idToCodeTable.put("0910012412", "chicken_510000_gold_10p_bonus");
		idToCodeTable.put("0910012413", "chicken_1080000_gold_10p_bonus");
		idToCodeTable.put("0910012414", "chicken_3300000_gold_10p_bonus");
		idToCodeTable.put("0910012415", "chicken_5855000_gold_10p_bonus");
		idToCodeTable.put("0910012416", "chicken_12800000_gold_10p_bonus");
		idToCodeTable.put("0910012417", "chicken_40_egg_20p_bonus");
		idToCodeTable.put("0910012418", "chicken_100_egg_20p_bonus");
		idToCodeTable.put("0910012419", "chicken_210_egg_20p_bonus");
		idToCodeTable.put("0910012420", "chicken_650_egg_20p_bonus");
		idToCodeTable.put("0910012421", "chicken_1150_egg_20p_bonus");
		idToCodeTable.put("0910012422", "chicken_2500_egg_20p_bonus");
		idToCodeTable.put("0910012427", "chicken_200000_gold_20p_bonus");
		idToCodeTable.put("0910012428", "chicken_510000_gold_20p_bonus");
		idToCodeTable.put("0910012429", "chicken_1080000_gold_20p_bonus");
		idToCodeTable.put("0910012430", "chicken_3300000_gold_20p_bonus");
		idToCodeTable.put("0910012431", "chicken_5855000_gold_20p_bonus");
		idToCodeTable.put("0910012432", "chicken_12800000_gold_20p_bonus");
		idToCodeTable.put("0910012433", "chicken_40_egg_25p_bonus");
		idToCodeTable.put("0910012434", "chicken_100_egg_25p_bonus");
		idToCodeTable.put("0910012435", "chicken_210_egg_25p_bonus");
		idToCodeTable.put("0910012436", "chicken_650_egg_25p_bonus");
		idToCodeTable.put("0910012437", "chicken_1150_egg_25p_bonus");
		idToCodeTable.put("0910012438", "chicken_2500_egg_25p_bonus");
		idToCodeTable.put("0910012439", "chicken_200000_gold_25p_bonus");
		idToCodeTable.put("0910012440", "chicken_510000_gold_25p_bonus");
		idToCodeTable.put("0910012441", "chicken_1080000_gold_25p_bonus");
		idToCodeTable.put("0910012442", "chicken_3300000_gold_25p_bonus");
		idToCodeTable.put("0910012443", "chicken_5855000_gold_25p_bonus");
		idToCodeTable.put("0910012444", "chicken_12800000_gold_25p_bonus");
		
		
		// Reverse direction of the block above, so that lookups by name and by id agree. A new
		// product needs a matching put in both blocks, or one direction will return null for it.
		codeToIDTable.put("chicken_40_egg", "0910012341");
		codeToIDTable.put("chicken_100_egg", "0910012342");
		codeToIDTable.put("chicken_210_egg", "0910012343");
		codeToIDTable.put("chicken_650_egg", "0910012344");
		codeToIDTable.put("chicken_1150_egg", "0910012345");
		codeToIDTable.put("chicken_2500_egg", "0910012366");
		codeToIDTable.put("chicken_200000_gold", "0910012367");
		codeToIDTable.put("chicken_510000_gold", "0910012368");
		codeToIDTable.put("chicken_1080000_gold", "0910012372");
		codeToIDTable.put("chicken_3300000_gold", "0910012402");
		codeToIDTable.put("chicken_5855000_gold", "0910012403");
		codeToIDTable.put("chicken_12800000_gold", "0910012404");
		codeToIDTable.put("chicken_40_egg_10p_bonus", "0910012405");
		codeToIDTable.put("chicken_100_egg_10p_bonus", "0910012406");
		codeToIDTable.put("chicken_210_egg_10p_bonus", "0910012407");
		codeToIDTable.put("chicken_650_egg_10p_bonus", "0910012408");
		codeToIDTable.put("chicken_1150_egg_10p_bonus", "0910012409");
		codeToIDTable.put("chicken_2500_egg_10p_bonus", "0910012410");
		codeToIDTable.put("chicken_200000_gold_10p_bonus", "0910012411");
		codeToIDTable.put("chicken_510000_gold_10p_bonus", "0910012412");
		codeToIDTable.put("chicken_1080000_gold_10p_bonus", "0910012413");
		codeToIDTable.put("chicken_3300000_gold_10p_bonus", "0910012414");
		codeToIDTable.put("chicken_5855000_gold_10p_bonus", "0910012415"); 
		codeToIDTable.put("chicken_12800000_gold_10p_bonus", "0910012416");
		codeToIDTable.put("chicken_40_egg_20p_bonus", "0910012417");
		codeToIDTable.put("chicken_100_egg_20p_bonus", "0910012418");
		codeToIDTable.put("chicken_210_egg_20p_bonus", "0910012419");
		codeToIDTable.put("chicken_650_egg_20p_bonus", "0910012420");
		codeToIDTable.put("chicken_1150_egg_20p_bonus", "0910012421");
		codeToIDTable.put("chicken_2500_egg_20p_bonus", "0910012422");
		codeToIDTable.put("chicken_200000_gold_20p_bonus", "0910012427");
		codeToIDTable.put("chicken_510000_gold_20p_bonus", "0910012428");
		codeToIDTable.put("chicken_1080000_gold_20p_bonus", "0910012429");
		codeToIDTable.put("chicken_3300000_gold_20p_bonus", "0910012430");
		codeToIDTable.put("chicken_5855000_gold_20p_bonus", "0910012431");
		codeToIDTable.put("chicken_12800000_gold_20p_bonus", "0910012432");
		codeToIDTable.put("chicken_40_egg_25p_bonus", "0910012433");
		codeToIDTable.put("chicken_100_egg_25p_bonus", "0910012434");
		codeToIDTable.put("chicken_210_egg_25p_bonus", "0910012435");
		codeToIDTable.put("chicken_650_egg_25p_bonus", "0910012436");
		codeToIDTable.put("chicken_1150_egg_25p_bonus", "0910012437");
		codeToIDTable.put("chicken_2500_egg_25p_bonus", "0910012438");
		codeToIDTable.put("chicken_200000_gold_25p_bonus", "0910012439");
		codeToIDTable.put("chicken_510000_gold_25p_bonus", "0910012440");
		codeToIDTable.put("chicken_1080000_gold_25p_bonus", "0910012441");
		codeToIDTable.put("chicken_3300000_gold_25p_bonus", "0910012442");
		codeToIDTable.put("chicken_5855000_gold_25p_bonus", "0910012443");
		codeToIDTable.put("chicken_12800000_gold_25p_bonus", "0910012444");
	}

	/**
	 * Sends msg to Logcat under Tag only when debug logging was turned on at construction;
	 * otherwise nothing is written.
	 */
	void logDebug(String msg) {
		if (mDebugLog)
			Log.d(Tag, msg);
	}
}
