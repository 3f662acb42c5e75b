/*
 * Keeps one static listener so native code can trigger a story post through the static postStory;
 * init must run first, because postStory calls the stored listener directly.
 */
package kr.co.briredex.ct3.glbal.plugin.facebookCocos2dx;

import android.util.Log;

public class FacebookCocos2dxInterface {
	
	private static FacebookCocos2dxInterfaceListener sListener;
	
	public static void init(FacebookCocos2dxInterfaceListener pListener) {
		FacebookCocos2dxInterface.sListener = pListener;
	}
	
	public static void postStory() {
		Log.d("FacebookInterface", "postStory");
		sListener.postStory();
	}
	
	public interface FacebookCocos2dxInterfaceListener {
		void postStory();
	}

}
