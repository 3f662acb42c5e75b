/*
 * Shows a pop-up activity above the lock screen, with a title and text from intent extras and
 * buttons to open the app or close. The NOTIFY_FIRST flag links onResume, onPause and onClick,
 * deciding when the pop-up stays, launches the app or finishes.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.briredex.ct3.glbal.R;

public class NotifyPopup extends Activity implements OnClickListener{
	TextView mTitle;
	TextView mContent;
	ImageView mImage;
	Button mButton_View;
	Button mButton_Close;
	/**
	 * Set before a button calls finish() and when the activity resumes with the screen off. While
	 * it is true, onPause keeps the activity and onResume clears the flag instead of launching.
	 */
	boolean NOTIFY_FIRST= false;
	String mAnswer_notify;
	String mContent_notify;
	String pkgName;
	AlertDialog builder_pause;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifypopup);
		
		// Extras must be present: answerer becomes the title, contents the body, and pkg names the
		// app to launch.
		Bundle bundleget = getIntent().getExtras();
		int no = bundleget.getInt("no");
		mAnswer_notify = bundleget.getString("answerer");
		mContent_notify = bundleget.getString("contents");
		pkgName = bundleget.getString("pkg");
			
		Window w = getWindow();
		// Lets the pop-up turn the screen on and show above the keyguard.
		w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		mTitle = (TextView) findViewById(R.id.textview_popuptitle);
		mContent =(TextView) findViewById(R.id.textview_popupcontents);
		
		mImage = (ImageView) findViewById(R.id.imageview_notifypopup);
		
		mButton_View = (Button) findViewById(R.id.button_popupview);
		mButton_Close = (Button) findViewById(R.id.button_popupclose);

		mContent.setText(mContent_notify); 
		mTitle.setText(mAnswer_notify);
		mImage.setBackgroundResource(R.drawable.icon);
		mButton_View.setOnClickListener(this);
		mButton_Close.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button_popupview){
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pkgName);
			startActivity(launchIntent);
			NOTIFY_FIRST = true;
			finish();
		}
		else if(v.getId() == R.id.button_popupclose){
			NOTIFY_FIRST = true;
			finish();
		}
	} 
	@Override
	protected void onResume() {
		// Trace: a resume with the screen off sets the flag, and the next resume with the screen
		// on only clears it. A resume with the screen on and the flag clear launches pkg's app and
		// finishes, so a pop-up opened with the screen on launches at once.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if(!pm.isScreenOn()){ //키 잠겼을때 
		NOTIFY_FIRST=true;
		}
		else{ //키 안 잠겼을때
			 //두번 실행 방지하기 위해 
			if(NOTIFY_FIRST){
			NOTIFY_FIRST = false; //NOTIFY_FIRST TRUE -> FALSE
			}
			else{
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pkgName);
			startActivity(launchIntent);
			NOTIFY_FIRST = false;
			finish();
			}
		
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		// A pause with the flag clear ends the pop-up.
		if (!NOTIFY_FIRST) {//NOTIFY_FIRST False일때(두번째 실행일때 -> 같은 앱정보)
			finish();//해당 액티비티 종료
		}

		super.onPause();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
