/*
 * PUSHTYPE selects one of the codes below for CT3Helper.getPushType; 4 equals PUSHTYPE_FCM.
 */
package kr.co.briredex.ct3.glbal;

public class CT3PushDefine {

	// push type in use
	public static final int PUSHTYPE = 4; 
	
	public static final int PUSHTYPE_GCM = 1; 
	public static final int PUSHTYPE_APNS = 2;
	public static final int PUSHTYPE_HOI = 3; 
	public static final int PUSHTYPE_FCM = 4;
}
