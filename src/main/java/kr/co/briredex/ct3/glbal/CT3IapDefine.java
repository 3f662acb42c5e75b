package kr.co.briredex.ct3.glbal;

/**
 * IAPMODE picks one of the modes below; 1 is IAPMODE_RELEASE and 2 is IAPMODE_TEST.
 */
public interface CT3IapDefine {

	// 결제 모드 
	public static final int IAPMODE = 1; 
	
	// [리얼 모드]  
	public static final int IAPMODE_RELEASE = 1;  
	
	// [테스트 모드]
	public static final int IAPMODE_TEST = 2; 

}
