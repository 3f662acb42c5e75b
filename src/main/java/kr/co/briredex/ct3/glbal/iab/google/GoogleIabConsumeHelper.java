/*
 * Handles consuming owned Google Play in-app purchases and reports them to the caller as JSON. The
 * constructor builds the product-code tables, creates an IabHelper and starts billing setup, and
 * after a successful setup runs one inventory query that only logs. A call to consume posts a
 * message to a Handler, which runs a detailed inventory query, records each owned purchase and
 * asks the helper to consume it. getConsumableJsonList then turns the recorded purchases into a
 * JSON list, and isConsumeAsyncEnd lets the caller poll the helper's async flag. consume only
 * works once setup has finished, because the handler uses the same mHelper that setup prepares.
 */
package kr.co.briredex.ct3.glbal.iab.google;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import kr.co.briredex.ct3.glbal.iab.InAppConsumeInterface;
import kr.co.briredex.ct3.glbal.iab.google.util.IabHelper;
import kr.co.briredex.ct3.glbal.iab.google.util.IabResult;
import kr.co.briredex.ct3.glbal.iab.google.util.Inventory;
import kr.co.briredex.ct3.glbal.iab.google.util.Purchase;
import kr.co.briredex.ct3.glbal.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements InAppConsumeInterface on top of IabHelper, keeping the recorded purchases and the
 * SKU-to-item-number mapping as instance state.
 */
public class GoogleIabConsumeHelper implements InAppConsumeInterface{
	private final String APP_BASE64_PUBLIC_KEY = "aa";	
	/**
	 * consume tags its message with this value, but the handler's switch matches the literal 1, so
	 * both must stay equal or consume never reaches the inventory query.
	 */
	public static int CONSUME = 1;	
	boolean mDebugLog = false;
	String mDebugTag = "IabConsumeHelper";
	Context	mContext;
	IabHelper mHelper;
	DeviceInfo mDeviceInfo;

	/**
	 * Holds the order id from the latest consume call, set to "0" when the message carries none.
	 */
	String mOrderId = "0";
	
	/**
	 * Maps numeric item ids (as strings) to store SKUs; codeToIDTable holds the same pairs
	 * reversed.
	 */
	HashMap<String, String>	idToCodeTable = new HashMap<String, String>();
	private HashMap<String, String> codeToIDTable = new HashMap<String, String>();

	/**
	 * Gets one entry for each purchase sent to consumeAsync. Entries are added before the consume
	 * result arrives and are never removed here, so the list grows across consume calls.
	 */
	List<Purchase> mConsumables = new LinkedList<Purchase>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * constructor must run on a thread that has one, such as the main thread; otherwise Android
     * throws at construction. Messages from consume are then handled on that thread.
     */
    private Handler consumeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	Log.i("briredex.consoume","handler.");
        	switch( msg.what){
        	case 1:
        		// The order id arrives in the message's Bundle under "order_id", which is the key
        		// consume writes.
        		mOrderId = msg.getData().getString("order_id");
           		if(mOrderId == null)
        			mOrderId = "0";
        		
    			// Passing true asks the helper for full purchase details, and null means no extra
    			// SKU list, so only owned items come back; the result goes to
    			// mGotInventoryForConsumeListener.
    			mHelper.queryInventoryAsync(true, null, mGotInventoryForConsumeListener);        		
        		break;
        	}
            
        }
    };
	
	/**
	 * Setup runs asynchronously, so the object is returned before billing is ready.
	 */
	public GoogleIabConsumeHelper( Context context, boolean debugLog ) {
		// Keeps the application context rather than the caller's, so an Activity passed in is not
		// held by this long-lived helper.
		mContext = context.getApplicationContext();
		mDebugLog = debugLog;
		mDeviceInfo = new DeviceInfo(mContext);		
		// Fills the lookup tables first, so getConsumableJsonList can map SKUs to item numbers as
		// soon as purchases exist.
		createPurchaseList();
		logDebug("Creating IAB helper.");
		mHelper = new IabHelper(mContext, APP_BASE64_PUBLIC_KEY);
		logDebug("Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				logDebug("Setup finished.");
				
				// On a failed setup the method only logs, and no first inventory query is made.
				if (!result.isSuccess()) {
					Log.e(mDebugTag, "Problem setting up in-app billing: " + result);
					return;
				}
				
				// Guards against the helper having been cleared while setup was still running.
				if (mHelper == null) return;
				
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});		
	}
    
    /**
     * Handles the inventory query started right after setup; it checks and logs the result but
     * keeps nothing from the inventory.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            logDebug("Query inventory finished.");
            if (mHelper == null) return;
            
            if (result.isFailure()) {
                Log.e(mDebugTag, "Failed to query inventory: " + result);
                return;
            }
            
            logDebug("Query inventory was successful."); 
        }
    };	
    
    /**
     * Handles the inventory query started by consume. It records every owned purchase and starts
     * an async consume for each one.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryForConsumeListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {            
            if (mHelper == null) return;
			logDebug("Query inventory finished.");
            
            logDebug("Query inventory was successful.");
			if (result.isFailure()) {
				Log.e(mDebugTag, "Failed to query inventory: " + result);
				return;
			}
            
            // With no owned SKUs the callback logs and returns, leaving mConsumables and the
            // helper untouched.
            List<String> boughtCodes = inventory.getAllOwnedSkus();		
            if(boughtCodes.size() == 0){
            	Log.e(mDebugTag, "conusable item is nothing \n");
            	return;
            }
            // Walks the owned SKUs in the order the inventory returns them. With two owned SKUs,
            // for example, two purchases are appended and two consumeAsync calls are issued in
            // turn.
            for (int i = 0; i < boughtCodes.size(); i++) {
            	Purchase purchase = inventory.getPurchase(boughtCodes.get(i));
                logDebug("conusable item code : " + boughtCodes.get(i));
            	// Adds the purchase before consuming it, so getConsumableJsonList still lists it
            	// after the store has consumed it.
            	mConsumables.add(purchase);	
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
        }
    };	    
	
    /**
     * Receives each consume result and only logs it; a failed consume leaves the purchase in
     * mConsumables all the same.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            logDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            if (mHelper == null) return;
        }
    };	
    
	/**
	 * Fills both tables with the same id/SKU pairs in both directions. Ids 200–205 are base egg
	 * SKUs and 100–105 base gold SKUs, and 400s and 300s carry the bonus variants of each. A new
	 * product must be added to both tables to stay consistent.
	 */
	private void createPurchaseList(){
		idToCodeTable.put("200", "chicken_40_egg");
		idToCodeTable.put("201", "chicken_100_egg");
		idToCodeTable.put("202", "chicken_210_egg");
		idToCodeTable.put("203", "chicken_650_egg");
		idToCodeTable.put("204", "chicken_1150_egg");
		idToCodeTable.put("205", "chicken_2500_egg");
		
		idToCodeTable.put("100", "chicken_200000_gold");
		idToCodeTable.put("101", "chicken_510000_gold");
		idToCodeTable.put("102", "chicken_1080000_gold");
		idToCodeTable.put("103", "chicken_3300000_gold");
		idToCodeTable.put("104", "chicken_5855000_gold");
		idToCodeTable.put("105", "chicken_12800000_gold");
		
		idToCodeTable.put("400", "chicken_40_egg_10p_bonus");
		idToCodeTable.put("401", "chicken_100_egg_10p_bonus");
		idToCodeTable.put("402", "chicken_210_egg_10p_bonus");
		idToCodeTable.put("403", "chicken_650_egg_10p_bonus");
		idToCodeTable.put("404", "chicken_1150_egg_10p_bonus");
		idToCodeTable.put("405", "chicken_2500_egg_10p_bonus");
		
		idToCodeTable.put("300", "chicken_200000_gold_10p_bonus");
		idToCodeTable.put("301", "chicken_510000_gold_10p_bonus");
		idToCodeTable.put("302", "chicken_1080000_gold_10p_bonus");
		idToCodeTable.put("303", "chicken_3300000_gold_10p_bonus");
		idToCodeTable.put("304", "chicken_5855000_gold_10p_bonus");
		idToCodeTable.put("305", "chicken_12800000_gold_10p_bonus");	
		
		idToCodeTable.put("406", "chicken_40_egg_20p_bonus");
		idToCodeTable.put("407", "chicken_100_egg_20p_bonus");
		idToCodeTable.put("408", "chicken_210_egg_20p_bonus");
		idToCodeTable.put("409", "chicken_650_egg_20p_bonus");
		idToCodeTable.put("410", "chicken_1150_egg_20p_bonus");
		idToCodeTable.put("411", "chicken_2500_egg_20p_bonus");
		
		idToCodeTable.put("306", "chicken_200000_gold_20p_bonus");
		idToCodeTable.put("307", "chicken_510000_gold_20p_bonus");
		idToCodeTable.put("308", "chicken_1080000_gold_20p_bonus");
		idToCodeTable.put("309", "chicken_3300000_gold_20p_bonus");
		idToCodeTable.put("310", "chicken_5855000_gold_20p_bonus");
		idToCodeTable.put("311", "chicken_12800000_gold_20p_bonus");	
		
		idToCodeTable.put("412", "chicken_40_egg_25p_bonus");
		idToCodeTable.put("413", "chicken_100_egg_25p_bonus");
		idToCodeTable.put("414", "chicken_210_egg_25p_bonus");
		idToCodeTable.put("415", "chicken_650_egg_25p_bonus");
		idToCodeTable.put("416", "chicken_1150_egg_25p_bonus");
		idToCodeTable.put("417", "chicken_2500_egg_25p_bonus");
		
		idToCodeTable.put("312", "chicken_200000_gold_25p_bonus");
		idToCodeTable.put("313", "chicken_510000_gold_25p_bonus");
		idToCodeTable.put("314", "chicken_1080000_gold_25p_bonus");
		idToCodeTable.put("315", "chicken_3300000_gold_25p_bonus");
		idToCodeTable.put("316", "chicken_5855000_gold_25p_bonus");
		idToCodeTable.put("317", "chicken_12800000_gold_25p_bonus");
		
		idToCodeTable.put("418", "chicken_40_egg_30p_bonus");
		idToCodeTable.put("419", "chicken_100_egg_30p_bonus");
		idToCodeTable.put("420", "chicken_210_egg_30p_bonus");
		idToCodeTable.put("421", "chicken_650_egg_30p_bonus");
		idToCodeTable.put("422", "chicken_1150_egg_30p_bonus");
		idToCodeTable.put("423", "chicken_2500_egg_30p_bonus");
		
		idToCodeTable.put("318", "chicken_200000_gold_30p_bonus");
		idToCodeTable.put("319", "chicken_510000_gold_30p_bonus");
		idToCodeTable.put("320", "chicken_1080000_gold_30p_bonus");
		idToCodeTable.put("321", "chicken_3300000_gold_30p_bonus");
		idToCodeTable.put("322", "chicken_5855000_gold_30p_bonus");
		idToCodeTable.put("323", "chicken_12800000_gold_30p_bonus");

		idToCodeTable.put("424", "chicken_40_egg_50p_bonus");
		idToCodeTable.put("425", "chicken_100_egg_50p_bonus");
		idToCodeTable.put("426", "chicken_210_egg_50p_bonus");
		idToCodeTable.put("427", "chicken_650_egg_50p_bonus");
		idToCodeTable.put("428", "chicken_1150_egg_50p_bonus");
		idToCodeTable.put("429", "chicken_2500_egg_50p_bonus");

		idToCodeTable.put("324", "chicken_200000_gold_50p_bonus");
		idToCodeTable.put("325", "chicken_510000_gold_50p_bonus");
		idToCodeTable.put("326", "chicken_1080000_gold_50p_bonus");
		idToCodeTable.put("327", "chicken_3300000_gold_50p_bonus");
		idToCodeTable.put("328", "chicken_5855000_gold_50p_bonus");
		idToCodeTable.put("329", "chicken_12800000_gold_50p_bonus");
		
		idToCodeTable.put("430", "chicken_40_egg_100p_bonus");
		idToCodeTable.put("431", "chicken_100_egg_100p_bonus");
		idToCodeTable.put("432", "chicken_210_egg_100p_bonus");
		idToCodeTable.put("433", "chicken_650_egg_100p_bonus");
		idToCodeTable.put("434", "chicken_1150_egg_100p_bonus");
		idToCodeTable.put("435", "chicken_2500_egg_100p_bonus");

		idToCodeTable.put("330", "chicken_200000_gold_100p_bonus");
		idToCodeTable.put("331", "chicken_510000_gold_100p_bonus");
		idToCodeTable.put("332", "chicken_1080000_gold_100p_bonus");
		idToCodeTable.put("333", "chicken_3300000_gold_100p_bonus");
		idToCodeTable.put("334", "chicken_5855000_gold_100p_bonus");
		idToCodeTable.put("335", "chicken_12800000_gold_100p_bonus");		
		
		// Special egg SKUs exist only in the 436–438 range and have no gold counterpart.
		idToCodeTable.put("436", "chicken_special_200_egg");
		idToCodeTable.put("437", "chicken_special_500_egg");
		idToCodeTable.put("438", "chicken_special_1000_egg");

		// Reverse lookup used by getConsumableJsonList. For example "chicken_40_egg" gives "200",
		// matching idToCodeTable's "200" to "chicken_40_egg".
		codeToIDTable.put("chicken_40_egg", "200");
		codeToIDTable.put("chicken_100_egg", "201");
		codeToIDTable.put("chicken_210_egg", "202");
		codeToIDTable.put("chicken_650_egg", "203");
		codeToIDTable.put("chicken_1150_egg", "204");
		codeToIDTable.put("chicken_2500_egg", "205");
		
		codeToIDTable.put("chicken_200000_gold", "100");
		codeToIDTable.put("chicken_510000_gold", "101");
		codeToIDTable.put("chicken_1080000_gold", "102");
		codeToIDTable.put("chicken_3300000_gold", "103");
		codeToIDTable.put("chicken_5855000_gold", "104");
		codeToIDTable.put("chicken_12800000_gold", "105");
		
		codeToIDTable.put("chicken_40_egg_10p_bonus", "400");
		codeToIDTable.put("chicken_100_egg_10p_bonus", "401");
		codeToIDTable.put("chicken_210_egg_10p_bonus", "402");
		codeToIDTable.put("chicken_650_egg_10p_bonus", "403");
		codeToIDTable.put("chicken_1150_egg_10p_bonus", "404");
		codeToIDTable.put("chicken_2500_egg_10p_bonus", "405");
		
		codeToIDTable.put("chicken_200000_gold_10p_bonus", "300");
		codeToIDTable.put("chicken_510000_gold_10p_bonus", "301");
		codeToIDTable.put("chicken_1080000_gold_10p_bonus", "302");
		codeToIDTable.put("chicken_3300000_gold_10p_bonus", "303");
		codeToIDTable.put("chicken_5855000_gold_10p_bonus", "304");
		codeToIDTable.put("chicken_12800000_gold_10p_bonus", "305");		
		
		codeToIDTable.put("chicken_40_egg_20p_bonus", "406");
		codeToIDTable.put("chicken_100_egg_20p_bonus", "407");
		codeToIDTable.put("chicken_210_egg_20p_bonus", "408");
		codeToIDTable.put("chicken_650_egg_20p_bonus", "409");
		codeToIDTable.put("chicken_1150_egg_20p_bonus", "410");
		codeToIDTable.put("chicken_2500_egg_20p_bonus", "411");
		
		codeToIDTable.put("chicken_200000_gold_20p_bonus", "306");
		codeToIDTable.put("chicken_510000_gold_20p_bonus", "307");
		codeToIDTable.put("chicken_1080000_gold_20p_bonus", "308");
		codeToIDTable.put("chicken_3300000_gold_20p_bonus", "309");
		codeToIDTable.put("chicken_5855000_gold_20p_bonus", "310");
		codeToIDTable.put("chicken_12800000_gold_20p_bonus", "311");	
		
		codeToIDTable.put("chicken_40_egg_25p_bonus", "412");
		codeToIDTable.put("chicken_100_egg_25p_bonus", "413");
		codeToIDTable.put("chicken_210_egg_25p_bonus", "414");
		codeToIDTable.put("chicken_650_egg_25p_bonus", "415");
		codeToIDTable.put("chicken_1150_egg_25p_bonus", "416");
		codeToIDTable.put("chicken_2500_egg_25p_bonus", "417");
		
		codeToIDTable.put("chicken_200000_gold_25p_bonus", "312");
		codeToIDTable.put("chicken_510000_gold_25p_bonus", "313");
		codeToIDTable.put("chicken_1080000_gold_25p_bonus", "314");
		codeToIDTable.put("chicken_3300000_gold_25p_bonus", "315");
		codeToIDTable.put("chicken_5855000_gold_25p_bonus", "316");
		codeToIDTable.put("chicken_12800000_gold_25p_bonus", "317");	
		
		codeToIDTable.put("chicken_40_egg_30p_bonus", "418");
		codeToIDTable.put("chicken_100_egg_30p_bonus", "419");
		codeToIDTable.put("chicken_210_egg_30p_bonus", "420");
		codeToIDTable.put("chicken_650_egg_30p_bonus", "421");
		codeToIDTable.put("chicken_1150_egg_30p_bonus", "422");
		codeToIDTable.put("chicken_2500_egg_30p_bonus", "423");
		
		codeToIDTable.put("chicken_200000_gold_30p_bonus", "318");
		codeToIDTable.put("chicken_510000_gold_30p_bonus", "319");
		codeToIDTable.put("chicken_1080000_gold_30p_bonus", "320");
		codeToIDTable.put("chicken_3300000_gold_30p_bonus", "321");
		codeToIDTable.put("chicken_5855000_gold_30p_bonus", "322");
		codeToIDTable.put("chicken_12800000_gold_30p_bonus", "323");		
		
		codeToIDTable.put("chicken_40_egg_50p_bonus", "424");
		codeToIDTable.put("chicken_100_egg_50p_bonus", "425");
		codeToIDTable.put("chicken_210_egg_50p_bonus", "426");
		codeToIDTable.put("chicken_650_egg_50p_bonus", "427");
		codeToIDTable.put("chicken_1150_egg_50p_bonus", "428");
		codeToIDTable.put("chicken_2500_egg_50p_bonus", "429");
		
		codeToIDTable.put("chicken_200000_gold_50p_bonus", "324");
		codeToIDTable.put("chicken_510000_gold_50p_bonus", "325");
		codeToIDTable.put("chicken_1080000_gold_50p_bonus", "326");
		codeToIDTable.put("chicken_3300000_gold_50p_bonus", "327");
		codeToIDTable.put("chicken_5855000_gold_50p_bonus", "328");
		codeToIDTable.put("chicken_12800000_gold_50p_bonus", "329");
		
		codeToIDTable.put("chicken_40_egg_100p_bonus", "430");
		codeToIDTable.put("chicken_100_egg_100p_bonus", "431");
		codeToIDTable.put("chicken_210_egg_100p_bonus", "432");
		codeToIDTable.put("chicken_650_egg_100p_bonus", "433");
		codeToIDTable.put("chicken_1150_egg_100p_bonus", "434");
		codeToIDTable.put("chicken_2500_egg_100p_bonus", "435");

		codeToIDTable.put("chicken_200000_gold_100p_bonus", "330");
		codeToIDTable.put("chicken_510000_gold_100p_bonus", "331");
		codeToIDTable.put("chicken_1080000_gold_100p_bonus", "332");
		codeToIDTable.put("chicken_3300000_gold_100p_bonus", "333");
		codeToIDTable.put("chicken_5855000_gold_100p_bonus", "334");
		codeToIDTable.put("chicken_12800000_gold_100p_bonus", "335");
		
		
		codeToIDTable.put("chicken_special_200_egg", "436");
		codeToIDTable.put("chicken_special_500_egg", "437");
		codeToIDTable.put("chicken_special_1000_egg", "438");
	}

	/**
	 * Returns at once and defers the work to consumeHandler, so the inventory query and consumes
	 * happen later on the handler's thread.
	 */
	@Override
	public void consume(String orderId) {
		Bundle data = new Bundle();
		data.putString("order_id", orderId);
		Message msg = new Message();
		msg.what = CONSUME;
		msg.setData(data);
		// A null orderId still gets through, because the handler turns a missing id into "0".
		consumeHandler.sendMessage(msg);		
	}

	/**
	 * Serializes mConsumables as {"list":[...]}, one object per recorded purchase. For a purchase
	 * of "chicken_40_egg" the record has item_no "200" and pid "chicken_40_egg".
	 */
	@Override
	public String getConsumableJsonList() {
		JSONObject	jsob = new JSONObject(); 
		JSONArray	jsarr = new JSONArray(); 

		try {
			for(int i=0;i<mConsumables.size();i++){
				Purchase purchase = mConsumables.get(i);
				JSONObject	objRecord = new JSONObject();
				// A SKU missing from codeToIDTable yields null here, and org.json's put removes
				// the key for a null value, so that record has no item_no.
				objRecord.put("item_no", codeToIDTable.get(purchase.getSku()));
				objRecord.put("phone", "00011112222");
				objRecord.put("order_id", purchase.getOrderId());
				objRecord.put("pid", purchase.getSku());
				objRecord.put("data", purchase.getOriginalJson());
				objRecord.put("sigature", purchase.getSignature());
				jsarr.put(objRecord);						
			}
			// If an exception is thrown before this line, "list" is never added, and the method
			// logs the error and returns the empty object "{}".
			jsob.put("list", jsarr);
			
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(mDebugTag, "Error parsing data "+e.toString());
		}
		// Purchases consumed more than once across calls appear more than once, since the list is
		// not deduplicated.
		return jsob.toString();
	}

	
	/**
	 * Only writes when debug logging was enabled in the constructor; error logs elsewhere use
	 * Log.e directly and are always written.
	 */
	void logDebug(String msg) {
		if(mDebugLog == false )
			return;
		
		Log.d(mDebugTag, msg);
	}

	/**
	 * Reports the inverse of the helper's async-in-progress flag; mHelper is assigned in the
	 * constructor, so this can be called at any time after construction.
	 */
	@Override
	public boolean isConsumeAsyncEnd() {
		return !mHelper.getAsyncInProcess();
	}
	
}
