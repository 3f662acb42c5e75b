/*
 * Compile-time keys for third-party services and the data version that CT3Helper.getDataVersion
 * returns to native code.
 */
package kr.co.briredex.ct3.glbal;

public class CT3Define {
	public final static String METAPS_APPID = "YOUR_METAPS_APPID";
	public final static String METAPS_USERID = "YOUR_METAPS_USERID";
	public final static String METAPS_APPKEY = "YOUR_METAPS_APPKEY";
	public final static boolean METAPS_TESTMODE = false;

	public final static String FACEBOOK_ADS_APPID = "YOUR_FACEBOOK_ADS_APPID";

	public final static int DATAVERSION = 0;

	public final static String PICACOIN_ADVID = "YOUR_PICACOIN_ADVID";
	public final static String PICACOIN_ADID = "YOUR_PICACOIN_ADID";
	public final static String PICACOIN_ENCKEY = "YOUR_PICACOIN_ENCKEY";
	public final static boolean PICACOIN_TESTMODE = false;

	// TAPJOY
	public final static String TAPJOY_APPID = "YOUR_TAPJOY_APPID";
	public final static String TAPJOY_SECRETKEY = "YOUR_TAPJOY_SECRETKEY";

	public final static String CASHSLIDE_CPA_APPID = "YOUR_CASHSLIDE_CPA_APPID";
	
	//KAKAO TALK
	public final static String KAKAO_CLIENT_ID = "YOUR_KAKAO_CLIENT_ID";
	public final static String KAKAO_CLIENT_SECRET = "YOUR_KAKAO_CLIENT_SECRET";
	public final static String KAKAO_CLIENT_REDIRECT_URI = "kakao" + KAKAO_CLIENT_ID + "://" + "exec";
}
