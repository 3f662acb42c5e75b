// Stand-in for the GCM client library's GCMRegistrar (not served as a package). It also plays the
// GCM service: register and unregister answer at once with the REGISTRATION broadcast the service
// would send to this app. No network.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	/**
	 * The id handed out to this app; kept until unregister, so registering again gives the same id.
	 */
	private static String sRegistrationId = null;

	private GCMRegistrar() {
	}

	/**
	 * Every device here can take GCM messages: nothing to check.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Warns (in the log) when no receiver of this package takes the REGISTRATION broadcast, since
	 * the answers of register and unregister would then reach nobody.
	 */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		if (receivers == null || receivers.isEmpty()) {
			// Here a missing receiver is only logged; the library's checkManifest throws
			// IllegalStateException in that case, and also checks the C2D_MESSAGE permission,
			// which this stub skips.
			Log.w(TAG, "No receiver for " + ACTION_REGISTRATION + " in " + context.getPackageName());
		}
	}

	/**
	 * Answers with a REGISTRATION broadcast to this package carrying "registration_id".
	 */
	public static synchronized void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		if (sRegistrationId == null) {
			// The library gets this id from the GCM service and keeps it in the app's preferences;
			// this stub makes it locally and keeps it only in memory.
			sRegistrationId = "gcm-" + UUID.randomUUID().toString();
		}
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, sRegistrationId);
		context.sendBroadcast(intent);
	}

	/**
	 * Forgets the id and answers with a REGISTRATION broadcast to this package carrying
	 * "unregistered" (the package name, as the service sends it).
	 */
	public static synchronized void unregister(Context context) {
		sRegistrationId = null;
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		context.sendBroadcast(intent);
	}
}
