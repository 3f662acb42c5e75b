/*
 * SOCIALTYPE, returned by CT3Helper.getSocialType, is 1, the same as SOCIALTYPE_KAKAO.
 */
package kr.co.briredex.ct3.glbal;

public interface CT3SocailDefine {
	//Social 정의
	public static final int SOCIALTYPE = 1; 
	
	public static final int SOCIALTYPE_KAKAO = 1;
	public static final int SOCIALTYPE_OMG = 2;
}
