/*
 * Bridges purchase requests from the game to the IapPlugin payment plugin and reports every
 * outcome to InAppPurchaseJNI.onActivityResult under request code 100. purchase turns a game item
 * id into a store product code and sends the request. The plugin's callback later parses the JSON
 * reply: a success builds a result Intent, and every failure sends RESULT_CANCELED. The two lookup
 * tables filled by the constructor hold the id mapping in both directions.
 */
package kr.co.briredex.ct3.glbal.iab.skt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.HashMap;

import kr.co.briredex.ct3.glbal.iab.InAppInterface;
import kr.co.briredex.ct3.glbal.jni.InAppPurchaseJNI;
import kr.co.briredex.ct3.glbal.util.DeviceInfo;

public class SktIapHandler implements InAppInterface {

	private final static String APPID = "YOUR_APP_ID"; // AppStore Release

	static final String TAG = SktIapHandler.class.getSimpleName();

	// Variable
	private String mRequestId;
	/**
	 * Maps the game's item ids to store product codes for outgoing requests. codeToIDTable holds
	 * the exact inverse so a purchase result can be mapped back, so both tables must change
	 * together.
	 */
	private HashMap<String, String> idToCodeTable = new HashMap<String, String>();
	private HashMap<String, String> codeToIDTable = new HashMap<String, String>();

	// DI
	private DeviceInfo mPhoneInfo;
	/**
	 * Obtained once in the constructor and shared by every payment request this handler sends.
	 */
	private IapPlugin mPlugin;

	public SktIapHandler(Context context) {
		createPurchaseList();

		mPhoneInfo = new DeviceInfo(context);
		mPlugin = IapPlugin.getPlugin(context,
				"release");
	}

	/**
	 * Returns true only when the plugin accepted the request and returned a non-empty request id.
	 * The purchase outcome itself arrives later through the callback, which ends in
	 * finishWithComplete or finishWithFail.
	 */
	@Override
	public boolean purchase(String id, int cost) {
		boolean result = false;

		// 요청
		String params = makeRequest(id);
		Bundle bundle = mPlugin.sendPaymentRequest(params,
				new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(IapResponse data) {
						// An absent or empty body counts as a failure before any parsing is
						// attempted.
						if (data == null || data.getContentLength() <= 0) {
							finishWithFail("onResponse() response data is null");
							return;
						}

						Response response = ConverterFactory.getConverter()
								.fromJson(data.getContentToString());

						if(response == null) {
							finishWithFail("Invalid response data");
							return;
						}
						
						StringBuffer strBuffer = new StringBuffer();
						strBuffer.append("onResponse() ").append("\n");
						strBuffer.append("From:" + data.getContentToString())
								.append("\n")
								.append("To:" + response.toString());
						Log.d(TAG, strBuffer.toString());
						
						// Only the result code "0000" counts as success. Any other code, even in a
						// well-formed reply, reports a cancellation.
						if (!response.result.code.equals("0000")) {
							finishWithFail("Failed to request to purchase a item");
							return;
						}

						finishWithComplete(response);
					}

					@Override
					public void onError(String reqid, String errcode,
							String errmsg) {
						// Plugin-level errors carry no Response, so only the identifiers are
						// logged before the cancellation is sent.
						finishWithFail("onError() identifier:" + reqid
								+ " code:" + errcode + " msg:" + errmsg);
					}

				});

		// An immediate failure is reported twice: the caller gets false, and the JNI side also
		// receives a cancellation through finishWithFail.
		if (bundle == null) {
			finishWithFail("Request failure (1)");
			return result;
		} else {
			// The request id is read from the Bundle key "req.id". A null or empty value means the
			// plugin did not accept the request.
			mRequestId = bundle.getString("req.id");
			if (mRequestId == null || mRequestId.length() == 0) {
				finishWithFail("Request failure (2)");
				return result;
			}
		}

		result = true;

		return result;
	}

	/**
	 * Builds the payment parameters. The game id is swapped for its product code through
	 * idToCodeTable, so "100" becomes "0910015313", while product_name, tid and bpinfo are sent
	 * empty.
	 */
	private String makeRequest(String id) {
		ParamsBuilder builder = new ParamsBuilder();
		builder.put("appid", APPID);
		builder.put("product_id", idToCodeTable.get(id));
		builder.put("product_name", "");
		builder.put("tid", "");
		builder.put("bpinfo", "");
		return builder.build();
	}

	@Override
	public void revoke() {
	}

	/**
	 * Packs the purchase into an Intent under the fixed keys a to f and hands it to the JNI layer
	 * with request code 100 and RESULT_OK. Only the first product in the response is used. Its
	 * code is mapped back to the game id, so a code missing from codeToIDTable leaves the "a"
	 * extra null.
	 */
	public void finishWithComplete(Response response) {
		Log.d("IAP", "Finish with success.");
		final Intent resultIntent = new Intent();
		resultIntent.putExtra("RESULT_CODE", "100");
		Response.Product p = response.result.product.get(0);
		resultIntent.putExtra("a", codeToIDTable.get(p.id));
		resultIntent.putExtra("b", p.id);
		resultIntent.putExtra("c", mPhoneInfo.getPhoneNumber());
		resultIntent.putExtra("d", response.result.txid);
		resultIntent.putExtra("e", response.toString());
		resultIntent.putExtra("f", response.result.receipt);

		Log.d("IAP", "Result : " + resultIntent.getStringExtra("a") + ", " +
				resultIntent.getStringExtra("b") + ", " +
				resultIntent.getStringExtra("c") + ", " +
				resultIntent.getStringExtra("d") + ", " +
				resultIntent.getStringExtra("e") + ", " +
				resultIntent.getStringExtra("f"));
		InAppPurchaseJNI.onActivityResult(100, Activity.RESULT_OK, resultIntent);
	}

	/**
	 * Every failure path ends here. The JNI side receives request code 100 with RESULT_CANCELED
	 * and no Intent, so the message reaches only the log.
	 */
	public void finishWithFail(String msg) {
		Log.d(TAG, "Finish with fail. " + msg);
		InAppPurchaseJNI.onActivityResult(100, Activity.RESULT_CANCELED, null);
	}

	/**
	 * Each pair appears once in each direction: "200" maps to "0910015321" and "0910015321" maps
	 * back to "200". An entry added to only one table breaks either the request lookup or the
	 * result lookup.
	 */
	private void createPurchaseList() {

		idToCodeTable.put("200", "0910015321");
		idToCodeTable.put("201", "0910015322");
		idToCodeTable.put("202", "0910015324");
		idToCodeTable.put("203", "0910015325");
		idToCodeTable.put("204", "0910015326");
		idToCodeTable.put("205", "0910015328");

		idToCodeTable.put("100", "0910015313");
		idToCodeTable.put("101", "0910015314");
		idToCodeTable.put("102", "0910015315");
		idToCodeTable.put("103", "0910015317");
		idToCodeTable.put("104", "0910015319");
		idToCodeTable.put("105", "0910015320");

		idToCodeTable.put("400", "0910015347");
		idToCodeTable.put("401", "0910015348");
		idToCodeTable.put("402", "0910015349");
		idToCodeTable.put("403", "0910015350");
		idToCodeTable.put("404", "0910015351");
		idToCodeTable.put("405", "0910015352");

		idToCodeTable.put("300", "0910015329");
		idToCodeTable.put("301", "0910015330");
		idToCodeTable.put("302", "0910015331");
		idToCodeTable.put("303", "0910015332");
		idToCodeTable.put("304", "0910015333");
		idToCodeTable.put("305", "0910015334");

		idToCodeTable.put("406", "0910015353");
		idToCodeTable.put("407", "0910015354");
		idToCodeTable.put("408", "0910015355");
		idToCodeTable.put("409", "0910015356");
		idToCodeTable.put("410", "0910015357");
		idToCodeTable.put("411", "0910015358");

		idToCodeTable.put("306", "0910015335");
		idToCodeTable.put("307", "0910015336");
		idToCodeTable.put("308", "0910015337");
		idToCodeTable.put("309", "0910015338");
		idToCodeTable.put("310", "0910015339");
		idToCodeTable.put("311", "0910015340");

		idToCodeTable.put("412", "0910015359");
		idToCodeTable.put("413", "0910015360");
		idToCodeTable.put("414", "0910015361");
		idToCodeTable.put("415", "0910015362");
		idToCodeTable.put("416", "0910015363");
		idToCodeTable.put("417", "0910015364");

		idToCodeTable.put("312", "0910015341");
		idToCodeTable.put("313", "0910015342");
		idToCodeTable.put("314", "0910015343");
		idToCodeTable.put("315", "0910015344");
		idToCodeTable.put("316", "0910015345");
		idToCodeTable.put("317", "0910015346");

		codeToIDTable.put("0910015321", "200");
		codeToIDTable.put("0910015322", "201");
		codeToIDTable.put("0910015324", "202");
		codeToIDTable.put("0910015325", "203");
		codeToIDTable.put("0910015326", "204");
		codeToIDTable.put("0910015328", "205");

		codeToIDTable.put("0910015313", "100");
		codeToIDTable.put("0910015314", "101");
		codeToIDTable.put("0910015315", "102");
		codeToIDTable.put("0910015317", "103");
		codeToIDTable.put("0910015319", "104");
		codeToIDTable.put("0910015320", "105");

		codeToIDTable.put("0910015347", "400");
		codeToIDTable.put("0910015348", "401");
		codeToIDTable.put("0910015349", "402");
		codeToIDTable.put("0910015350", "403");
		codeToIDTable.put("0910015351", "404");
		codeToIDTable.put("0910015352", "405");

		codeToIDTable.put("0910015329", "300");
		codeToIDTable.put("0910015330", "301");
		codeToIDTable.put("0910015331", "302");
		codeToIDTable.put("0910015332", "303");
		codeToIDTable.put("0910015333", "304");
		codeToIDTable.put("0910015334", "305");

		codeToIDTable.put("0910015353", "406");
		codeToIDTable.put("0910015354", "407");
		codeToIDTable.put("0910015355", "408");
		codeToIDTable.put("0910015356", "409");
		codeToIDTable.put("0910015357", "410");
		codeToIDTable.put("0910015358", "411");

		codeToIDTable.put("0910015335", "306");
		codeToIDTable.put("0910015336", "307");
		codeToIDTable.put("0910015337", "308");
		codeToIDTable.put("0910015338", "309");
		codeToIDTable.put("0910015339", "310");
		codeToIDTable.put("0910015340", "311");

		codeToIDTable.put("0910015359", "412");
		codeToIDTable.put("0910015360", "413");
		codeToIDTable.put("0910015361", "414");
		codeToIDTable.put("0910015362", "415");
		codeToIDTable.put("0910015363", "416");
		codeToIDTable.put("0910015364", "417");

		codeToIDTable.put("0910015341", "312");
		codeToIDTable.put("0910015342", "313");
		codeToIDTable.put("0910015343", "314");
		codeToIDTable.put("0910015344", "315");
		codeToIDTable.put("0910015345", "316");
		codeToIDTable.put("0910015346", "317");
	}

}
