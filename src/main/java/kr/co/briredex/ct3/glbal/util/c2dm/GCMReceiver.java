/*
 * Receives push broadcasts. A registration broadcast saves the pushed registration id through
 * Cocos2dxHelper. A message broadcast becomes a JSONObject with type, title and msg. HandleMessage
 * picks the path with LocalReceiver.isAppForeground: in the foreground only a custom toast
 * appears, otherwise an NBarHelper notification is posted and the same toast follows.
 * HandleMessage sets mPContext and notifyID before the show methods read them, so those methods
 * depend on it running first in the same broadcast. Exceptions end in a log entry rather than
 * escaping onReceive.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMReceiver extends BroadcastReceiver {
	
    /**
     * Context of the broadcast being handled; HandleMessage sets it before onActivityTop or
     * onActivityDie read it.
     */
    protected Context mPContext;
    int notifyID;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// A null action throws here, and the catch below logs it like any other failure.
			if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
				HandleRegistration(context, intent);
			}
			else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
				HandleMessage(context, intent);
			}
		} catch(Exception ex) {
			Log.d( "NEWGCM", ex.toString() );
		}
	}

	public void HandleRegistration(Context context, Intent intent) throws Exception {
		// Each extra is checked on its own, so a broadcast can carry an id, an error or neither.
		final String registration = intent.getStringExtra("registration_id");
		final String error = intent.getStringExtra("error");

		if (registration != null) {

			try{
				// Saved under the key "pushid"; a failure is printed and the error check still
				// runs.
				Cocos2dxHelper.setStringForKey("pushid", registration);
			}catch( Exception ex ){ ex.printStackTrace(); }
		}
		if (error != null) {
			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
			} 
			else {
			}
		}
	}

	private void HandleMessage(Context context, Intent intent) throws Exception {
    	mPContext = context;
    	// Foreground state is read once, before parsing, and later decides between toast and
    	// notification.
    	boolean isTop = LocalReceiver.isAppForeground(context);
		
		// A broadcast with no extras throws here, since getExtras() then returns null, and
		// onReceive logs it.
		String msg = intent.getExtras().getString("briredex");
		JSONObject jdata = null;
		if( msg != null ){
			// 999 marks a Base64 "briredex" payload and 998 a plain "message" payload. gcmShowNotify
			// posts under this id, so a new message replaces the earlier one of the same kind.
			notifyID = 999;
			// The bytes become text with the platform default charset.
			String decoded = new String(Base64.decode(msg, Base64.DEFAULT));
			jdata = new JSONObject( decoded );
    	} else {
    		notifyID = 998;
			// The plain payload is JSON with title and content. Content is renamed to msg and type
			// is fixed at 1, so both paths give buildOnActivityMsg the same shape.
			msg =intent.getStringExtra("message");
			JSONObject rawMsg = new JSONObject( msg );
			JSONObject newMsg = new JSONObject(); 
			
			newMsg.put("title", rawMsg.getString("title"));
			newMsg.put("msg", rawMsg.getString("content"));
			newMsg.put("type", 1);
			
			jdata = newMsg;
    	}
    	
    	if( isTop ) {
			onActivityTop(jdata);
    	}else{
    		// 종료되었을 경우 --
    		onActivityDie(jdata);
    	}
    }
	
	protected void onActivityTop(JSONObject jsonObject){
		PushMessage push = buildOnActivityMsg( jsonObject );
		setToast(mPContext, push);
	}
	/**
	 * A null push is still handed to setNotify, where gcmShowNotify throws on getTitle and the
	 * exception is logged.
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
			gcmShowToast(context, push);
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
	 * Returns null when type, msg or title is missing or of the wrong kind, because the
	 * JSONException is caught here.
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
    
	public void gcmShowToast( Context pContext, PushMessage push ) throws Exception {
		String title = push.getTitle();
		String msg   = push.getMsg();
		
		Toast toast = null;
		LayoutInflater inflate = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the Toast_Layout child becomes the toast view, and it shows the message body, not
		// the title.
		View toastLayout = inflate.inflate(R.layout.c2dml, null);
		LinearLayout toastLinear = (LinearLayout) toastLayout.findViewById(R.id.Toast_Layout);
		ImageView toastImage = (ImageView) toastLayout.findViewById( R.id.Toast_Icon );
		toastImage.setImageResource( R.drawable.icon ); 
		TextView toastText = (TextView) toastLayout.findViewById( R.id.Toast_Message );
		toastText.setText(msg);toastText.setTextColor(Color.WHITE);
		// makeText supplies a toast with placeholder text; setView below replaces its view.
		toast = Toast.makeText( pContext,"토스트", Toast.LENGTH_LONG );
		// Pinned to the top centre, 10 pixels down.
		toast.setGravity( Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 10 );
		toast.setView(toastLinear);
		toast.show();
	}
	
	public void gcmShowNotify( Context pContext, PushMessage push ) throws Exception {
		String title = push.getTitle();
		String msg   = push.getMsg();
		
		NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = NBarHelper.Create(pContext, title, msg);
		// Posts under the notifyID that HandleMessage set for this broadcast; without that step
		// the field keeps its default of 0.
		notificationManager.notify(notifyID, notification);
		
		
		// The toast is shown as well, so a background message gives both a notification and a
		// toast.
		gcmShowToast( pContext, push );
	}
	
}
