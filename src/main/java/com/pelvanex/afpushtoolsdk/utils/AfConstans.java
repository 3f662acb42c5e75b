/*
 * Holds a debug switch fixed off and the preference keys for notification sound and vibration.
 */
package com.pelvanex.afpushtoolsdk.utils;

public interface AfConstans {



	/**
	 * Debug Mode on/off
	 */
	public static final boolean DEBUG = false;


	public static final String KEY_AF_SOUND_ALARM = "key_sound_alarm";

	public static final String KEY_AF_VIBRATE_ALARM = "key_vibrate_alarm";


}
