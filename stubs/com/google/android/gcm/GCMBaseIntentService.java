// Stand-in for the GCM client library's GCMBaseIntentService (not served as a package): turns the
// REGISTRATION and RECEIVE intents handed to the service into the subclass's callbacks. No retries
// and no wake lock.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	/**
	 * The sender ids are not needed here: registration goes through GCMRegistrar.register.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	/**
	 * Runs on the service's worker thread. REGISTRATION: "registration_id" -> onRegistered,
	 * "unregistered" -> onUnregistered (with that extra's value), "error" -> onError. RECEIVE ->
	 * onMessage. Anything else is ignored.
	 */
	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (registrationId != null) {
				onRegistered(context, registrationId);
			} else if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			// Every RECEIVE intent goes to onMessage here; the library first reads its
			// "message_type" extra and sends "deleted_messages" to onDeletedMessages instead.
			onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/**
	 * Never called by this stand-in (the service here reports no deleted messages).
	 */
	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Never called by this stand-in's dispatch (there are no retries); true means "retry".
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
