/*
 * Receives local push broadcasts and runs them through a chain of filters that can end handling
 * early. The chain checks the action name, then decodes the Base64 JSON payload, then checks
 * login, target user, night hours, the per-type switch and a ten-second throttle for type 0.
 * Settings come from the "Cocos2dxPrefsFile" preferences, with fixed defaults when a key is
 * absent. Only payloads whose notify_id is 999 are shown: a toast when the app is in front,
 * otherwise a notification plus toast. GCMReceiver also calls the static isAppForeground.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import kr.co.briredex.ct3.glbal.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles local push broadcasts that carry a Base64 JSON "briredex" extra. Before showing anything it
 * filters by login, target user, night hours, a per-type switch and a repeat throttle.
 */
public class LocalReceiver extends BroadcastReceiver {

    /**
     * Set at the start of HandleLocalPush; the preference getters return their fallbacks while it
     * is null.
     */
    protected Context mPContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
		    Log.d( "LOCALPUSH", "On Receive" );
			// Broadcasts with any other action are ignored.
			if (intent.getAction().equals("gamecenter.jni.localpush.RECEIVE")) {
				HandleLocalPush(context, intent);
			}
		} catch(Exception ex) {
			Log.d( "LOCALPUSH", "Error : " + ex.toString() );
		}
	}


	/**
	 * The filters run in this order. A push dropped by an earlier one never reaches the throttle,
	 * so it does not stamp lp_last_push_time.
	 */
	public void HandleLocalPush(Context context, Intent intent) throws Exception {
		mPContext = context;
		
		String msg = intent.getExtras().getString("briredex");
    	JSONObject jdata = null;

    	// No "briredex" extra means nothing to show. Bad Base64 or bad JSON throws, and onReceive
    	// logs it.
    	if( msg != null ){
			String decoded = new String(Base64.decode(msg, Base64.DEFAULT));
			jdata = new JSONObject( decoded );
			
					
		}else{
			return;
		}
    	
    	if(jdata == null){
    		return;
    	}
    	//-------------------------------------
    	
    	
    	// 로그인되어있지 않으면 아무 동작안함.
    	if(isLogin() == false){
    		return;
    	}
    	
    	// 푸시할 유저가 다르면 노티 안함
    	if(jdata.has("user") == true){
    		String uid = jdata.getString("user");
    		String myid = getUserId();
    		if(uid != null && uid.equals(myid) == false){
    			return;
    		}
    	}
    	 
    	// 야간 푸시 안해야할 시간이면 아무동작 안함.

		if(isNightMode()) {
			Calendar cal = Calendar.getInstance();
			int curHour = cal.get(Calendar.HOUR_OF_DAY);
			int sHour = nightModeStartHour();
			int eHour = nightModeEndHour();
			if (sHour <= curHour && curHour < eHour) {
				return;
			}
		}
    	
    	//-------------------------------------
		int type = jdata.getInt("pushtype");
		
		// 꺼져있는 타입의 노티라면 아무것도 안한다.
		if( !isPushOn(type) ){
			Log.d("LOCALPUSH", "disabled");
			return;
		}

    	// Example: a push last shown at 1,000,000 ms and one arriving at 1,005,000 give a diff of
    	// 5,000, so the new one is dropped and the stored time stays. With no stored time,
    	// lastTime is 0 and the push passes. The stamp is written before notify_id is checked, so
    	// a type-0 push that shows nothing still restarts the window.
    	if(type == 0){ // 반복 노티 타입은 10초내에 한번만 가능.
    		SharedPreferences pref = mPContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    		// 밀리초 단위 현재 시간
    		long now = Calendar.getInstance().getTimeInMillis();
    		long lastTime = pref.getLong("lp_last_push_time", 0);
    		long diff = now - lastTime;
    		if( diff < 10000 ){
    			return;
    		}
    		SharedPreferences.Editor ed = pref.edit();
    		ed.putLong("lp_last_push_time", now);
    		ed.commit();
    	}
    	
    	// notify_id must parse as an int; otherwise a NumberFormatException ends handling through
    	// onReceive's catch.
    	int notify_id = Integer.parseInt( jdata.getString("notify_id") );  
    	String packageTag = context.getPackageName();
    	boolean isTop = false;
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    	// API 31 이상은 포그라운드 프로세스로 판단
		if( android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R ) {
			isTop = isAppForeground(context);
		} else {
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			if( cn.getPackageName().equals(packageTag) ) {
				isTop = true;
			}
		}
    	
  	
    	// Any other notify_id passes every filter but shows nothing.
    	if(notify_id == 999) {
	    	if( isTop ) {
	    		onActivityTop(jdata);
	    	}else{
	    		onActivityDie(jdata);
	    	}
    	}
    }

	/**
	 * True while the app's own process is in the foreground. getRunningTasks lists this app's own
	 * tasks even when they are in the background, so the push receivers ask this instead.
	 */
	public static boolean isAppForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// Looks for a process named exactly like the package with IMPORTANCE_FOREGROUND; a null
		// list or no match gives false.
		if(processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
					continue;
				// Only exact foreground importance counts, so visible and service levels are
				// skipped as well.
				if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					continue;

				if (process.processName.equals(context.getPackageName()) == true) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Without a context this reports logged out, which stops the push.
	 */
	private boolean isLogin() {
		if(mPContext == null ){
			return false;
		}
    	SharedPreferences pref = mPContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    	return  pref.getBoolean("gc_login", true);
	}

	// 야간 모드 켜져있는지 여부 반환.
	private boolean isNightMode() {
		if(mPContext == null ){
			return true;
		}
    	SharedPreferences pref = mPContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    	return  pref.getBoolean("lp_is_nightmode", true);		
	}
	// 해당 타입의 푸시가 켜져있는지 여부 반환.
	private boolean isPushOn(int ptype) {
		if(mPContext == null ){
			return true;
		}
		SharedPreferences pref = mPContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		// Each type has its own key: type 3 reads lp_is_push3. A type with no stored key counts as
		// on.
		return  pref.getBoolean("lp_is_push"+ptype, true);
	}

	// 로그인 유저 아이디 values 반환.
	private String getUserId() {
		if(mPContext == null ){
			return "";
		}

		SharedPreferences pref = mPContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		return  pref.getString("gc_user", "");
		
	}

	// 야간 모드로 적용할 시작시간을 반환
	private int nightModeStartHour() {
		if(mPContext == null ){
			return 0;
		}
		SharedPreferences pref = mPContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		return pref.getInt("lp_nightmode_shour", 0 );		
	}
	// 야간 모드로 적용할 끝나는시간을 반환
	private int nightModeEndHour() {
		if(mPContext == null ){
			return 7;
		}
		SharedPreferences pref = mPContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		return pref.getInt("lp_nightmode_ehour", 7 );		
	}

	/**
	 * Foreground path: a toast only, placed 10 pixels below the top.
	 */
	protected void onActivityTop(JSONObject jsonObject){
		PushMessage push = buildOnActivityMsg( jsonObject );
		setToast(mPContext, push);
	}
	/**
	 * A null push is logged but still passed on; gcmShowNotify then throws on getTitle and
	 * setNotify logs it.
	 */
	protected void onActivityDie(JSONObject jsonObject){
		PushMessage push = buildOnActivityMsgDie( jsonObject );
		if( push == null ){
			Log.d("GCM", "NULL PUSH");
		}
		setNotify(mPContext, push);
	}
				
	protected void setToast(Context context, PushMessage push){
		try{
			gcmShowToast(context, push, false);
		}catch(Exception ex){
			Log.d("GCM", ex.toString());
		}
	}

	protected void setNotify(Context pContext, PushMessage push){
		try{
			gcmShowNotify(pContext, push);
		}catch(Exception ex){
			Log.d("GCM", ex.toString());
		}
	}

	/**
	 * Returns null when type, msg or title is missing, so the payload needs these fields besides
	 * pushtype and notify_id.
	 */
	protected PushMessage buildOnActivityMsg(JSONObject jsonObject){
		PushMessage push = null;
		try{
			int type = jsonObject.getInt( "type" );
			String msg = jsonObject.getString( "msg" );
			String title = jsonObject.getString( "title" );
			push = new PushMessage(type, title, msg);
		}catch(JSONException ex){
			Log.d("GCM", ex.toString());
		}
		return push;			 
	}
	protected PushMessage buildOnActivityMsgDie(JSONObject jsonObject){
		PushMessage push = null;
		try{
			int type = jsonObject.getInt( "type" );
			String msg = jsonObject.getString( "msg" );
			String title = jsonObject.getString( "title" );
			push = new PushMessage(type, title, msg);
		}catch(JSONException ex){
			Log.d("GCM", ex.toString());
		}
		return push;
	}

	public void gcmShowToast( Context pContext, PushMessage push, boolean isDie ) throws Exception {
		String title = push.getTitle();
		String msg   = push.getMsg();
		
		Toast toast = null;
		LayoutInflater inflate = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastLayout = inflate.inflate(R.layout.c2dml, null);
		LinearLayout toastLinear = (LinearLayout) toastLayout.findViewById(R.id.Toast_Layout);
		ImageView toastImage = (ImageView) toastLayout.findViewById( R.id.Toast_Icon );
	    toastImage.setImageResource( R.drawable.icon ); 
	    TextView toastText = (TextView) toastLayout.findViewById( R.id.Toast_Message );
	    toastText.setText(msg);toastText.setTextColor(Color.WHITE);
		toast = Toast.makeText( pContext,"토스트", Toast.LENGTH_LONG );

		// isDie is true only when called from gcmShowNotify, which puts the toast flush with the
		// top.
		if (isDie) {
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10);
		}
		toast.setView(toastLinear);
		toast.show();
	}

	public void gcmShowNotify( Context pContext, PushMessage push ) throws Exception {
		String title = push.getTitle();
		String msg   = push.getMsg();
	
		NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = NBarHelper.Create(pContext, title, msg);
		// The id is fixed at 999, so each new notification from this receiver replaces the
		// previous one.
		notificationManager.notify(999, notification);
		
		gcmShowToast( pContext, push, true );
	}
	
}
