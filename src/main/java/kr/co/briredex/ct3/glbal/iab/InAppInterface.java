package kr.co.briredex.ct3.glbal.iab;

/**
 * GoogleIabActivity sends RESULT_CODE "100", matching PURCHASE_CODE, after a completed purchase.
 */
public interface InAppInterface {
	/** 구매 완료시 OK 전달 */
	int PURCHASE_CODE = 100;

	/** id 로 구매 시도 */
	boolean purchase(String id, int cost);

	void revoke();
}
