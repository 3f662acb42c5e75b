/*
 * Each intent is handled on IntentService's worker thread. Completing it is the step that lets the
 * receiver's wake lock go, so the device can sleep again.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

import android.app.IntentService;
import android.content.Intent;

/**
 * Takes the intent GcmBroadcastReceiver hands on with startWakefulService. The receiver has
 * already shown the message, so this only releases the wake lock the receiver took.
 */
public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
