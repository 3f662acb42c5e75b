/*
 * Runs one store purchase as a short-lived activity. onCreate reads PARAM_NO and PARAM_COST from
 * the starting intent, fills the id and product-code tables, initializes the store library with
 * APP_CODE and the release key, and calls purchase. The library then calls back into the
 * NIAPActivity overrides. onPaymentCompleted returns RESULT_OK with receipt data in extras a to f,
 * while cancel and error return RESULT_CANCELED. mFinishFlag marks that one of those two paths has
 * set a result, so the finish override turns any other exit, such as revoke, into RESULT_CANCELED.
 */
package kr.co.briredex.ct3.glbal.iab.naver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;

import java.util.HashMap;

import kr.co.briredex.ct3.glbal.iab.InAppInterface;
import kr.co.briredex.ct3.glbal.util.DeviceInfo;

import org.json.JSONObject;

public class NaverIapActivity extends NIAPActivity implements InAppInterface{

	// 개별 앱 코드 및 개발 키를 설정
	private final String APP_CODE = "YOUR_APP_CODE";
	private final String IAP_KEY_RELEASE = "YOUR_IAP_KEY_RELEASE";
	private final String IAP_KEY_TEST = "YOUR_IAP_KEY_TEST";
	/**
	 * Only its phone number is used, as extra c of the success result.
	 */
	private DeviceInfo mPhoneInfo;
	
	//상품코드 테이블.
	private HashMap<String, String> idToCodeTable = new HashMap<String, String>();
	/**
	 * Reverse of idToCodeTable, filled in createPurchaseList with each product code mapped back to
	 * its game id.
	 */
	private HashMap<String, String> codeToIDTable = new HashMap<String, String>();
	
	/**
	 * Game item id of the current request. purchase sets it, and on success it is echoed as extra
	 * a and, through idToCodeTable, as extra b.
	 */
	private String mRequestId;
	
	/**
	 * Becomes true only in finishWithComplete and finishWithFail, just before they call finish.
	 */
	private boolean mFinishFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Must run before purchase below, which looks the item id up in idToCodeTable. With an
		// empty table, every request would go out with a null product code.
		createPurchaseList();
		
		mPhoneInfo = new DeviceInfo(this);
		
		// 네이버 스토어에서 설정한 키값을 넣어준다.
		this.initialize(APP_CODE, IAP_KEY_RELEASE);
		
		Intent data = new Intent(getIntent());
		String no = data.getStringExtra("PARAM_NO");
		String cost = data.getStringExtra("PARAM_COST");
		
		// A missing or non-numeric PARAM_COST makes Integer.parseInt throw NumberFormatException
		// here, before any payment request. For example, "1100" passes 1100, while "" throws.
		purchase(no, Integer.parseInt(cost));
	}
	
	@Override
	public void finish(){
		// Keeps the result set by finishWithComplete or finishWithFail. Any other finish, from
		// revoke or from the library, reports RESULT_CANCELED with no data.
		if(mFinishFlag == false){
			// 결과 없이 종료되면 취소로 처리
			this.setResult(Activity.RESULT_CANCELED);
		}
		super.finish();
	}
	
	@Override
	public boolean purchase(String itemId, int itemCost) {
		
		// Kept so finishWithComplete can report the game id. An unmapped id gives a null
		// productCode, and true is returned regardless.
		mRequestId = itemId;
		String productCode = idToCodeTable.get(itemId);
		requestPayment(productCode, itemCost, "extra value");
		
		return true;
	}
	
	/**
	 * Through the finish override, the caller receives RESULT_CANCELED.
	 */
	@Override
	public void revoke() {
		// 취소 기능 없이 종료만 한다.
		this.finish();
	}
	
	/**
	 * 결과 화면 - 결제 완료 화면
	 * - 결제 완료 화면에서 결제가 완료 되었다는 이벤트
	 */
	@Override
	public void onPaymentCompleted(NIAPResult result) {
		printResult("결제 완료", result);
		// This is the only callback that leads to RESULT_OK. The product, payment-key and receipt
		// callbacks below only log.
		finishWithComplete(result);
	}

	@Override
	public void onReceivedProductInfos(NIAPResult result) {
		//상품 리스트 조회 이벤트
		printResult("상품 목록 조회", result);
	}
	
	@Override
	public void onReceivedPaymentSeq(NIAPResult result) {
		//결제 키의 요청 결과에 대한 이벤트
		printResult("결제키 발급", result);
	}
	
	@Override
	public void onReceivedReceipt(NIAPResult result) {
		//결제 내역 요청의 결과에 대한 이벤트
		printResult("결제 내역 확인", result);
	}
	
	@Override
	public void onPaymentCanceled(NIAPResult result) {
		//결제 취소 화면에서 결제를 취소한 이벤트
		printResult("결제 취소", result);
		
		// Passing null skips the result parsing in finishWithFail, so its log shows an empty type,
		// code and message.
		finishWithFail(null);
	}
	
	/**
	 * 에러 화면에서 확인 버튼을 눌렀을 경우의 에러 이벤트
	 */
	@Override
	public void onError(NIAPResult result) {
		printErrorResult(result);
		
		finishWithFail(null);
	}	
	
	private void printResult(String target, NIAPResult result) {
	    // A null result logs nothing.
	    if (result != null) {
	        String lineTitle = "[ " + target + " ]";
	        String lineRequestType = "요청타입 : " + result.getRequestType().getDesc();
	        String linePayResult = "결과 : " + result.getResult();

	        Log.i("NIAP_SAMPLE", lineTitle + "\n" + lineRequestType + "\n" + linePayResult);
	    }
	}

	private void printErrorResult(NIAPResult result) {
	    String lineTitle = "";
	    String errorCode = "";
	    String errorMessage = "";
	    
	    if (result != null) {
	        lineTitle = result.getRequestType().getDesc();

	        errorMessage = "알 수 없는 오류가 발생하였습니다.";

	        // Trace: with {"code":"E1"} and no message, errorCode is first set to E1. It is then
	        // replaced by ERS999 when getString("message") throws, and the generic message stays.
	        // Text that is not JSON gives the same pair.
	        try {
	            JSONObject errorDescription = new JSONObject(result.getResult());
	            errorCode = errorDescription.getString("code");
	            errorMessage = errorDescription.getString("message");
	        } catch (Exception e) {
	            errorCode = "ERS999";
	        }
	        

	        // The toast is shown only for a non-null result. A null result still logs, with empty
	        // type, code and message.
	        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
	    }

	    String lineRequestType = "요청 타입 : " + lineTitle + ",";
	    String lineMessage = "오류 코드 : " + errorCode + ",\n" +
	            "오류 설명 " + errorMessage;

	    Log.i("NIAP_SAMPLE", lineRequestType + "\n" + lineMessage);
	}
	
	public void finishWithComplete(NIAPResult result){
		Log.d("IAP", "Finish with success.");
		
        String txid = "";
        String iapData = "";
        String sig = "";
        
        String id = mRequestId;
        // getResult() is parsed as JSON whose receipt field is itself a JSON string holding
        // paymentSeq. Any failure leaves txid, and iapData, which is assigned after it, as empty
        // strings instead of aborting the success path.
        try {
            JSONObject resultJson = new JSONObject(result.getResult());
            
            JSONObject receipt = new JSONObject(resultJson.getString("receipt"));
            txid = receipt.getString("paymentSeq");
            iapData = result.getResult();
                        
        }
        catch (Exception e){ }
       
        // The signature is read from the extra value parsed as JSON. On any failure sig stays
        // empty.
        try{
        	JSONObject extra = new JSONObject(result.getExtraValue());
        	sig = extra.getString("signature");
        }
        catch (Exception e){ }
        Intent intent = new Intent();
        // Extras: a is the game item id, b its product code, c the phone number, d the paymentSeq,
        // e the raw result JSON and f the signature. RESULT_CODE is always the string 100 on this
        // path.
        intent.putExtra("RESULT_CODE", "100");
        intent.putExtra("a", id);
        intent.putExtra("b", idToCodeTable.get(id));
        intent.putExtra("c", mPhoneInfo.getPhoneNumber());
        intent.putExtra("d", txid);
        intent.putExtra("e", iapData);        
        intent.putExtra("f", sig);
        
        Log.d("IAP", "Result : " + intent.getStringExtra("a")+", " + intent.getStringExtra("b")+", "
        		+ intent.getStringExtra("c") +", " + intent.getStringExtra("d") + ", " + intent.getStringExtra("e")
        		+ ", " + intent.getStringExtra("f"));
        setResult(Activity.RESULT_OK,intent);
        // Set before finish so the override keeps RESULT_OK instead of replacing it with
        // RESULT_CANCELED.
        mFinishFlag = true;
        finish();
	}

	/**
	 * Parses the result the same way as printErrorResult but only logs, with no toast. Every call
	 * ends with RESULT_CANCELED and no data, and both callers here pass null.
	 */
	public void finishWithFail(NIAPResult result){
		
		
		String lineTitle = "";
	    String errorCode = "";
	    String errorMessage = "";
	    
	    if (result != null) {
	        lineTitle = result.getRequestType().getDesc();

	        errorMessage = "알 수 없는 오류가 발생하였습니다.";

	        try {
	            JSONObject errorDescription = new JSONObject(result.getResult());
	            errorCode = errorDescription.getString("code");
	            errorMessage = errorDescription.getString("message");
	        } catch (Exception e) {
	            errorCode = "ERS999";
	        }
	    }
	    Log.d("IAP", "Finish with fail. 요청 타입 : " + lineTitle + ",\n오류 코드 : " + errorCode + ",\n오류 설명 " + errorMessage);
		setResult(Activity.RESULT_CANCELED);
		mFinishFlag = true;
		finish();
	}
	
	private void createPurchaseList(){
		// Holds 48 pairs in eight groups of six game ids. codeToIDTable below holds the same pairs
		// reversed, so an entry changed here needs the matching change there.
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
	    
        //code to id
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
}
