/*
 * Receives push intents, shows a decoded message as a toast or a status bar notification, and then
 * passes every intent on to GcmIntentService. onReceive calls HandleMessage only when the extras
 * contain the key briredex; HandleMessage turns the payload into JSON, may save account data to
 * shared preferences, and picks onActivityTop when LocalReceiver.isAppForeground is true or
 * onActivityDie otherwise. Each path builds a PushMessage from type, title and msg for
 * gcmShowToast or gcmShowNotify. Some types also end the app process four seconds after the toast.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.briredex.ct3.glbal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * Id of the last posted notification, type + 1.
     */
    int notifyID;
	/**
	 * Context of the current message; HandleMessage sets it first, and onActivityTop and
	 * onActivityDie read it.
	 */
	protected Context mPContext;
    
    @Override
	public void onReceive(Context context, Intent intent) {
        Log.i("GcmBroadcastReceiver.java | onReceive", "|=================|");
        Bundle bundle = intent.getExtras();
        // Bundle keys are unique, so HandleMessage runs at most once per intent; its exceptions
        // are printed and do not stop the hand-off below.
        for(String key : bundle.keySet())
        {
            bundle.get(key);
            if( key.compareTo("briredex") == 0)
            {
            	try
				{
					HandleMessage(context, intent);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
            }
        }
        Log.i("GcmBroadcastReceiver.java | onReceive", "|=================|");
        // startWakefulService holds a wake lock until GcmIntentService releases it. This runs for
        // every message, with or without "briredex".
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }

	private void HandleMessage(Context pContext, Intent intent) throws Exception
	{
		mPContext = pContext;
		
		// Read before parsing; it decides between toast and notification for both payload forms.
		boolean isTop = LocalReceiver.isAppForeground(pContext);
		
		String payload = intent.getExtras().getString("briredex");
		if(payload != null){
			// The "briredex" extra is Base64 (DEFAULT flags) of a JSON object that carries at least
			// type, title and msg.
			String decoded = new String( Base64.decode(payload, Base64.DEFAULT) );
			JSONObject jsonObject = new JSONObject(decoded);
			
			// Type 9 saves account_id, user_id and server_num as client_account_id, client_user_id
			// and play_server before display; a missing key throws and nothing is shown.
			if( jsonObject.getInt("type") == 9 ){ 
				setStringForKey(pContext, "client_account_id", jsonObject.getString("account_id"));
				setStringForKey(pContext, "client_user_id", jsonObject.getString("user_id"));
				setStringForKey(pContext, "play_server", jsonObject.getString("server_num"));
			}
			
			if( isTop )
			{
				onActivityTop(jsonObject);
			}
			else
			{
				// In the background, types 5 and 6 from this payload get no notification; the
				// plain message path needs no such filter because its type is always 1.
				if( jsonObject.getInt("type") != 5 && jsonObject.getInt("type") != 6 ){
					onActivityDie(jsonObject);
				}
			}
		}else{
			// Without "briredex", the "message" extra is a JSON object with title and content, and it
			// is shown as type 1.
			JSONObject msgJson = new JSONObject(intent.getStringExtra("message"));
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("title", msgJson.getString("title"));
			jsonObject.put("msg", msgJson.getString("content"));
			jsonObject.put("type", 1);
			
			if( isTop )
			{
				onActivityTop(jsonObject);
			}
			else
			{
				onActivityDie(jsonObject);
			}
		}
	}
	
	/**
	 * commit writes synchronously, so the values are stored before the message is displayed.
	 */
	protected void setStringForKey(Context pContext, String key, String value) {
	    SharedPreferences settings = pContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(key, value);

	    editor.commit();
	}
	
	protected void onActivityTop(JSONObject obj) {
		PushMessage push = buildOnActivityMsg(obj);

		setToast(mPContext, push);
	}
	
	protected void onActivityDie(JSONObject obj) {
		PushMessage push = buildOnActivityMsgDie(obj);

		setNotify(mPContext, push);
	}
	
	protected void setToast(Context context, PushMessage push) {
		try {
			gcmShowToast(context, push, false);
		} catch (Exception e) {
			Log.d("GCM", e.toString());
		}
	}
	
	protected void setNotify(Context pContext, PushMessage push) {
		try {
			gcmShowNotify(pContext, push);
		} catch (Exception e) {
			Log.d("GCM", e.toString());
		}
	}
	
	/**
	 * Returns null if type, msg or title is missing; gcmShowToast then throws on the null, and
	 * setToast only logs it.
	 */
	protected PushMessage buildOnActivityMsg(JSONObject jsonObject) {
		PushMessage push = null;
		try {
			int type = jsonObject.getInt("type");
			String msg = jsonObject.getString("msg");
			String title = jsonObject.getString("title");
			push = new PushMessage(type, title, msg);
		} catch (JSONException e) {
			Log.d("GCM", e.toString());
		}
		
		return push;
	}
	
	/**
	 * Reads the same three keys; a null result likewise ends in an exception that setNotify logs.
	 */
	protected PushMessage buildOnActivityMsgDie(JSONObject jsonObject) {
		PushMessage push = null;
		try {
			int type = jsonObject.getInt("type");
			String msg = jsonObject.getString("msg");
			String title = jsonObject.getString("title");
			push = new PushMessage(type, title, msg);
		} catch (JSONException e) {
			Log.d("GCM", e.toString());
		}
		
		return push;
	}
	
	/**
	 * The toast shows R.layout.c2dml in place of the makeText text, so only msg appears and the
	 * title is only logged. Placement starts at the top, 0 px down when isDie and 10 px otherwise,
	 * and types 5 to 9 move it to the screen centre.
	 */
	public void gcmShowToast(Context pContext, PushMessage push, boolean isDie) throws Exception
	{
		String msgTitle = push.getTitle();
		String msgData = push.getMsg();
		int type = push.getType();
		
		Log.d("gcm","toast = " + msgTitle);

		LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastView = inflater.inflate(R.layout.c2dml, null);
		LinearLayout layout = (LinearLayout) toastView.findViewById(R.id.Toast_Layout);
	
		ImageView image = (ImageView) toastView.findViewById(R.id.Toast_Icon);
		image.setImageResource(R.drawable.icon);
		TextView text_Message = (TextView) toastView.findViewById(R.id.Toast_Message);
		text_Message.setText(msgData);
		text_Message.setTextColor(Color.WHITE);
		
		Toast toast = Toast.makeText(pContext, "토스트", Toast.LENGTH_LONG);
		toast.setView(layout);
		if(isDie){
			
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
			
		}else{
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 10);
		}
		switch (type) {
			case 5:{
			
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 10);
			
				break;
			}
			case 6:{
			
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 10);
				
				// 4초 뒤 앱 프로세스 종료
				new Thread(new Runnable(){
					public void run()
					{
						try {
							Thread.sleep(4*1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Runs even when the sleep is interrupted, since the catch only prints the
						// trace.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).start();
				break;
			}
			case 7:{
			
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 10);
				
				break;
			}
			case 8:{
			
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 10);
				
				new Thread(new Runnable(){
					public void run()
					{
						try {
							Thread.sleep(4*1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).start();
				
				break;
			}
			case 9:{
			
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 10);
				new Thread(new Runnable() 
				{ 
					public void run() 
					{
						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).start();
				
				break;
			}
			default:
				break;
		}
		toast.show();
	}
	
	public void gcmShowNotify(Context pContext, PushMessage push) throws Exception
	{
		String msgTitle = push.getTitle();
		String msgData = push.getMsg();
		
		NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification= NBarHelper.Create(pContext, msgTitle, msgData );
		
		// With type + 1 as id, a new message of the same type replaces the earlier notification,
		// e.g. type 3 always posts id 4.
		notifyID = push.getType() + 1;
		notificationManager.notify(notifyID, notification);

		// The notification path also shows the toast with isDie true, so the kill timers of types
		// 8 and 9 apply here too.
		gcmShowToast(pContext,push,true);
	}
	
}
