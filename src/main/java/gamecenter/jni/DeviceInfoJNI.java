/*
 * Gives native game code access to device state and platform actions: connection type, free
 * internal storage, soft-keyboard height, opening URLs, placing calls, and scheduling local
 * notifications as wake-up alarms. Init must run first, because it stores the context, handler and
 * push database in static fields that the other methods read. Activity launches are posted to that
 * handler and do not run on the calling thread. Scheduling, probing and cancelling a local push
 * each rebuild the same broadcast intent keyed by the caller's id, so they stay in step only while
 * action, receiver class and category match, and each change is also written to the push database.
 */
package gamecenter.jni;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;
import android.view.ViewTreeObserver;

import java.io.File;

import kr.co.briredex.ct3.glbal.R;
import kr.co.briredex.ct3.glbal.util.c2dm.LocalReceiver;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoJNI {
	private static Handler mainHandler;
	private static Context mainActivity;
	private static PushDB db;
	
	/**
	 * Last nonzero keyboard height in pixels from the layout listener; stays 0 until the first
	 * nonzero measurement.
	 */
	private static int keyboardH = 0;

	public static void Init(Context mainact, Handler handler) {
		mainHandler = handler;
		mainActivity = mainact;
		db = new PushDB(mainActivity);

		// The listener is attached only if the GL view already exists; if Init runs before it,
		// keyboardHeight keeps returning 0.
		if(Cocos2dxGLSurfaceView.getInstance() != null) {
			Cocos2dxGLSurfaceView.getInstance().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					Cocos2dxGLSurfaceView.getInstance().getWindowVisibleDisplayFrame(r);

					int screenH = Cocos2dxGLSurfaceView.getInstance().getRootView().getHeight();
					// Height hidden below the visible frame: a root of 1920 with a visible frame
					// from top 0 to bottom 1200 gives 720; as the keyboard closes, the difference
					// shrinks toward 0.
					int keyboardHeight = screenH - (r.bottom - r.top);

					Log.d("CC2DX", "Size: " + keyboardHeight);
					setKeyboardHeight(keyboardHeight);
				}
			});
		}
	}

	// 2: mobile, 1: wifi, 0: not connected
	public static int networkState() {
		ConnectivityManager cm = (ConnectivityManager)mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// getNetworkInfo returns null on devices without that network type, hence the null checks
		// before asking for state.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 boolean isMobileAvailable = false;
		 if(mobile != null) {
		   isMobileAvailable = mobile.isConnectedOrConnecting();
		 } 

		 NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 boolean isWifiAvailable = false;
		 if(wifi != null) {
		   isWifiAvailable = wifi.isConnectedOrConnecting();
		 } 
		 
		 // Mobile is tested first, so a device connected on both mobile and wifi reports 2.
		 if( isMobileAvailable ){
			 return 2;
		 }else if( isWifiAvailable ){
			 return 1;
		 }else {
			 return 0;
		 }
	}
	
	public static void openUrl(String fUrl) {
		// Posting makes startActivity run on the handler's thread, after this method has already
		// returned.
		Runnable task = new Runnable() {
			public void run() {
				Uri url = Uri.parse(fUrl);
				final Intent ie = new Intent(Intent.ACTION_VIEW, url);
				mainActivity.startActivity(ie);
			}
		};
		mainHandler.post(task);
	}
	
	public static void call(String phoneNum) {
		// The "tel:" scheme turns the raw number into the URI that ACTION_CALL expects;
		// ACTION_CALL dials directly and needs the CALL_PHONE permission.
		final String fNum = "tel:" + phoneNum;
		
		Runnable task = new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse(fNum));
				mainActivity.startActivity(intent);
			}
		};

		mainHandler.post(task);
	}
	
	public static int keyboardHeight() {
		return keyboardH;
	}
	
	public static void setKeyboardHeight(int val) {
		// A zero is ignored, so a measurement taken with the keyboard closed keeps the previous
		// height for native layout.
		if(val != 0)
			keyboardH = val;
	}
	
	/**
	 * time is in epoch seconds; id is the request code that isLocalPush and unsetLocalPush later
	 * use to find this alarm.
	 */
	public static void setLocalPush(int id, int pType, long time, String msg) {
		AlarmManager am = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);
		
		JSONObject json = new JSONObject();

		try {
			json.put("msg", msg);
			json.put("pushtype", pType);
			json.put("title", mainActivity.getResources().getString(R.string.app_name));
			json.put("notify_id", 999);
			json.put("type", 1);
			json.put("receive_id", "");
			json.put("user", getUserID());
		} catch (JSONException e) {
			// On a JSON failure nothing is scheduled and the database is left unchanged.
			return;
		}
		
				
		// The JSON is Base64-encoded into the "briredex" extra. getBytes uses the platform default
		// charset.
		String encodedJson = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
		
		Intent intent = new Intent(mainActivity, LocalReceiver.class);
		intent.setAction("gamecenter.jni.localpush.RECEIVE");
		intent.addCategory(mainActivity.getPackageName());
		intent.putExtra("briredex", encodedJson);
		
		PendingIntent sender = null;
		// FLAG_IMMUTABLE exists from API 23 on; older versions get the same call without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// FLAG_UPDATE_CURRENT reuses an existing pending intent with the same id and intent
			// identity and replaces its extras, so setting an id again overwrites the earlier
			// message.
			sender = PendingIntent.getBroadcast(mainActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}else {
			sender = PendingIntent.getBroadcast(mainActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
			
		// AlarmManager takes milliseconds, so 60 becomes 60000; setting an equal pending intent
		// again replaces the earlier alarm.
		am.set(AlarmManager.RTC_WAKEUP, time*1000, sender);
		Log.d("LOCALPUSH", "set = " + id + " msg = " + msg + " time = " + time);
		
		db.SetLocalPush(id, pType, time, msg);
	}
	
	 public static long getAvailableInternalMemorySize() {
             File path = Environment.getDataDirectory();
             StatFs stat = new StatFs(path.getPath());
             long blockSize = stat.getBlockSize();
             long availableBlocks = stat.getAvailableBlocks();
             // Both factors are long, so the product does not overflow on large volumes.
             long result = blockSize * availableBlocks;
			 Log.d("is", "internal = " + result);

             // Converts bytes to whole megabytes by truncating division: 4096-byte blocks times
             // 262144 free blocks is 1073741824 bytes, returned as 1024.
             return result/1024/1024;
     }
	
	public static boolean isLocalPush(int id)
	{
		AlarmManager am = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);
		// Extras play no part in pending-intent matching, so this bare intent finds the one built
		// in setLocalPush, as long as action, class and category are the same.
		Intent intent = new Intent("gamecenter.jni.localpush.RECEIVE");
		intent.setClass(mainActivity, LocalReceiver.class);
		intent.addCategory(mainActivity.getPackageName());
		
		PendingIntent sender = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// FLAG_NO_CREATE returns null instead of creating one, so the result tells whether a
			// pending intent for this id still exists.
			sender = PendingIntent.getBroadcast(mainActivity, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		}else {
			sender = PendingIntent.getBroadcast(mainActivity, id, intent, PendingIntent.FLAG_NO_CREATE);
		}

		return (sender != null);
	}
	
	private static String getUserID() {
		// Reads the engine's shared preferences file; the result is empty when "gc_user" was never
		// stored.
		SharedPreferences data = mainActivity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		
		return data.getString("gc_user", "");
	}
	
	public static void unsetLocalPush(int id) {
		
		AlarmManager am = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("gamecenter.jni.localpush.RECEIVE");
		intent.setClass(mainActivity, LocalReceiver.class);
		intent.addCategory(mainActivity.getPackageName());

		PendingIntent sender = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// FLAG_UPDATE_CURRENT creates the pending intent if none exists, so sender is non-null
			// and both cancels run even for an id that was never set.
			sender = PendingIntent.getBroadcast(mainActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}else {
			sender = PendingIntent.getBroadcast(mainActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	
		am.cancel(sender);
		// Cancelling the pending intent itself, and not only the alarm, is what makes isLocalPush
		// return false for this id afterwards.
		sender.cancel();
		Log.d("LOCALPUSH", "unset : " + id);
		
		db.UnsetLocalPush(id);
	}
	
	public static void ResetPush(){
		db.RemoveOld();
		db.SetPush();
	}

}
