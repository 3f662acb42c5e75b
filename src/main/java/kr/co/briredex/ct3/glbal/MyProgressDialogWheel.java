/*
 * Builds, configures and shows a spinner dialog in one static call; the caller keeps the returned
 * dialog to dismiss it.
 */
package kr.co.briredex.ct3.glbal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with one spinner, shown by CT3Handler while native code works.
 */
public class MyProgressDialogWheel extends ProgressDialog {

	public MyProgressDialogWheel(Context context) {
		super(context);
	}

	public static MyProgressDialogWheel show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		MyProgressDialogWheel dialog = new MyProgressDialogWheel(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Unlike MyProgressDialogBar, the indeterminate flag is passed through here, since a
		// spinner takes no progress values.
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
