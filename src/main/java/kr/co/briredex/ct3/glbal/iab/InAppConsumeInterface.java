package kr.co.briredex.ct3.glbal.iab;

/**
 * Consumable search runs asynchronously; check isConsumeAsyncEnd before reading
 * getConsumableJsonList.
 */
public interface InAppConsumeInterface {
	/** 소모형 품목 검색 */
	String getConsumableJsonList();

	/** 소모형 품목 검색 완료 여부 */
	boolean isConsumeAsyncEnd();

	/** id 에 해당하는 소모형 품목 소진 */
	void consume(String id);
}
