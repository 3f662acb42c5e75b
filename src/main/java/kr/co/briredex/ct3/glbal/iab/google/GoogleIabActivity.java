/*
 * Runs one Google Play in-app billing transaction as an Activity and hands the outcome back to the
 * launching screen through setResult. onCreate reads the product number and cost from the
 * launching intent, fills two lookup tables that mirror each other between game product numbers
 * and store SKUs, then starts IabHelper setup with a SetupListener that holds this activity.
 * purchase and revoke do not do the work themselves: they post BUY or REVOKE messages to a
 * PurchaseHandler. The finishWith methods set the result and mFinishFlag before calling finish, so
 * the overridden finish reports a cancel only when none of them ran.
 */
package kr.co.briredex.ct3.glbal.iab.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import kr.co.briredex.ct3.glbal.iab.InAppInterface;
import kr.co.briredex.ct3.glbal.iab.google.util.IabHelper;
import kr.co.briredex.ct3.glbal.iab.google.util.Purchase;
import kr.co.briredex.ct3.glbal.util.DeviceInfo;

public class GoogleIabActivity extends Activity implements InAppInterface {

	private final String APP_BASE64_PUBLIC_KEY = "aa";
	/**
	 * These are the Message.what values that tell the purchase handler which request was posted.
	 * They are public static but not final, so reassigning either one changes what purchase and
	 * revoke send.
	 */
	public static int BUY = 1;
	public static int REVOKE = 2;
	/** key: 게임내부 코드, value: 구글 구매시트 아이디 */
	HashMap<String, String> idToCodeTable = new HashMap<String, String>();
	/**
	 * This is the reverse of idToCodeTable, keyed by store SKU. finishWithComplete uses it to turn
	 * the SKU of a finished purchase back into the game product number, for example
	 * "chicken_40_egg" gives "200". A SKU missing from this map makes the "a" extra null.
	 */
	private HashMap<String, String> codeToIDTable = new HashMap<String, String>();
	private DeviceInfo phoneInfo;
	/**
	 * mId and mCost hold the product number and parsed cost from the launching intent. Like helper
	 * and consumables they are package-private, so other classes in this package can read them.
	 */
	String mId;
	int mCost;
	IabHelper helper;
	List<Purchase> consumables = new LinkedList<Purchase>();
	/**
	 * Each finishWith method sets this to true just before calling finish. While it is false,
	 * finish treats the exit as a cancel.
	 */
	private boolean mFinishFlag = false;

	@Override
	public void finish() {
		// 결과가 설정되지 않은 채 종료되면 취소로 처리
		if (!mFinishFlag) {
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	/**
	 * Builds the success result for a finished purchase. RESULT_CODE "100" is
	 * InAppInterface.PURCHASE_CODE as a string. "a" is the game product number found through
	 * codeToIDTable, "b" the SKU, "c" a fixed string, "d" the order id, "e" the raw purchase JSON
	 * and "f" its signature.
	 */
	public void finishWithComplete(Purchase purchase) {
		Intent intent = new Intent();
		intent.putExtra("RESULT_CODE", "100");
		intent.putExtra("a", codeToIDTable.get(purchase.getSku()));
		intent.putExtra("b", purchase.getSku());
		intent.putExtra("c", "00011112222");
		intent.putExtra("d", purchase.getOrderId());
		intent.putExtra("e", purchase.getOriginalJson());
		intent.putExtra("f", purchase.getSignature());
		setResult(RESULT_OK, intent);
		// The flag must be set before finish runs, otherwise the finish override would overwrite
		// this RESULT_OK with RESULT_CANCELED.
		mFinishFlag = true;

		finish();
	}

	/**
	 * This is an explicit failure. It reports the same RESULT_CANCELED as an exit with no result
	 * set, but it sets the flag so finish leaves the result alone.
	 */
	public void finishWithFail() {
		setResult(RESULT_CANCELED);
		mFinishFlag = true;

		finish();
	}

	/**
	 * Reports a finished revoke with RESULT_OK and code "101", and puts no other extras in the
	 * intent.
	 */
	public void finishWithRevokeComplete(Purchase purchase) {
		Intent intent = new Intent();
		intent.putExtra("RESULT_CODE", "101");
		setResult(RESULT_OK, intent);
		mFinishFlag = true;

		finish();
	}

	/**
	 * Has the same shape as finishWithRevokeComplete but uses code "102", so the caller can tell
	 * the two revoke outcomes apart by RESULT_CODE.
	 */
	public void finishWithRevokeDone() {
		Intent intent = new Intent();
		intent.putExtra("RESULT_CODE", "102");
		setResult(RESULT_OK, intent);
		mFinishFlag = true;

		finish();
	}

	/**
	 * IabHelper gets the first look at every activity result, and only results it returns false
	 * for reach the default Activity handling. This relies on onCreate having created helper.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!helper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read from a copy of the launching intent. Integer.parseInt throws
		// NumberFormatException if PARAM_COST is missing or not a decimal integer, which ends
		// onCreate before helper is created.
		Intent intent = new Intent(getIntent());
		mId = intent.getStringExtra("PARAM_NO");
		mCost = Integer.parseInt(intent.getStringExtra("PARAM_COST"));
		// Both tables are filled before setup starts, so they are in place before any later
		// callback looks up a SKU or product number.
		createPurchaseList();

		phoneInfo = new DeviceInfo(this);
		helper = new IabHelper(this, APP_BASE64_PUBLIC_KEY);
		// The SetupListener gets a reference to this activity, so whatever runs after setup works
		// from that listener rather than from onCreate.
		helper.startSetup(new SetupListener(this));
	}

	/**
	 * Fills both maps with the same pairs in opposite directions. Numbers in the 200s and 400s map
	 * to egg SKUs, the 100s and 300s to gold SKUs, and 436 to 438 to the special SKUs. A new
	 * product has to go into both maps, or a lookup in one direction returns null.
	 */
	private void createPurchaseList() {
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
		idToCodeTable.put("436", "chicken_special_200_egg");
		idToCodeTable.put("437", "chicken_special_500_egg");
		idToCodeTable.put("438", "chicken_special_1000_egg");
		// Each entry from here on must mirror one idToCodeTable entry above: this map's key is
		// that entry's value, and its value is that entry's key.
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
	 * helper can still be null here if onCreate stopped early, for example on a bad PARAM_COST, so
	 * the null check prevents a NullPointerException while the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		if (helper != null) {
			helper.dispose();
		}
		super.onDestroy();
	}

	/**
	 * This handler is created when the activity instance is constructed. purchase and revoke queue
	 * their requests on it instead of calling IabHelper directly.
	 */
	private Handler purchaseHandler = new PurchaseHandler(this);

	/**
	 * Posts a BUY message that carries only the id, under the key "id". It returns true once the
	 * message is sent, before any purchase outcome exists, so the return value says nothing about
	 * whether the purchase succeeded.
	 */
	@Override
	public boolean purchase(String id, int cost) {
		Message msg = new Message();
		msg.what = BUY;
		msg.getData().putString("id", id);
		purchaseHandler.sendMessage(msg);
		Log.d("IAB", "TRY BUY : " + id);

		return true;
	}

	/**
	 * Posts a REVOKE message with no data. What revoking does is decided by whoever handles the
	 * message.
	 */
	@Override
	public void revoke() {
		Message msg = new Message();
		msg.what = REVOKE;
		purchaseHandler.sendMessage(msg);
		Log.d("IAB", "TRY REVOKE");
	}

	/**
	 * Both listeners are created at construction with a reference to this activity. They sit in
	 * package-private fields so code elsewhere in this package can reach them.
	 */
	IabHelper.OnConsumeFinishedListener consumeFinishedOnStartListener = new ConsumeFinishedOnStartListener(this);
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedListener(this);
}
