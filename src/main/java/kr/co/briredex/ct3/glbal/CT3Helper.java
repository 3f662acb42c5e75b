/*
 * Static bridge between native code and Java. Its getters answer directly from Android services,
 * the Java runtime and the define classes. Each callback forwards to the one CT3HelperListener
 * stored by init. init must run before any callback or context-based getter, or they throw
 * NullPointerException on the null static fields; CT3 calls it in onCreate. The two native methods
 * carry calls the other way, from Java into native code.
 */
package kr.co.briredex.ct3.glbal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

/**
 * helper class to communicate from JAVA to NDK
 */
public class CT3Helper {
	static final String TAG = CT3Helper.class.getSimpleName();

	// interface for user callback.
	public interface CT3HelperListener {
		public void showEndDialog();

		public void showLiveOpsPopUp();

		public void showToast(String pText);

		public void startProgressWheel();

		public void endProgressWheel();

		public void startProgressBar();

		public void endProgressBar();

		public void setProgressBarValue(int pProgressValue);

		public void openURL(String pSourceURL);

		public void purchase(int purchasecode, int count);

		public void traceUserSetId(String pUserId);

		public void traceUserFirstTime(String pUserId);

		public void traceUserRetention(String pUserId);

		public void traceUserBuy(String pUserId);

		public void noCheatApp();

		public void noCheatMem();

		public byte[] getUncompletePurchaseList();

		public void requestCompletePurchase(String orderid);

		public boolean isConsumeAsyncEnd();

		public void setSleepMode(int pIsSleepMode);

	}

	// end dialog
	public static native void nativeEndDialog();

	// live ops deep link
	public static native void nativeLivsOpsDeepLink(String value);

	/**
	 * Both are set by init, and each later call overwrites them.
	 */
	private static Context sContext = null;
	private static CT3HelperListener sCt3HelperListener = null;

	public static void init(final Context pContext, final CT3HelperListener pCT3HelperListener) {
		sContext = pContext;

		sCt3HelperListener = pCT3HelperListener;

	}


	public static Context getContext() {
		return sContext;
	}
//#############################################################################
// CLASS FUNCTION
//#############################################################################
	public static int getNetworkState() {
		ConnectivityManager cm = (ConnectivityManager)sContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo phoneInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isPhone = phoneInfo != null && phoneInfo.isConnected();
		boolean isWifi = wifiInfo != null && wifiInfo.isConnected();

		if (isPhone) {
			return 0; // phone
		}
		if (isWifi) {
			return 1; // wifi
		}

		return -1;
	}

	public static byte[] getUUID() {
		// A fresh random UUID on every call, not a stored id. Its 36-character text form is
		// returned as bytes.
		UUID uuid = UUID.randomUUID();

		return uuid.toString().getBytes();
	}

	public static byte[] getAppVersionName() {
		try {
			// Returns the versionName as bytes, or null if the package lookup fails.
			PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
			return packageInfo.versionName.getBytes();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static long getFreeMemory() {
		// Java heap figures for this process rather than device RAM; 0 is returned if the runtime
		// call throws.
		long mem = 0;

		try {
			mem = Runtime.getRuntime().freeMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mem;
	}

	public static long getTotalMemory() {
		long mem = 0;

		try {
			mem = Runtime.getRuntime().totalMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mem;
	}


//#############################################################################
// CLASS FUNCTION
//#############################################################################
	public static int getMarketId() {
		// These four getters expose compile-time constants to native code; with the current values
		// they return 4, 4, 1 and 0.
		return CT3MarketDefine.MARKETID;
	}

	public static int getPushType() {
		return CT3PushDefine.PUSHTYPE;
	}

	public static int getSocialType() {
		return CT3SocailDefine.SOCIALTYPE;
	}

	public static int getDataVersion() {
		return CT3Define.DATAVERSION;
	}

//#############################################################################
// CALLBACK FUNCTION
//#############################################################################
	public static void showEndDialog() {
		// Each forwarder runs on its caller's thread; the listener decides whether the work moves
		// to another thread.
		sCt3HelperListener.showEndDialog();
	}

	public static void showToast(String pText) {
		sCt3HelperListener.showToast(pText);
	}

	public static void startProgressWheel() {
		sCt3HelperListener.startProgressWheel();
	}

	public static void endProgressWheel() {
		sCt3HelperListener.endProgressWheel();
	}

	public static void startProgressBar() {
		sCt3HelperListener.startProgressBar();
	}

	public static void endProgressBar() {
		sCt3HelperListener.endProgressBar();
	}

	public static void setProgressBarValue(int pProgressValue) {
		sCt3HelperListener.setProgressBarValue(pProgressValue);
	}

	public static void openURL(String pSourceURL) {
		sCt3HelperListener.openURL(pSourceURL);
	}

	public static void purchase(int purchasecode, int count){
		// count is forwarded here, but CT3 passes only the code on to the purchase bridge.
		sCt3HelperListener.purchase(purchasecode, count);
	}

	public static void traceUserSetId(String pUserId) {
		sCt3HelperListener.traceUserSetId(pUserId);
	}

	public static void traceUserFirstTime(String pUserId) {
		sCt3HelperListener.traceUserFirstTime(pUserId);
	}

	public static void traceUserRetention(String pUserId) {
		sCt3HelperListener.traceUserRetention(pUserId);
	}

	public static void traceUserBuy(String pUserId) {
		sCt3HelperListener.traceUserBuy(pUserId);
	}

	public static void noCheatApp() {
		sCt3HelperListener.noCheatApp();
	}

	public static void noCheatMem() {
		sCt3HelperListener.noCheatMem();
	}

	public static byte[] getUncompletePurchaseList()
	{
		return sCt3HelperListener.getUncompletePurchaseList();
	}

	public static void requestCompletePurchase(String orderid)
	{
		sCt3HelperListener.requestCompletePurchase(orderid);
	}

	public static boolean isConsumeAsyncEnd(){
		return sCt3HelperListener.isConsumeAsyncEnd();
	}

	public static void showLiveOpsPopUp() {
		sCt3HelperListener.showLiveOpsPopUp();
	}

	public static void setSleepMode(int pIsSleepMode) {
		sCt3HelperListener.setSleepMode(pIsSleepMode);
	}

}
