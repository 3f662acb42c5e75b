/*
 * Forwards each received broadcast to AFGCMIntentService by retargeting the same intent at that
 * class and starting it as a service, so the GCM handling runs there.
 */
package com.pelvanex.afpushtoolsdk.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvanex.afpushtoolsdk.utils.NLog;

public class AFGCMBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "AFGCMBroadcastReceiver";

	@Override
	public final void onReceive(Context context, Intent intent) {

		NLog.d(TAG, "intent = " + intent);

		intent.setClassName(context, "com.pelvanex.afpushtoolsdk.gcm.AFGCMIntentService");
		context.startService(intent);

	}

}
