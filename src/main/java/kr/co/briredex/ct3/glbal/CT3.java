/*
 * Hosts the cocos2d-x game and connects native code to Android services. onCreate creates one
 * CT3Handler on the main thread and gives it to every JNI bridge. It registers this activity with
 * CT3Helper as the listener for native callbacks. It then requests the Firebase push token and
 * checks the notification permission. Native callbacks only pack their arguments into a Message
 * for that handler, so the UI work runs on the main thread. Lifecycle and result events are passed
 * on to the bridges that need them.
 */
package kr.co.briredex.ct3.glbal;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import gamecenter.jni.DeviceInfoJNI;
import gamecenter.jni.FacebookJNI;
import gamecenter.jni.GoogleSignJNI;
import gamecenter.jni.ImagePickerJNI;
import gamecenter.jni.KakaoJNI;

import java.util.ArrayList;
import java.util.List;

import kr.co.briredex.ct3.glbal.jni.AppJNI;
import kr.co.briredex.ct3.glbal.jni.InAppPurchaseJNI;
import kr.co.briredex.ct3.glbal.util.DeviceInfo;
import kr.co.briredex.ct3.glbal.util.c2dm.NBarHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Besides being the game activity, this class receives media-scan results for the image picker and
 * runtime permission results.
 */
public class CT3 extends Cocos2dxActivity implements CT3Helper.CT3HelperListener, MediaScannerConnection.OnScanCompletedListener, ActivityCompat.OnRequestPermissionsResultCallback{
	static final String TAG = CT3.class.getSimpleName();

	/**
	 * Request code shared with ImagePickerJNI; onRequestPermissionsResult forwards only results
	 * that carry this code.
	 */
	public static final int PERMISSIONS_READ_EXTERNAL_STORAGE = 1200;
	private static final String SENDER_ID = "YOUR_SENDER_ID";
	/**
	 * This class only ever sets it, to true, in onCreate.
	 */
	public static boolean FLAG = false;
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Request code for the notification permission asked in checkPermission.
	 */
	private static final int MY_PERMISSION_REQUEST_NOTIFICATIONS = 200;

	/**
	 * Static and set in onCreate, so it refers to the most recently created instance.
	 */
	private static CT3 activity;

	private FirebaseAnalytics mFirebaseAnalytics;

	DeviceInfo mPhoneInfo;
	CT3Handler mHandler;
	private boolean earnedCurrency = false;

//#############################################################################
// CLASS FUNCTION
//#############################################################################
	public void runtimeEnableAutoInit() {
		FirebaseMessaging.getInstance().setAutoInitEnabled(true);
	}

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.setEnableVirtualButton(true);
		super.onCreate(pSavedInstanceState);
		activity = this;
		FLAG = true;

		// The handler binds to the thread that creates it, here the main thread, so every posted
		// Message is handled there. It must exist before the Init calls below, which all receive
		// it.
		mHandler = new CT3Handler(this);
		mPhoneInfo = new DeviceInfo(this);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Registers this activity behind every static CT3Helper callback; a native call into
		// CT3Helper before this line would hit a null listener.
		CT3Helper.init(this, this);
		AppJNI.Init(this, mHandler);
		InAppPurchaseJNI.Init(this, mHandler);
		NBarHelper.CreateChannel(this);
		ImagePickerJNI.Init(this, mHandler, this);
		DeviceInfoJNI.Init(this, mHandler);
		FacebookJNI.Init(mHandler, this);
		// A failure in Kakao setup is logged and swallowed, so the remaining bridges and the token
		// request still run.
		try {
			KakaoJNI.Init(mHandler, this, CT3Define.KAKAO_CLIENT_ID, CT3Define.KAKAO_CLIENT_SECRET, CT3Define.KAKAO_CLIENT_REDIRECT_URI);
		} catch (Exception e) {
			Log.e(TAG, "KakaoJNI.Init failed", e);
		}


		// The token arrives asynchronously. On success it is saved under the key pushid in the
		// Cocos2dx key-value store, where native code can read it. On failure nothing is saved and
		// only a warning is logged.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w(CT3.TAG, "getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						String token = task.getResult().getToken();
						Log.v("token2", "token[" + token + "]");
						Cocos2dxHelper.setStringForKey("pushid", token);

					}
				});

		GoogleSignJNI.Init(this,mHandler);

		// Runs last, once every bridge is set up, so a permission prompt does not interrupt bridge
		// initialisation.
		checkPermission();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// Requests a 16-bit RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Every result goes to all four bridges, whatever its request code.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ImagePickerJNI.onActivityResult(requestCode, resultCode, data);
		FacebookJNI.onActivityResult(requestCode, resultCode, data);
		GoogleSignJNI.onActivityResult(requestCode, resultCode, data);
		KakaoJNI.onActicityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		InAppPurchaseJNI.onResume();

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Each return to the foreground clears every notification this app has posted.
		notificationManager.cancelAll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		InAppPurchaseJNI.onPause();
		// Any open progress wheel or bar is closed on pause, and again on destroy.
		mHandler.dismissDialog();
	}

	@Override
	protected void onDestroy() {
		// Dialogs are closed before super.onDestroy tears the activity down.
		mHandler.dismissDialog();
		super.onDestroy();
	}

//#############################################################################
// PERMISSION FUNCTION
//#############################################################################
	private boolean checkPermission() {
		// Below API 23 permissions are granted at install, so true is returned at once. From API
		// 33 only the notification permission is checked. On API 23 to 32 the array stays null and
		// the method also returns true. False means a request was made, and its answer comes later
		// through onRequestPermissionsResult.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			String[] permission = null;

			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
				permission = new String[]{"android.permission.POST_NOTIFICATIONS"};
			}

			List<String> permissionNeeded = new ArrayList<String>();

			if (permission != null) {
				for (String perm : permission) {
					if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
						permissionNeeded.add(perm);
					}
				}
			}

			// Example: on API 33 with notifications not yet granted, the list holds one entry and
			// a one-element array is requested with code 200.
			if (permissionNeeded.size() > 0) {
				String[] permissionStr = new String[permissionNeeded.size()];
				for (int i = 0; i < permissionNeeded.size(); i++) {
					permissionStr[i] = permissionNeeded.get(i);
				}
				ActivityCompat.requestPermissions(this, permissionStr, MY_PERMISSION_REQUEST_NOTIFICATIONS);

				return false;

			}
		}
		return true;
	}

	/**
	 * Returns the saved id, or an empty string when none is saved or it was saved under a
	 * different versionCode.
	 */
	private String getRegistrationId() {
		String registrationId = PreferenceUtil.instance(this.getApplicationContext()).regId();
		if (TextUtils.isEmpty(registrationId)) {
			Log.i("MainActivity", "|Registration not found.|");
			return "";
		}

		// A stored registration id is only valid for the app version it was saved with
		int registeredVersion = PreferenceUtil.instance(this.getApplicationContext()).appVersion();
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			Log.i("MainActivity", "|App version changed.|");
			return "";
		}

		return registrationId;
	}

	/**
	 * Reads this package's versionCode. A lookup of the app's own package is not expected to fail,
	 * so the checked exception is rethrown as a RuntimeException.
	 */
	private int getAppVersion() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch(PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Saves the id together with the current versionCode, which getRegistrationId later compares
	 * against.
	 */
	private void storeRegistrationId(String regId) {
		final int appVersion = getAppVersion();

		Log.i("MainActivity", "|Saving regId on app version " + appVersion + "|");
		PreferenceUtil.instance(this.getApplicationContext()).putRegId(regId);
		PreferenceUtil.instance(this.getApplicationContext()).putAppVersion(appVersion);
	}

//#############################################################################
// CALLBACK FUNCTION
//#############################################################################
	@Override
	public void showEndDialog() {
		// Like the other UI callbacks below, this only posts a Message, so the work runs on the
		// handler's thread whichever thread made the call.
		Message msg = new Message();
		msg.what = CT3Handler.HANDLER_SHOW_ENDDIALOG;
		mHandler.sendMessage(msg);

	}

	@Override
	public void showToast(String pText) {
		Bundle bundle = new Bundle();
		// The key text must match the key CT3Handler reads for HANDLER_SHOW_TOAST.
		bundle.putString("text", pText);
		Message msg = new Message();
		msg.what = CT3Handler.HANDLER_SHOW_TOAST;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void startProgressWheel() {
		Message msg = new Message();
		msg.what = CT3Handler.HANDLER_START_PROGRESSWHEEL;
		mHandler.sendMessage(msg);
	}

	@Override
	public void endProgressWheel() {
		Message msg = new Message();
		msg.what = CT3Handler.HANDLER_END_PROGRESSWHEEL;
		mHandler.sendMessage(msg);
	}

	@Override
	public void startProgressBar() {
		Message msg = new Message();
		msg.what = CT3Handler.HANDLER_START_PROGRESSBAR;
		mHandler.sendMessage(msg);
	}

	@Override
	public void endProgressBar() {
		Message msg = new Message();
		msg.what = CT3Handler.HANDLER_END_PROGRESSBAR;
		mHandler.sendMessage(msg);
	}

	@Override
	public void setProgressBarValue(int pProgressValue) {
		Bundle bundle = new Bundle();
		// Read back by CT3Handler under the same key progress.
		bundle.putInt("progress", pProgressValue);
		Message msg = new Message();
		msg.what = CT3Handler.HANDLER_SET_PROGRESSBAR_PROGRESS;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void openURL(String pSourceURL) {
		Bundle bundle = new Bundle();
		// Read back by CT3Handler under the same key url.
		bundle.putString("url", pSourceURL);
		Message msg = new Message();
		msg.what = CT3Handler.HANDLER_OPEN_URL;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void purchase(int purchasecode, int count){
		// Only the purchase code reaches the purchase bridge; count is not passed on.
		InAppPurchaseJNI.purchase(purchasecode);
	}

	@Override
	public void traceUserSetId(String pUserId) {
		// Sets the analytics user id before logging, so this event and later ones carry it.
		mFirebaseAnalytics.setUserId(pUserId);
		traceUser("user_set_id", pUserId);
	}

	@Override
	public void traceUserFirstTime(String pUserId) {
		traceUser("user_first_time", pUserId);
	}

	@Override
	public void traceUserRetention(String pUserId) {
		traceUser("user_retention", pUserId);
	}

	@Override
	public void traceUserBuy(String pUserId) {
		traceUser("user_buy", pUserId);
	}

	/**
	 * All four trace callbacks end here: the event name is pEvent, and the id goes in the
	 * parameter user_id.
	 */
	private void traceUser(String pEvent, String pUserId) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", pUserId);
		mFirebaseAnalytics.logEvent(pEvent, bundle);
	}

	@Override
	public void noCheatApp() {
		Message msg = new Message();
		msg.what = CT3Handler.HANDLER_NOCHEAT_APP;
		mHandler.sendMessage(msg);
	}

	@Override
	public void noCheatMem() {
		Message msg = new Message();
		msg.what = CT3Handler.HANDLER_NOCHEAT_MEM;
		mHandler.sendMessage(msg);
	}

	@Override
	public byte[] getUncompletePurchaseList()
	{
		// The purchase list string is encoded with the platform default charset before being
		// handed to native code.
		return InAppPurchaseJNI.getUncompletePurchaseList().getBytes();
	}

	@Override
	public void requestCompletePurchase(String orderid)
	{
		InAppPurchaseJNI.requestCompletePurchase(orderid);
	}

	@Override
	public void showLiveOpsPopUp()
	{

	}

	@Override
	public boolean isConsumeAsyncEnd()
	{
		// Always reports the asynchronous consume as finished.
		return true;
	}

	@Override
	public void onScanCompleted(String pPath, Uri pUri)
	{
		// A non-null uri means the scanned file was indexed, so cropping starts; a null uri takes
		// the picker's failure path.
		if (pUri != null){
			ImagePickerJNI.cropImage();
		}
		else{
			ImagePickerJNI.handleOnFail();
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Only results for PERMISSIONS_READ_EXTERNAL_STORAGE are passed on; any other request
		// code, including the notification request, gets no handling here.
		switch(requestCode) {
			case PERMISSIONS_READ_EXTERNAL_STORAGE: {
				ImagePickerJNI.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
				break;
		}
	}
	@Override
	public void setSleepMode(int pIsSleepMode) {
		Bundle bundle = new Bundle();
		// CT3Handler treats any value above zero as allowing sleep, and zero or below as keeping
		// the screen on.
		bundle.putInt("sleepMode", pIsSleepMode);
		Message msg = new Message();
		msg.what = CT3Handler.HANDLER_SLEEP_MODE;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
