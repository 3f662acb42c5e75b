/*
 * Market ids. MARKETID selects the one this build reports through CT3Helper.getMarketId; it is 4,
 * the same as MARKETID_GOOGLE.
 */
package kr.co.briredex.ct3.glbal;

public interface CT3MarketDefine {
	//마켓 정의
	public static final int MARKETID = 4; 
	
	public static final int MARKETID_SKT = 1;
	public static final int MARKETID_KT = 2;
	public static final int MARKETID_LGT = 3;
	public static final int MARKETID_GOOGLE = 4; 
	public static final int MARKETID_KT_PAD = 5;
	public static final int MARKETID_APPLE = 6; 
	public static final int MARKETID_NAVER = 7; 
	
	//대만 마켓 
	public static final int MARKETID_TW_GOOGLE = 104;
	public static final int MARKETID_TW_APPLE = 106;
}
