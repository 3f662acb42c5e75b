/*
 * Each level forwards its tag and message to android.util.Log unchanged, and the DEBUG flag is
 * read on every call, so changing it takes effect at once.
 */
package com.pelvanex.afpushtoolsdk.utils;

import android.util.Log;

/**
 * Logs through android.util.Log only while AfConstans.DEBUG is true; otherwise every call is
 * silent.
 */
public class NLog {

	public static void d(String tag, String msg) {
		if (AfConstans.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (AfConstans.DEBUG) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Notice level, written as verbose.
	 */
	public static void n(String tag, String msg) {
		if (AfConstans.DEBUG) {
			Log.v(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (AfConstans.DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (AfConstans.DEBUG) {
			Log.e(tag, msg, tr);
		}
	}
}
