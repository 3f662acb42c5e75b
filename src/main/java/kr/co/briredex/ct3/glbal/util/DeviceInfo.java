/*
 * Wraps a Context to read telephony details. getDeviceId never returns null.
 */
package kr.co.briredex.ct3.glbal.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {

	private Context mContext;
	
	public DeviceInfo(Context ctx) {
		mContext = ctx;
	}
	
	public String getPhoneNumber() {
		TelephonyManager telephonyManager = 
				(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return "";
	}

	public String getDeviceId() {
		TelephonyManager telephonyManager =
				(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String ret = telephonyManager.getDeviceId();
		// A null id becomes an empty string, so callers need no null check.
		if( ret == null )
			ret = "";
		return ret;
	}

}
