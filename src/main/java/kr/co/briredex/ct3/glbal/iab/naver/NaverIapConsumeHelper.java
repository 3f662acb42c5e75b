/*
 * Stores order ids handed to consume, reports an empty consumable list, and reports every consume
 * as finished. The constructor fixes the debug flag, fills two fixed lookup tables between short
 * item ids and numeric codes, and then logs. consume does no work in the caller's call: it packs
 * the order id into a Message and posts it to consumeHandler. The id is stored and logged only
 * later, when the Looper thread the Handler is bound to processes that message.
 */
package kr.co.briredex.ct3.glbal.iab.naver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import kr.co.briredex.ct3.glbal.iab.InAppConsumeInterface;
import kr.co.briredex.ct3.glbal.util.DeviceInfo;

import org.json.JSONObject;

public class NaverIapConsumeHelper implements InAppConsumeInterface {
	/**
	 * Value consume puts in msg.what; handleMessage acts only on this value and ignores a message
	 * with any other.
	 */
	public static int CONSUME = 1;
	boolean mDebugLog = false;
	String Tag = "IabConsumeHelper";
	Context mContext;
	DeviceInfo mDeviceInfo;
	/**
	 * Order id last taken from a handled message. It starts as "0", and each handled consume
	 * message overwrites it, so only the most recent id is kept.
	 */
	private String mOrderId = "0";
	/**
	 * Maps short item ids such as "200" to numeric codes. codeToIDTable holds the exact reverse,
	 * so an entry added or changed here must be mirrored there.
	 */
	private HashMap<String, String> idToCodeTable = new HashMap<String, String>();
	private HashMap<String, String> codeToIDTable = new HashMap<String, String>();
	/**
	 * Keeps the application context rather than ctx itself, so the helper holds no reference to a
	 * short-lived component such as an Activity. The debug flag is set before createPurchaseList
	 * and the log calls, so the constructor's own messages already obey it.
	 */
	public NaverIapConsumeHelper(Context ctx, boolean bEnableDebugLogging) {
		
		mContext = ctx.getApplicationContext();
		mDebugLog = bEnableDebugLogging;
		
		mDeviceInfo = new DeviceInfo(mContext);

		createPurchaseList();
		logDebug("Creating IAB helper.");
		logDebug("Starting setup.");
	}
	/**
	 * Returns at once. The id travels in the bundle under "order_id", and consumeHandler reads it
	 * back under that same key, so the two keys must stay equal.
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
	 * Built with the no-argument Handler constructor while field initialisers run, so it binds to
	 * the Looper of the thread that constructs the helper. That thread must have a Looper, such as
	 * the main thread, or construction fails.
	 */
	private Handler consumeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CONSUME) {
				Bundle bundle = msg.getData();
				mOrderId = bundle.getString("order_id");
				logDebug("Querying inventory for consume: " + mOrderId);
			}
		}
	};
	/**
	 * Always returns the text of an empty JSON object, "{}", whatever consume has received.
	 */
	@Override
	public String getConsumableJsonList() {
		return new JSONObject().toString();
	}
	
	/**
	 * Always true, so a caller polling this sees the consume as finished at once, even before the
	 * posted message has been handled.
	 */
	@Override
	public boolean isConsumeAsyncEnd() {
		return true;
	}
	
	/**
	 * Fills each table with 48 pairs, and every value in one table is a key in the other that
	 * points back. For example, "200" maps to "1000005675" in idToCodeTable, and "1000005675" maps
	 * to "200" in codeToIDTable.
	 */
	private void createPurchaseList() {
		
		idToCodeTable.put("200", "1000005675");
		idToCodeTable.put("201", "1000005676");
		idToCodeTable.put("202", "1000005677");
		idToCodeTable.put("203", "1000005678");
		idToCodeTable.put("204", "1000005679");
		idToCodeTable.put("205", "1000005680");
		idToCodeTable.put("100", "1000005681");
		idToCodeTable.put("101", "1000006066");
		idToCodeTable.put("102", "1000005683");
		idToCodeTable.put("103", "1000005684");
		idToCodeTable.put("104", "1000005685");
		idToCodeTable.put("105", "1000005686");
		idToCodeTable.put("400", "1000005687");
		idToCodeTable.put("401", "1000005688");
		idToCodeTable.put("402", "1000005689");
		idToCodeTable.put("403", "1000005690");
		idToCodeTable.put("404", "1000005691");
		idToCodeTable.put("405", "1000005693");
		idToCodeTable.put("300", "1000005694");
		idToCodeTable.put("301", "1000005695");
		idToCodeTable.put("302", "1000005696");
		idToCodeTable.put("303", "1000005697");
		idToCodeTable.put("304", "1000005698");
		idToCodeTable.put("305", "1000005699");
		idToCodeTable.put("406", "1000005700");
		idToCodeTable.put("407", "1000005701");
		idToCodeTable.put("408", "1000005702");
		idToCodeTable.put("409", "1000005703");
		idToCodeTable.put("410", "1000005704");
		idToCodeTable.put("411", "1000005705");
		idToCodeTable.put("306", "1000005706");
		idToCodeTable.put("307", "1000005707");
		idToCodeTable.put("308", "1000005708");
		idToCodeTable.put("309", "1000005709");
		idToCodeTable.put("310", "1000005710");
		idToCodeTable.put("311", "1000005711");
		idToCodeTable.put("412", "1000005712");
		idToCodeTable.put("413", "1000005715");
		idToCodeTable.put("414", "1000005716");
		idToCodeTable.put("415", "1000005717"); 
		idToCodeTable.put("416", "1000005718");
		idToCodeTable.put("417", "1000005719");
		idToCodeTable.put("312", "1000005720");
		idToCodeTable.put("313", "1000005721");
		idToCodeTable.put("314", "1000005722");
		idToCodeTable.put("315", "1000005723");
		idToCodeTable.put("316", "1000005724");
		idToCodeTable.put("317", "1000005725");
		
		
		codeToIDTable.put("1000005675", "200");
		codeToIDTable.put("1000005676", "201");
		codeToIDTable.put("1000005677", "202");
		codeToIDTable.put("1000005678", "203");
		codeToIDTable.put("1000005679", "204");
		codeToIDTable.put("1000005680", "205");
		codeToIDTable.put("1000005681", "100");
		codeToIDTable.put("1000006066", "101");
		codeToIDTable.put("1000005683", "102");
		codeToIDTable.put("1000005684", "103");
		codeToIDTable.put("1000005685", "104");
		codeToIDTable.put("1000005686", "105");
		codeToIDTable.put("1000005687", "400");
		codeToIDTable.put("1000005688", "401");
		codeToIDTable.put("1000005689", "402");
		codeToIDTable.put("1000005690", "403");
		codeToIDTable.put("1000005691", "404");
		codeToIDTable.put("1000005693", "405");
		codeToIDTable.put("1000005694", "300");
		codeToIDTable.put("1000005695", "301");
		codeToIDTable.put("1000005696", "302");
		codeToIDTable.put("1000005697", "303");
		codeToIDTable.put("1000005698", "304"); 
		codeToIDTable.put("1000005699", "305");
		codeToIDTable.put("1000005700", "406");
		codeToIDTable.put("1000005701", "407");
		codeToIDTable.put("1000005702", "408");
		codeToIDTable.put("1000005703", "409");
		codeToIDTable.put("1000005704", "410");
		codeToIDTable.put("1000005705", "411");
		codeToIDTable.put("1000005706", "306");
		codeToIDTable.put("1000005707", "307");
		codeToIDTable.put("1000005708", "308");
		codeToIDTable.put("1000005709", "309");
		codeToIDTable.put("1000005710", "310");
		codeToIDTable.put("1000005711", "311");
		codeToIDTable.put("1000005712", "412");
		codeToIDTable.put("1000005715", "413");
		codeToIDTable.put("1000005716", "414");
		codeToIDTable.put("1000005717", "415");
		codeToIDTable.put("1000005718", "416");
		codeToIDTable.put("1000005719", "417");
		codeToIDTable.put("1000005720", "312");
		codeToIDTable.put("1000005721", "313");
		codeToIDTable.put("1000005722", "314");
		codeToIDTable.put("1000005723", "315");
		codeToIDTable.put("1000005724", "316");
		codeToIDTable.put("1000005725", "317");
	}

	/**
	 * Writes to Logcat under Tag only if debug logging was enabled at construction; otherwise the
	 * message is dropped.
	 */
	void logDebug(String msg) {
		if (mDebugLog)
			Log.d(Tag, msg);
	}
}
