// Stand-in for Firebase Analytics (not served as a package): nothing is sent anywhere; what the
// app sets is kept in fields so it can be read back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics sInstance = null;

	private String mUserId = null;
	private final List<String> mEventNames = new ArrayList<String>();
	private final List<Bundle> mEventParams = new ArrayList<Bundle>();

	private FirebaseAnalytics() {
	}

	/**
	 * One instance for the process, whatever the context.
	 */
	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FirebaseAnalytics();
		}
		return sInstance;
	}

	public synchronized void setUserId(String id) {
		mUserId = id;
	}

	/**
	 * params may be null; a copy is kept so later changes by the caller do not show.
	 */
	public synchronized void logEvent(String name, Bundle params) {
		mEventNames.add(name);
		mEventParams.add(params == null ? null : new Bundle(params));
	}

	/**
	 * Read-back of what setUserId stored (null when never set).
	 */
	public synchronized String getUserId() {
		return mUserId;
	}

	/**
	 * Read-back of the logged event names, oldest first.
	 */
	public synchronized List<String> getEventNames() {
		return new ArrayList<String>(mEventNames);
	}

	/**
	 * Read-back of the logged events' parameters, at the same index as getEventNames().
	 */
	public synchronized List<Bundle> getEventParams() {
		return new ArrayList<Bundle>(mEventParams);
	}
}
