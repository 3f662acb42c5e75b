/*
 * Builds, configures and shows a horizontal progress dialog in one static call, for callers that
 * then move it with setProgress.
 */
package kr.co.briredex.ct3.glbal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a horizontal bar from 0 to 100 that setProgress moves.
 */
public class MyProgressDialogBar extends ProgressDialog {

	public MyProgressDialogBar(Context context) {
		super(context);
	}

	/**
	 * indeterminate is not applied: an indeterminate bar ignores setProgress, and CT3Handler passes
	 * true while it still sets values.
	 */
	public static MyProgressDialogBar show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		MyProgressDialogBar dialog = new MyProgressDialogBar(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// With a maximum of 100, setProgress takes a percentage: setProgress(40) fills 40 percent
		// of the bar.
		dialog.setMax(100);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The dialog is already showing when returned, so the caller keeps it only to update and
		// dismiss it.
		dialog.show();
		return dialog;
	}
}
