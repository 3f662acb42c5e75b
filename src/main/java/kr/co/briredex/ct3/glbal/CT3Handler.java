/*
 * Carries out the UI requests that CT3 posts as Messages: toasts, the end dialog and cheat
 * dialogs, a progress wheel and a progress bar, opening URLs and toggling keep-screen-on. Each
 * request is identified by its what code, and its arguments travel in the Message bundle under
 * fixed keys. The handler keeps at most one wheel and one bar, and dismissDialog closes both when
 * CT3 pauses or is destroyed. The activity is reached only through a WeakReference.
 */
package kr.co.briredex.ct3.glbal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class CT3Handler extends Handler {
	static final String TAG = CT3Handler.class.getSimpleName();

	/**
	 * Codes 11 and 12 have no case in handleMessage, so such messages pass through the switch with
	 * no effect.
	 */
	public final static int HANDLER_SHOW_ENDDIALOG = 1;
	public final static int HANDLER_SHOW_TOAST = 2;
	public final static int HANDLER_START_PROGRESSWHEEL = 3;
	public final static int HANDLER_END_PROGRESSWHEEL = 4;
	public final static int HANDLER_START_PROGRESSBAR = 5;
	public final static int HANDLER_END_PROGRESSBAR = 6;
	public final static int HANDLER_SET_PROGRESSBAR_PROGRESS = 7;
	public final static int HANDLER_OPEN_URL = 8;
	public final static int HANDLER_NOCHEAT_APP = 9;
	public final static int HANDLER_NOCHEAT_MEM = 10;
	public final static int HANDLER_PURCHASE = 11;
	public final static int HANDLER_GOOGLE_PLUS = 12;
	public final static int HANDLER_SLEEP_MODE = 13;

	/**
	 * Held weakly so the handler does not keep a destroyed activity in memory; get() returns null
	 * once the activity is collected.
	 */
	private WeakReference<CT3> mActivity;
	/**
	 * Created once and reused, so a new text replaces the toast on screen instead of queuing
	 * another.
	 */
	private Toast mToast = null;
	private MyProgressDialogWheel mProgressWheel;
	private MyProgressDialogBar mProgressBar;

	public CT3Handler(final CT3 pActivity) {
		mActivity = new WeakReference<CT3>(pActivity);
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case HANDLER_SHOW_ENDDIALOG: {
			showEndDialog();

		}; break;
		case HANDLER_SHOW_TOAST: {
			final Bundle bundle = msg.getData();
			final String text = bundle.getString("text");
			showToast(text);

		}; break;

		// A second start while a wheel is shown is ignored, so at most one wheel exists; the bar
		// below is replaced instead.
		case HANDLER_START_PROGRESSWHEEL: {
			if( mProgressWheel != null ) {
				break;
			} else {
				mProgressWheel = MyProgressDialogWheel.show(mActivity.get() , "", "", true, false, null);
			}
		}; break;

		// Ending when no wheel is shown does nothing.
		case HANDLER_END_PROGRESSWHEEL: {
			if( mProgressWheel != null ) {
				mProgressWheel.dismiss();
				mProgressWheel = null;
			} else {
				break;
			}
		}; break;

		// Each start replaces the bar that is showing with a new one.
		case HANDLER_START_PROGRESSBAR: {
			if( mProgressBar != null ) {
				mProgressBar.dismiss();
			}
			mProgressBar = MyProgressDialogBar.show(mActivity.get() , "", "", true, false, null);
		}; break;

		case HANDLER_END_PROGRESSBAR: {
			if( mProgressBar != null ) {
				mProgressBar.dismiss();
				mProgressBar = null;
			}
		}; break;

		// Progress that arrives while no bar is shown is dropped.
		case HANDLER_SET_PROGRESSBAR_PROGRESS: {
			final Bundle bundle = msg.getData();
			if(bundle !=null){
				final int progressValue = bundle.getInt("progress");
				if( mProgressBar != null ) {
					mProgressBar.setProgress(progressValue);
				}
			}
		}; break;

		case HANDLER_OPEN_URL: {
			final Bundle bundle = msg.getData();
			final String sourceURL = bundle.getString("url");

			// Opens the URL in whichever app handles ACTION_VIEW for it.
			Uri targetUrl = Uri.parse(sourceURL);
			Intent intent = new Intent(Intent.ACTION_VIEW, targetUrl);
			mActivity.get().startActivity(intent);

		}; break;
		
		case HANDLER_NOCHEAT_APP: {
			
			// Each installed package name is checked for any of four fixed substrings. The first
			// match shows the blocking dialog once, and the inner break stops the scan there.
			PackageManager packageManager = mActivity.get().getPackageManager();
			List<ApplicationInfo> infoList = packageManager.getInstalledApplications(0);

			int listSize = infoList.size();
			for (int i = 0; i < listSize; i++) {
				String cheatingPackageName = infoList.get(i).packageName;
				if (cheatingPackageName.indexOf("com.cih.gamecih2") != -1
						|| cheatingPackageName.indexOf("com.cih.game_cih") != -1
						|| cheatingPackageName.indexOf("cn.maocai.gamekiller") != -1
						|| cheatingPackageName.indexOf("idv.aqua.bulldog") != -1
						) {
					showNoCheatAppDialog();
					break;
				}
			}
			
		}; break;

		case HANDLER_NOCHEAT_MEM: {
  			showNoCheatMemDialog();
  			
  		}; break;
  		
  		case HANDLER_SLEEP_MODE: {
  			final Bundle bundle = msg.getData();
			if (bundle != null) {
				final int isSleepMode = bundle.getInt("sleepMode");
				CT3 lActivity  = mActivity.get();

				// Example: sleepMode 1 clears FLAG_KEEP_SCREEN_ON so the device may sleep, while 0
				// sets the flag so the screen stays on.
				if (isSleepMode > 0) {
					lActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					lActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
  		}; break;
		}
	}

	/**
	 * Clearing both fields lets the next start message create new dialogs.
	 */
	public void dismissDialog() {
		if( mProgressWheel != null ) {
			mProgressWheel.dismiss();
			mProgressWheel = null;
		}
		if( mProgressBar != null ) {
			mProgressBar.dismiss();
			mProgressBar = null;
		}
	}

//#############################################################################
// METHOD
//#############################################################################
	private void showEndDialog(){
		// The confirm button posts nativeEndDialog through runOnGLThread, so the native callback
		// runs on the GL thread rather than the UI thread. The cancel button only closes the
		// dialog.
		final CT3 activity = mActivity.get();
		AlertDialog.Builder msgBox=new AlertDialog.Builder(activity);
		msgBox.setTitle("");
		msgBox.setMessage(activity.getResources().getString(R.string.app_enddialog_message));
		msgBox.setPositiveButton(activity.getResources().getString(R.string.app_enddialog_ok),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						CT3Helper.nativeEndDialog();
					}
				});
			}
		});
		msgBox.setNegativeButton(activity.getResources().getString(R.string.app_enddialog_cancel),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		msgBox.show();
	}

	private void showNoCheatMemDialog() {
		// A memory cheat gets the same dialog as a cheat app: its button ends the process.
		showNoCheatAppDialog();
	}
	
	/**
	 * The dialog cannot be cancelled, so the back key and outside taps do not close it; its only
	 * button ends the process.
	 */
	private void showNoCheatAppDialog() {
		CT3 activity = mActivity.get();
		AlertDialog.Builder msgBox=new AlertDialog.Builder(activity);
		msgBox.setTitle("");
		msgBox.setMessage(activity.getResources().getString(R.string.app_cheatappfinddialog_message));
		msgBox.setPositiveButton(activity.getResources().getString(R.string.app_cheatappfinddialog_button),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Cocos2dxHelper.terminateProcess();
			}
		});
		msgBox.setCancelable(false);
		msgBox.show();
	}

	private void showToast(String pText){
		if(mToast == null){
			mToast = Toast.makeText(mActivity.get(), pText, Toast.LENGTH_SHORT);
			// The first toast is placed centred horizontally at the top of the screen; later texts
			// reuse it.
			mToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 0);
			mToast.show();
		}else {
			mToast.setText(pText);
			mToast.show();
		}
	}
}
