/*
 * Opens one image picker per request and returns what was picked as full-quality JPEG bytes. The
 * static count and IsActive fields are shared with ImagePickerJNI: sendImg resets count and waits
 * on IsActive, onCreate raises IsActive once the receiver exists, and the receiver opens the
 * chooser with the mode as its request code. onActivityResult reads either a content Uri or an
 * inline Bitmap, reports once and finishes.
 */
package gamecenter.jni;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.briredex.ct3.glbal.R;

/**
 * Started by ImagePickerJNI.sendImg, which then broadcasts "kr.co.briredex.getphoto" once
 * IsActive is true. The broadcast's mode chooses the album or the camera; the picked image goes
 * back as JPEG bytes through ImagePickerJNI.onActivityResult with DIRECT_SEND_IMG, and the screen
 * finishes.
 */
public class ImagePickerActivity extends Activity {
	static final String TAG = "ImagePickerActivity";

	/**
	 * Requests taken since sendImg set it to 0; only the first one opens a picker.
	 */
	public static int count = 0;
	/**
	 * True from onCreate to onDestroy. sendImg waits for it before it broadcasts.
	 */
	public static boolean IsActive = false;

	/**
	 * The broadcast also carries "url" and "data"; picking the image needs only "mode".
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A repeated broadcast is dropped, so it cannot open a second chooser over the first.
			if (count > 0) {
				return;
			}
			count++;

			// A broadcast without "mode" falls back to the album.
			int mode = intent.getIntExtra("mode", ImagePickerJNI.PICK_FROM_ALBUM);
			Intent pickIntent;

			// Without EXTRA_OUTPUT the camera returns its photo as a Bitmap in the "data" extra.
			if (mode == ImagePickerJNI.PICK_FROM_CAMERA) {
				pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			} else {
				pickIntent = new Intent(Intent.ACTION_PICK);
				pickIntent.setType("image/*");
			}
			// The mode doubles as the request code; onActivityResult ignores it because both
			// pickers' answers are read the same way.
			startActivityForResult(Intent.createChooser(pickIntent, getResources().getString(R.string.photo)), mode);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter("kr.co.briredex.getphoto");
		// From API 33 a receiver registered at run time must say whether other apps may reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		// Set after registering, so the broadcast sendImg sends next is not missed.
		IsActive = true;
	}

	@Override
	protected void onDestroy() {
		IsActive = false;
		// IsActive is cleared before the receiver goes, so sendImg stops treating this screen as
		// ready.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Both pickers answer here. A cancel, or data that gives no image, goes back as
	 * RESULT_CANCELED.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap src = null;

		if (resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();

			// An album pick gives a content Uri; the camera without EXTRA_OUTPUT gives no Uri, so
			// its Bitmap extra is read instead.
			if (uri != null) {
				try {
					InputStream input = getContentResolver().openInputStream(uri);
					// decodeStream returns null for data that is not an image, which then takes
					// the RESULT_CANCELED branch.
					src = BitmapFactory.decodeStream(input);
					input.close();
				} catch (IOException e) {
					Log.d(TAG, e.toString());
				}
			} else {
				src = data.getParcelableExtra("data");
			}
		}

		if (src != null) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The image is not scaled or cropped here, so a 300x200 pick arrives as a 300x200
			// JPEG.
			src.compress(Bitmap.CompressFormat.JPEG, 100, output);

			Intent result = new Intent();
			result.putExtra("img", output.toByteArray());
			ImagePickerJNI.onActivityResult(ImagePickerJNI.DIRECT_SEND_IMG, RESULT_OK, result);
		} else {
			ImagePickerJNI.onActivityResult(ImagePickerJNI.DIRECT_SEND_IMG, RESULT_CANCELED, null);
		}

		// Finishing after either branch means each opened screen reports exactly once.
		finish();
	}
}
