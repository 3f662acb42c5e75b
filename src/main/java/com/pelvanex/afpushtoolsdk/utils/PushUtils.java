/*
 * Gathers the Android-side helpers the push SDK uses: posting the status-bar notification for an
 * incoming push, deriving a device id from hashed IMEI and ANDROID_ID, finding resource ids by
 * reflection, and composing package-prefixed broadcast actions. generateNotification ties most of
 * these together. It clears notification 0, reads the icon and the sound and vibration switches
 * from PreferencesData, picks a launch or view intent, wakes the screen when it is off, and posts
 * under id 0. getDeviceUUId chains getIMEI, getAndroidId and encryptMd5, and ApiManager sends its
 * value as device_id.
 */
package com.pelvanex.afpushtoolsdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.security.MessageDigest;

public class PushUtils {

	public static final String ACTION_RESULT_KEY = "ACTION_RESULT_KEY";

	/**
	 * Codes 1 to 7 select the action suffix in getBroadcastAction; any other code yields just the
	 * package name and a dot.
	 */
	public static final int AF_GCM_REGIST_RESULT = 1;
	public static final int AF_GCM_UNREGIST_RESULT = 2;
	public static final int AF_SERVER_REGIST_RESULT = 3;
	public static final int AF_SERVER_UNREGIST_RESULT = 4;
	public static final int AF_GET_PUSH_TOKEN = 5;
	public static final int AF_GET_SOUND_ALARM = 6;
	public static final int AF_GET_VIBRATE_ALARM = 7;


	public static final String ACTION_RESULT_FAIL = "Fail";
	public static final String ACTION_RESULT_SUCCESS = "Success";

	private static final String TAG = "PushUtils";
	/**
	 * Serves as both the id and the visible name of the channel created on Android 8.0 and later.
	 */
	private static final String CHANNEL_ID = "af_push";

	private static final String ACTION_AF_GCM_REGIST_RESULT = "ACTION_AF_GCM_REGIST_RESULT";
	private static final String ACTION_AF_GCM_UNREGIST_RESULT = "ACTION_AF_GCM_UNREGIST_RESULT";
	private static final String ACTION_AF_SERVER_REGIST_RESULT = "ACTION_AF_SERVER_REGIST_RESULT";
	private static final String ACTION_AF_SERVER_UNREGIST_RESULT = "ACTION_AF_SERVER_UNREGIST_RESULT";
	private static final String ACTION_AF_GET_PUSH_TOKEN = "ACTION_AF_GET_PUSH_TOKEN";
	private static final String ACTION_AF_GET_SOUND_ALARM = "ACTION_AF_GET_SOUND_ALARM";
	private static final String ACTION_AF_GET_VIBRATE_ALARM = "ACTION_AF_GET_VIBRATE_ALARM";

	public static void generateNotification(Context context, Intent intent) {
		// A push with no extras is ignored before anything is cancelled.
		if (intent == null || intent.getExtras() == null)
			return;

		// 노티바를 지운다.
		eraseNotifyMessage(context);

		// Missing extras come back as null; of these, only a null value changes behaviour below,
		// by falling back to launching the app.
		final String content = intent.getExtras().getString("content");
		final String title = intent.getExtras().getString("title");
		final String value = intent.getExtras().getString("value");
		final String action = intent.getExtras().getString("action");

		NLog.n(TAG, "content" + " = " + content);
		NLog.n(TAG, "title" + " = " + title);
		NLog.n(TAG, "value" + " = " + value);
		NLog.n(TAG, "action" + " = " + action);

		// Reads -1 if no icon was ever saved.
		int app_icon = PreferencesData.getPushIconImage(context);

		NLog.d(TAG, "app_icon" + " = " + app_icon);
		NLog.d(TAG, "context.getApplicationContext().getPackageName()" + " = " + context.getApplicationContext().getPackageName());

		// 생성될 푸쉬 필드

		long when = System.currentTimeMillis();

		final NotificationManager notificationManager;
		final Notification notification;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(app_icon, content, when);
		NLog.d(TAG, "notification" + " = " + notification);

		Intent notificationIntent = null;
		PendingIntent pengdingIntent = null;

		// "app", or a push without a value, opens this app's launch activity; any other action
		// treats value as a URI opened with ACTION_VIEW.
		if (TextUtils.equals(action, "app") || value == null) {
			/**
			 * 앱실행
			 */
			notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());

		} else {
			/**
			 * 웹실행
			 */
			Uri intentUri = Uri.parse(value);
			notificationIntent = new Intent(Intent.ACTION_VIEW, intentUri);
		}

		// CLEAR_TOP together with SINGLE_TOP reuses a running instance of the target activity and
		// drops the activities above it, instead of stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_IMMUTABLE keeps the receiver from altering the wrapped intent, and apps targeting
		// Android 12 or later must set a mutability flag.
		pengdingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);


		notification.setLatestEventInfo(context, title, content, pengdingIntent);

		// 알림을 누르면 자동으로 지운다.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The screen is woken, for up to 10 seconds, only when it was off.
		if (!isScreenOn(context)) {
			turnOnTheScreen(context);
		}

		// 저장된 사운드/진동 설정과 벨소리 모드를 확인해서 처리한다.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();

		// Sound plays only when the saved switch reads "true" or was never saved, and only in the
		// normal ringer mode, so silent and vibrate modes suppress it.
		if ((TextUtils.equals(PreferencesData.STRING_TRUE, PreferencesData.getPreferencesStringTrue(context, AfConstans.KEY_AF_SOUND_ALARM))) && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		// Vibration follows its switch in both vibrate and normal ringer modes; the pattern waits
		// 100 ms, vibrates 250 ms, pauses 100 ms and then vibrates 500 ms.
		if ((TextUtils.equals(PreferencesData.STRING_TRUE, PreferencesData.getPreferencesStringTrue(context, AfConstans.KEY_AF_VIBRATE_ALARM))) && ((ringerMode == AudioManager.RINGER_MODE_VIBRATE) | (ringerMode == AudioManager.RINGER_MODE_NORMAL))) {
			notification.vibrate = new long[]{100, 250, 100, 500};
		}

		// Id 0 matches eraseNotifyMessage, so each push replaces the previous notification instead
		// of stacking.
		// From Android 8.0 a notification without a channel is not shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists with the same id has no effect, so this runs
			// on every push without changing the channel.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
			// recoverBuilder rebuilds a builder from the already filled legacy Notification, so
			// the channel id can be attached before posting.
			notificationManager.notify(0, Notification.Builder.recoverBuilder(context, notification).setChannelId(CHANNEL_ID).build());
		} else {
			notificationManager.notify(0, notification);
		}
		NLog.d(TAG, "notificationManager.notify(0, notification);");

	}

	/**
	 * Loads packageName.R, picks the nested class whose name after the $ equals className, and
	 * reads its static int field called name; e.g. ("com.example.app", "drawable", "icon") reads
	 * R$drawable.icon, and a missing class or field gives 0.
	 */
	public static int getResourseIdByName(String packageName, String className, String name) {
		int result = 0;
		String rClassName = null;

		Class<?> r = null;
		Class<?> rClass = null;

		try {
			rClassName = packageName + ".R";

			r = Class.forName(rClassName);
			Class<?> classes[] = null;

			classes = r.getClasses();

			for (int i = 0; i < classes.length; i++) {
				String[] nameParts = classes[i].getName().split("\\$");

				if (nameParts[1].equals(className)) {
					rClass = classes[i];
					break;
				}

			}

			if (rClass != null) {
				Field field = rClass.getField(name);
				// The field is static, so the object passed to getInt is not used.
				result = field.getInt(rClass);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The first part is the hashed IMEI, or a fixed run of 32 zeros when no IMEI is available; the
	 * hashed ANDROID_ID follows, so the id is normally 64 hex characters.
	 */
	public static String getDeviceUUId(final Context context) {
		String deviceUuid = getIMEI(context);
		if ("".equals(deviceUuid) || (deviceUuid == null)) {
			deviceUuid = "00000000000000000000000000000000";
		} else {
			deviceUuid = encryptMd5(deviceUuid);
		}
		String androidId = PushUtils.getAndroidId(context);
		androidId = encryptMd5(androidId);

		return deviceUuid + androidId;
	}

	/**
	 * 안드로이드의 기본 id값을 가져오는 함수다.
	 *
	 * @param context
	 * @return
	 */
	public static String getAndroidId(final Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 안드로이드의 IMEI코드를 가져오는 함수다.
	 *
	 * @param context
	 * @return
	 */
	public static String getIMEI(final Context context) {
		// Starts empty, so any exception or a null device id yields "", which getDeviceUUId checks
		// for.
		String imeiStr = "";
		try {
			final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imeiStr = telephonyManager.getDeviceId();

			if (imeiStr == null) {
				imeiStr = "";
			}
		} catch (final Exception e) {
			NLog.e(TAG, "Exception : ", e);
		}

		return imeiStr;
	}

	public static String encryptMd5(final String src) {
		String temp = "";
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (final Exception e) {
			// Without MD5 the result is "", which getDeviceUUId would then join unchanged.
			return temp;
		}

		// getBytes uses the platform default charset, which is UTF-8 on Android.
		final byte[] digest = md5.digest(src.getBytes());
		for (int ii = 0; ii < digest.length; ii++) {
			String hexByte = "";
			// Masking with 0xFF maps a negative byte into 0 to 255, and single digits are padded:
			// byte 0x0A gives "a" and then "0a", byte -1 gives "ff", so 16 bytes make 32 hex
			// characters.
			hexByte = hexByte + Integer.toHexString(digest[ii] & 0xFF);
			if (hexByte.length() < 2) {
				hexByte = "0" + hexByte;
			}
			temp = temp + hexByte;
		}
		return temp;
	}

	public static boolean isPackageInstalled(Context context, String pkgName) {
		boolean isInstalled = false;

		try {
			// Only whether the lookup throws matters; the returned info is discarded.
			context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			isInstalled = false;
		}

		return isInstalled;
	}

	public static String getBroadcastAction(Context context, int action) {
		// The package-name prefix ties the action to the host app, e.g. code 3 in com.example.app
		// gives com.example.app.ACTION_AF_SERVER_REGIST_RESULT.
		StringBuffer actionStringBuffer = new StringBuffer(context.getPackageName());

		actionStringBuffer.append(".");

		switch (action) {
			case AF_GCM_REGIST_RESULT:
				actionStringBuffer.append(ACTION_AF_GCM_REGIST_RESULT);
				break;
			case AF_GCM_UNREGIST_RESULT:
				actionStringBuffer.append(ACTION_AF_GCM_UNREGIST_RESULT);
				break;
			case AF_SERVER_REGIST_RESULT:
				actionStringBuffer.append(ACTION_AF_SERVER_REGIST_RESULT);
				break;
			case AF_SERVER_UNREGIST_RESULT:
				actionStringBuffer.append(ACTION_AF_SERVER_UNREGIST_RESULT);
				break;
			case AF_GET_PUSH_TOKEN:
				actionStringBuffer.append(ACTION_AF_GET_PUSH_TOKEN);
				break;
			case AF_GET_SOUND_ALARM:
				actionStringBuffer.append(ACTION_AF_GET_SOUND_ALARM);
				break;
			case AF_GET_VIBRATE_ALARM:
				actionStringBuffer.append(ACTION_AF_GET_VIBRATE_ALARM);
				break;
			default:
				break;
		}

		return actionStringBuffer.toString();
	}

	/**
	 * 메시지수신시 상태바에 표시되는 부분을 지우는 함수
	 */
	public static void eraseNotifyMessage(Context context) {

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// generateNotification posts only under id 0, so this removes the notification from the
		// latest push.
		notificationManager.cancel(0);
	}

	/**
	 * 화면을 켜기위한 함수
	 */
	public static void turnOnTheScreen(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE
		// keeps it lit for a short time after the lock ends.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "example push arrived");
		wakeLock.setReferenceCounted(false);
		// The lock is not reference counted and has a 10000 ms timeout, so it frees itself without
		// an explicit release.
		wakeLock.acquire(10000);
	}


	/**
	 * return true if screen is on
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

}
