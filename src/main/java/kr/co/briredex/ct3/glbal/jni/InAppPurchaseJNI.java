/*
 * Connects native game code to Google Play Billing. Init stores the activity and handler, fills
 * the item-number-to-product-id table and connects; a successful connection then fetches product
 * details and reconciles owned purchases. purchase(no) starts the billing flow on the handler's
 * thread. Results arrive in purchasesUpdatedListener, which records them in mPurchases and reports
 * success or failure to native code. Native code then consumes an order with
 * requestCompletePurchase or reads owned purchases as JSON with getUncompletePurchaseList. All
 * state is static and shared by these calls, and onPause/onResume control whether reconciliation
 * runs.
 */
package kr.co.briredex.ct3.glbal.jni;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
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
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseJNI {
	
	static final String TAG = "InAppPurchaseJNI";
	/**
	 * Success callback: item number taken from mNo at report time, first product id, the fixed
	 * literal "00011112222" as phone, order id, raw purchase JSON and signature.
	 */
	public static  native void nativeOnCompletePurchase(String no, String productId, String phone, String orderId, String data, String sigature);
	public static  native void nativeOnFailPurchase();
	//logical parameter.
	static final int RC_REQUEST = 10001;
	
	private static Activity mainActivity;
	private static Handler mainHandler;

	private static BillingClient billingClient;

	/**
	 * Purchases seen so far, searched by order id. The listener and checkPurchaseList add or
	 * replace entries, a consume removes one, and getUncompletePurchaseList replaces the whole
	 * list with its query result.
	 */
	private static List<Purchase> mPurchases = new LinkedList<Purchase>();
	/**
	 * Stays null until the product details query succeeds; purchase() does nothing while it is
	 * null.
	 */
	private static List<ProductDetails> mProductDetailsList;

	/**
	 * Set by onPause and cleared by onResume; checkPurchaseList returns early while it is true.
	 */
	private static boolean bPause = false;
	/**
	 * Becomes true only after a successful setup, so checkPurchaseList cannot query before the
	 * client is connected.
	 */
	private static boolean bBillingReady = false;

	/**
	 * Rebuilt at the start of every getUncompletePurchaseList call and filled inside its query
	 * callback.
	 */
	private static JSONObject root = new JSONObject();
	private static JSONArray arr = new JSONArray();

	/**
	 * Maps item numbers as decimal strings to product ids; mSkuList holds the same ids and is the
	 * product list sent in the details query.
	 */
	private static HashMap<String, String> mSkuMap = new HashMap<>();
	private static List<String> mSkuList = new ArrayList<>();

	// purchase information
	private static String mNo = "";
	
	/**
	 * Handles results of launched flows. An order id already in mPurchases is re-reported only if
	 * the Purchase differs from the stored one, so an identical repeat stays silent. An unknown
	 * order id is appended and reported. A non-OK code or null list gives one nativeOnFailPurchase
	 * for the whole update.
	 */
	private static final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
				for (int i = 0; i < purchases.size(); i++) {
					Purchase purchase = purchases.get(i);
					boolean bNew = true;

					for (int j = 0; j < mPurchases.size(); j++) {

						Purchase purchase2 = mPurchases.get(j);
						
						if (purchase.getOrderId().equals(purchase2.getOrderId())) {
							bNew = false;
							// A purchase first seen as PENDING reports a failure; when it later
							// arrives as PURCHASED it no longer equals the stored copy, so it is
							// replaced and reported as complete.
							if (!purchase.equals(purchase2)) {
								mPurchases.set(j, purchase);
								Log.d(TAG, "BillingSuccess : "+purchase.getOrderId());

								switch (purchase.getPurchaseState()) {

									case Purchase.PurchaseState.PURCHASED:
										// Only the first product id is passed, even when a
										// purchase lists several.
										String pid = purchase.getProducts().get(0);   
										nativeOnCompletePurchase(mNo, pid, "00011112222", purchase.getOrderId(),
												purchase.getOriginalJson(), purchase.getSignature());		
										break;

									case Purchase.PurchaseState.PENDING:
									case Purchase.PurchaseState.UNSPECIFIED_STATE:
									// The literal 4 is treated the same as PENDING and
									// UNSPECIFIED_STATE.
									case 4:
										nativeOnFailPurchase();
										break;
								}
							}
							// Stops the search once the order id has matched, whether or not
							// anything changed.
							break;
						}
					}
					if (bNew) {
						mPurchases.add(purchase);
						Log.d(TAG, "BillingSuccess : "+purchase.getOrderId());

						switch (purchase.getPurchaseState()) {
							case Purchase.PurchaseState.PURCHASED:
								String pid = purchase.getProducts().get(0);   
								nativeOnCompletePurchase(mNo, pid, "00011112222", purchase.getOrderId(),
										purchase.getOriginalJson(), purchase.getSignature());
								break;

							case Purchase.PurchaseState.PENDING:
							case Purchase.PurchaseState.UNSPECIFIED_STATE:
							case 4:
								nativeOnFailPurchase();
								break;
						}
					}
				}
			} else {
				// Handle any other error codes.
				complain("Error purchasing: " + billingResult.getResponseCode());
				nativeOnFailPurchase();
			}
		}
	};
	
	
	/**
	 * Must run before purchase, requestCompletePurchase and getUncompletePurchaseList, which use
	 * mainHandler and billingClient.
	 */
	public static void Init( Activity activity, Handler handler){
		mainHandler = handler;
		mainActivity = activity;

		// The table is filled first because the setup callback's details query reads mSkuList.
		setSkuDetailsList();
		startConnect();
	}

	/**
	 * Builds a new client on each call and overwrites billingClient. A disconnect is only logged
	 * and does not reconnect.
	 */
	public static void startConnect(){
		billingClient = BillingClient.newBuilder(mainActivity)
				.setListener(purchasesUpdatedListener)
				.enablePendingPurchases()
				.build();

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Product details are requested and bBillingReady is set before checkPurchaseList
				// runs, because that method returns early unless the connection is ready.
				if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
					getSkuDetailList();
					bBillingReady = true;
					checkPurchaseList();
				}
				else{
					complain("Error Start Connect. ErrorCode: "+billingResult.getResponseCode());
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				complain("BillingSeviceDisconnected");
			}
		});
	}

	/**
	 * Wraps one ProductDetails in flow params and launches the flow on mainActivity. Only the
	 * launch code is checked here; the purchase outcome arrives later in purchasesUpdatedListener.
	 * Exceptions thrown while building or launching reach purchase()'s catch.
	 */
	private static void doBillingFlow(ProductDetails productDetail) {
		ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
				new ArrayList<>();

		productDetailsParamsList.add(
				BillingFlowParams.ProductDetailsParams.newBuilder()
						// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
						.setProductDetails(productDetail)
						.build()
		);

		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsParamsList)
				.build();

		// Launch the billing flow
		BillingResult billingResult = billingClient.launchBillingFlow(mainActivity, billingFlowParams);

		int responseCode = billingResult.getResponseCode();

		if(responseCode != BillingClient.BillingResponseCode.OK) {
			complain("Error Billing Flow. ErrorCode: "+responseCode);
		}
	}

	/**
	 * Consumes by purchase token. On OK it removes the first mPurchases entry whose product list
	 * equals this purchase's, matching by products rather than order id, and makes no native call.
	 * Any other code logs and calls nativeOnFailPurchase.
	 */
	private static void handlePurchase(final Purchase purchase) {
		ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				Log.d(TAG, "code"+billingResult.getResponseCode());

				// Handle the success of the consume operation.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

					for (int i = 0; i < mPurchases.size(); i++) {
						Purchase p = mPurchases.get(i);

						if (p.getProducts().equals(purchase.getProducts())) {					
							// Breaking right after removal prevents the index loop from running on
							// the shifted list.
							mPurchases.remove(p);
							break;
						}
					}
					Log.d(TAG, "ConsumeSuccess");
					Log.d(TAG, "purchase detail :" + purchase.getProducts());

				} else {
					complain("Error while consuming: " + billingResult.getResponseCode());
					nativeOnFailPurchase();
				}
			}
		};
		billingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * Sends one INAPP details query for every id in mSkuList. Only an OK response with a non-null
	 * list replaces mProductDetailsList, so a failed query leaves earlier details in place.
	 */
	private static void getSkuDetailList() {
		// Create a new ArrayList to hold the products for which you want to query product details.
		List<QueryProductDetailsParams.Product> products = new ArrayList<>();

		// Loop through each productId and add it to the products list.
		for (String id : mSkuList) {
			products.add(
					QueryProductDetailsParams.Product.newBuilder()
							.setProductId(id)
							.setProductType(BillingClient.ProductType.INAPP)
							.build()
			);
		}

		// Build the query parameters.
		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
				.setProductList(products)
				.build();

		// Query the product details.
		billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// Handle the response, which includes the product details.
					if(productDetailsList != null) {
						// 여기서 데이터 리스트 확인.
						Log.d(TAG, "InApp Product data : " + productDetailsList.size());
						for (int i = 0; i < productDetailsList.size(); i++) {
							ProductDetails productDetails = productDetailsList.get(i);
							// getOneTimePurchaseOfferDetails is used because every queried product
							// is INAPP.
							Log.d(TAG, productDetails.getProductId() + ": " + productDetails.getTitle() + ", " + productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
						}
						mProductDetailsList = productDetailsList;
					} else {
						complain("InApp Product data Not found");
					}
				} else {
					// Handle any errors that occurred.
					complain("Error Product error. ErrorCode: "+billingResult.getResponseCode());
				}
			}
		});
	}

	/**
	 * Posts to mainHandler, so the lookup and launch run on that handler's thread. The lookup goes
	 * item number → string → mSkuMap → product id → matching ProductDetails; for example
	 * purchase(201) looks for "chicken_100_egg". An unknown number makes mSkuMap.get return null,
	 * nothing matches, and detail stays null.
	 */
	public static void purchase(final int no){

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// mNo is set before the null check, so later reports use this number even if no
				// flow starts.
				mNo = Integer.toString(no);

				if(mProductDetailsList != null){
					Log.d(TAG, "purchase start");

					ProductDetails detail = null;
					for (int n = 0; n < mProductDetailsList.size(); n++) {
						if (mProductDetailsList.get(n).getProductId().equals(mSkuMap.get(mNo))) {
							detail = mProductDetailsList.get(n);
							break;
						}
					}

					try {
						doBillingFlow(detail);
					} catch (Exception e) {
						complain("Error launching purchase flow. Another async operation in progress.");
						return;
					}
				}
			}
		});
	}

	/**
	 * Copied into a final local so the posted Runnable can use it.
	 */
	public static void requestCompletePurchase(String orderID){
		final String ODID = orderID;

		mainHandler.post(new Runnable() {
			@Override
			public void run() {

				Purchase purchase = null;
				// The order must already be in mPurchases from the listener, checkPurchaseList or
				// getUncompletePurchaseList. Otherwise native code receives a failure.
				for (int n = 0; n < mPurchases.size(); n++) {
					Purchase p = mPurchases.get(n);
					if (p.getOrderId().equals(ODID)) {
						purchase = p;
						break;
					}
				}

				if (purchase == null) {
					complain("Error consuming gas. OrderId " + ODID +" is not exist.");
					nativeOnFailPurchase();
					return;
				}

				try {
					handlePurchase(purchase);
				} catch (Exception e) {
					complain("Error consuming gas. Another async operation in progress.");
				}
			}
		});
	}

	/**
	 * Waits for the query's answer. The game calls this on its GL thread, which has no Looper, so
	 * the answer comes on the main looper; a caller on a Looper thread would block its own answer
	 * and gets "{}" after the wait.
	 */
	public static String getUncompletePurchaseList(){
		// Fresh objects keep results from an earlier call out of this one's output.
		root = new JSONObject();
		arr = new JSONArray();
		final CountDownLatch latch = new CountDownLatch(1);

		QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build();

		billingClient.queryPurchasesAsync(
				queryPurchasesParams,
				new PurchasesResponseListener() {
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						// process returned purchase list, e.g. display the plans user owns
						try {
							// The list is replaced wholesale, so later duplicate checks compare
							// against this query result.
							mPurchases = purchases;

							for (int i = 0; i < mPurchases.size(); i++) {
								Purchase purchase = purchases.get(i);

								// Pending purchases are left out of the JSON but stay in
								// mPurchases.
								if(purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
									JSONObject object = purchase2Json(purchase);
									arr.put(object);
								}
							}

							root.put("value", arr);
							Log.d(TAG, "checkPurchaseList" + mPurchases);

						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "Error parsing data "
									+ e.toString());
						}
						// Counted down outside the try so the wait also ends when building the
						// JSON throws.
						latch.countDown();
					}
				}
		);
		try {
			// The wait is capped at 5 seconds and its timeout result is ignored; whatever root
			// holds at that point is returned.
			latch.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return root.toString();
	}
	
	// check PurchaseList
	private static void checkPurchaseList(){
		// Like purchasesUpdatedListener, but it acts only on PURCHASED and UNSPECIFIED_STATE, so
		// new or changed PENDING purchases are recorded without any native call.
		Log.d(TAG, "checkPurchaseList CHECK START");

		// onResume before setup has finished does nothing here; the setup callback runs the check
		// once bBillingReady is true.
		if(bPause || !bBillingReady){
			Log.d(TAG, "checkPurchaseList FAIL");
			return;
		}

		QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build();

		billingClient.queryPurchasesAsync(
				queryPurchasesParams,
				new PurchasesResponseListener() {
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

						try {
							Log.d(TAG, "Purchases size = "+purchases.size());

							// Each purchase is matched to mPurchases by order id, as in
							// purchasesUpdatedListener.
							for (int i = 0; i < purchases.size(); i++) {
								boolean bNew = true;
								Purchase purchase = purchases.get(i);

								for (int j = 0; j < mPurchases.size(); j++) {

									Purchase purchase2 = mPurchases.get(j);
									if (purchase.getOrderId().equals(purchase2.getOrderId())) {
										bNew = false;

										if (!purchase.equals(purchase2)) {
											mPurchases.set(j, purchase);

											switch (purchase.getPurchaseState()) {

												case Purchase.PurchaseState.PURCHASED:
													Log.d(TAG, "OnResume PURCHASED");
													String pid = purchase.getProducts().get(0);  
													nativeOnCompletePurchase(mNo,pid,"00011112222", purchase.getOrderId(),
															purchase.getOriginalJson(), purchase.getSignature());
													break;

												case Purchase.PurchaseState.UNSPECIFIED_STATE:
													Log.d(TAG, "OnResume UNSPECIFIED_STATE");
													nativeOnFailPurchase();
													break;
											}
										}
										break;
									}
								}
								if (bNew) {
									mPurchases.add(purchase);
									switch (purchase.getPurchaseState()) {
										case Purchase.PurchaseState.PURCHASED:
											Log.d(TAG, "OnResume PURCHASED");
											String pid = purchase.getProducts().get(0);  
											nativeOnCompletePurchase(mNo, pid, "00011112222", purchase.getOrderId(),
													purchase.getOriginalJson(), purchase.getSignature());
											break;

										case Purchase.PurchaseState.UNSPECIFIED_STATE:
											Log.d(TAG, "OnResume UNSPECIFIED_STATE");
											nativeOnFailPurchase();
											break;
									}
								}
							}
						} catch (Exception e) {
							// A failure, for example a null purchases list, is only logged and no
							// native callback is made.
							e.printStackTrace();
							Log.e(TAG, "Error parsing data " + e.toString());
						}
					}
				}
		);
	}



	/**
	 * "pid" holds all product ids as a JSON array, unlike the single id passed to
	 * nativeOnCompletePurchase. "item_no" is the current mNo, not a number stored with the
	 * purchase. A null purchase gives "0" for every key.
	 */
	private static JSONObject purchase2Json(Purchase purchase) {
		JSONObject object = new JSONObject();

		try {
			if (purchase != null) {
				object.put("item_no", mNo);
				object.put("phone", "00011112222");
				object.put("orderId", purchase.getOrderId());
				object.put("pid", new JSONArray(purchase.getProducts()));
				object.put("data", purchase.getOriginalJson());
				object.put("sigature", purchase.getSignature());
			} else {
				object.put("item_no", "0");
				object.put("phone", "0");
				object.put("orderId", "0");
				object.put("pid", "0");
				object.put("data", "0");
				object.put("sigature", "0");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * Clears the pause flag and rechecks owned purchases, so purchases that finished while paused
	 * get reported.
	 */
	public static  void onResume(){
		bPause = false;

		checkPurchaseList();
	}

	public static void onPause(){
		bPause = true;
	}

	/**
	 * Fixed table of item numbers to product ids; mSkuList is rebuilt from its values at the end.
	 */
	private static void setSkuDetailsList() {
		mSkuMap.put( "100", "chicken_200000_gold");    
		mSkuMap.put( "101", "chicken_510000_gold");    
		mSkuMap.put( "102", "chicken_1080000_gold");   
		mSkuMap.put( "103", "chicken_3300000_gold");   
		mSkuMap.put( "104", "chicken_5855000_gold");   
		mSkuMap.put( "105", "chicken_12800000_gold");  
		
		mSkuMap.put( "200", "chicken_40_egg" ); 
		mSkuMap.put( "201", "chicken_100_egg"); 
		mSkuMap.put( "202", "chicken_210_egg");  
		mSkuMap.put( "203", "chicken_650_egg");  
		mSkuMap.put( "204", "chicken_1150_egg"); 
		mSkuMap.put( "205", "chicken_2500_egg"); 
		
		mSkuMap.put( "300", "chicken_200000_gold_10p_bonus");     
		mSkuMap.put( "301", "chicken_510000_gold_10p_bonus");     
		mSkuMap.put( "302", "chicken_1080000_gold_10p_bonus");    
		mSkuMap.put( "303", "chicken_3300000_gold_10p_bonus");    
		mSkuMap.put( "304", "chicken_5855000_gold_10p_bonus");    
		mSkuMap.put( "305", "chicken_12800000_gold_10p_bonus" );   

		mSkuMap.put( "306", "chicken_200000_gold_20p_bonus");     
		mSkuMap.put( "307", "chicken_510000_gold_20p_bonus");     
		mSkuMap.put( "308", "chicken_1080000_gold_20p_bonus");    
		mSkuMap.put( "309", "chicken_3300000_gold_20p_bonus");    
		mSkuMap.put( "310", "chicken_5855000_gold_20p_bonus");    
		mSkuMap.put( "311", "chicken_12800000_gold_20p_bonus" );   

		mSkuMap.put( "312", "chicken_200000_gold_25p_bonus");     
		mSkuMap.put( "313", "chicken_510000_gold_25p_bonus");     
		mSkuMap.put( "314", "chicken_1080000_gold_25p_bonus");    
		mSkuMap.put( "315", "chicken_3300000_gold_25p_bonus");    
		mSkuMap.put( "316", "chicken_5855000_gold_25p_bonus");    
		mSkuMap.put( "317", "chicken_12800000_gold_25p_bonus" );   


		mSkuMap.put( "318", "chicken_200000_gold_30p_bonus");     
		mSkuMap.put( "319", "chicken_510000_gold_30p_bonus");     
		mSkuMap.put( "320", "chicken_1080000_gold_30p_bonus");    
		mSkuMap.put( "321", "chicken_3300000_gold_30p_bonus");    
		mSkuMap.put( "322", "chicken_5855000_gold_30p_bonus");    
		mSkuMap.put( "323", "chicken_12800000_gold_30p_bonus" );   

		mSkuMap.put( "324", "chicken_200000_gold_50p_bonus");     
		mSkuMap.put( "325", "chicken_510000_gold_50p_bonus");     
		mSkuMap.put( "326", "chicken_1080000_gold_50p_bonus");    
		mSkuMap.put( "327", "chicken_3300000_gold_50p_bonus");    
		mSkuMap.put( "328", "chicken_5855000_gold_50p_bonus");    
		mSkuMap.put( "329", "chicken_12800000_gold_50p_bonus" );   


		mSkuMap.put( "330", "chicken_200000_gold_100p_bonus");    
		mSkuMap.put( "331", "chicken_510000_gold_100p_bonus");    
		mSkuMap.put( "332", "chicken_1080000_gold_100p_bonus");   
		mSkuMap.put( "333", "chicken_3300000_gold_100p_bonus");   
		mSkuMap.put( "334", "chicken_5855000_gold_100p_bonus");   
		mSkuMap.put( "335", "chicken_12800000_gold_100p_bonus" );  

		
		mSkuMap.put( "400", "chicken_40_egg_10p_bonus"  ); 
		mSkuMap.put( "401", "chicken_100_egg_10p_bonus" ); 
		mSkuMap.put( "402", "chicken_210_egg_10p_bonus" ); 
		mSkuMap.put( "403", "chicken_650_egg_10p_bonus" ); 
		mSkuMap.put( "404", "chicken_1150_egg_10p_bonus"); 
		mSkuMap.put( "405", "chicken_2500_egg_10p_bonus"); 
		
		mSkuMap.put( "406", "chicken_40_egg_20p_bonus"  ); 
		mSkuMap.put( "407", "chicken_100_egg_20p_bonus" ); 
		mSkuMap.put( "408", "chicken_210_egg_20p_bonus" ); 
		mSkuMap.put( "409", "chicken_650_egg_20p_bonus" ); 
		mSkuMap.put( "410", "chicken_1150_egg_20p_bonus"); 
		mSkuMap.put( "411", "chicken_2500_egg_20p_bonus"); 

		mSkuMap.put( "412", "chicken_40_egg_25p_bonus"  ); 
		mSkuMap.put( "413", "chicken_100_egg_25p_bonus" ); 
		mSkuMap.put( "414", "chicken_210_egg_25p_bonus" ); 
		mSkuMap.put( "415", "chicken_650_egg_25p_bonus" ); 
		mSkuMap.put( "416", "chicken_1150_egg_25p_bonus"); 
		mSkuMap.put( "417", "chicken_2500_egg_25p_bonus"); 

		mSkuMap.put( "418", "chicken_40_egg_30p_bonus"  ); 
		mSkuMap.put( "419", "chicken_100_egg_30p_bonus" ); 
		mSkuMap.put( "420", "chicken_210_egg_30p_bonus" ); 
		mSkuMap.put( "421", "chicken_650_egg_30p_bonus" ); 
		mSkuMap.put( "422", "chicken_1150_egg_30p_bonus"); 
		mSkuMap.put( "423", "chicken_2500_egg_30p_bonus"); 

		mSkuMap.put( "424", "chicken_40_egg_50p_bonus"  ); 
		mSkuMap.put( "425", "chicken_100_egg_50p_bonus" ); 
		mSkuMap.put( "426", "chicken_210_egg_50p_bonus" ); 
		mSkuMap.put( "427", "chicken_650_egg_50p_bonus" ); 
		mSkuMap.put( "428", "chicken_1150_egg_50p_bonus"); 
		mSkuMap.put( "429", "chicken_2500_egg_50p_bonus"); 
		
		mSkuMap.put( "430", "chicken_40_egg_100p_bonus" ); 
		mSkuMap.put( "431", "chicken_100_egg_100p_bonus"); 
		mSkuMap.put( "432", "chicken_210_egg_100p_bonus"); 
		mSkuMap.put( "433", "chicken_650_egg_100p_bonus"); 
		mSkuMap.put( "434", "chicken_1150_egg_100p_bonus"); 
		mSkuMap.put( "435", "chicken_2500_egg_100p_bonus"); 
		
		mSkuMap.put( "436", "chicken_special_200_egg"); 
		mSkuMap.put( "437", "chicken_special_500_egg"  ); 
		mSkuMap.put( "438", "chicken_special_1000_egg" ); 

		// HashMap iteration order is unspecified, so mSkuList order differs from insertion order;
		// the details query does not depend on it.
		Iterator<Map.Entry<String, String>> it = mSkuMap.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, String> item = it.next();
			mSkuList.add( item.getValue() );
		}
	}

	/**
	 * Only logs; no native callback is made.
	 */
	private static void complain(String message) {
		Log.e(TAG, "Error: " + message);
	}

}
