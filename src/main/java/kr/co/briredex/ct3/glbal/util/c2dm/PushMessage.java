/*
 * The three values are set once in the constructor and only read back through the getters.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

/**
 * One push as the receivers show it: its type, title and text.
 */
public class PushMessage {
	private int mType;
	private String mTitle;
	private String mMsg;

	public PushMessage(int type, String title, String msg) {
		mType = type;
		mTitle = title;
		mMsg = msg;
	}

	public int getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getMsg() {
		return mMsg;
	}
}
