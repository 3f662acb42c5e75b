/*
 * Drives ImagePickerJNI's album, camera and sendImg paths inside a started CT3, with its two
 * native callbacks swapped for a shadow that records the bytes or counts failures. Each test
 * answers the screens the code starts (permission request, chooser, camera, media scan and crop)
 * by handing results to the started intents. It then checks what reached native code and that the
 * temporary file is gone. setUp registers a FileProvider and a crop activity so cropImage can find
 * both.
 */
package gamecenter.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import kr.co.briredex.ct3.glbal.CT3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Config registers the shadow, so the native methods never run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImagePickerJNITest.ShadowImagePickerJNI.class)
public class ImagePickerJNITest {
	@Implements(ImagePickerJNI.class)
	public static class ShadowImagePickerJNI {
		/**
		 * bytes and size hold the last nativeOnComplete call; fails counts nativeOnFail calls
		 * within one test.
		 */
		static byte[] bytes;
		static int size;
		static int fails;

		@Implementation
		protected static void nativeOnComplete(byte[] imgBytes, int imgSize) {
			bytes = imgBytes;
			size = imgSize;
		}

		@Implementation
		protected static void nativeOnFail() {
			fails++;
		}
	}

	/**
	 * The album path asks for READ_MEDIA_IMAGES alone, which answerPermission checks.
	 */
	private static final String[] READ = {Manifest.permission.READ_MEDIA_IMAGES};
	private CT3 activity;

	@Before
	public void setUp() throws Exception {
		// The shadow's fields are static, so they are reset before each test.
		ShadowImagePickerJNI.bytes = null;
		ShadowImagePickerJNI.fails = 0;
		// FileProvider caches each authority's roots; every test here has other app directories.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		Robolectric.setupContentProvider(FileProvider.class); // as the manifest declares it
		activity = Robolectric.buildActivity(CT3.class).setup().get();
		// Idling lets CT3's start finish its posted work, including the notification request
		// handled next.
		ShadowLooper.idleMainLooper();
		// The start's notification request is dismissed: Android takes one request at a time.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The system's crop screen, which cropImage looks up.
		ComponentName crop = new ComponentName("com.android.camera", "com.android.camera.CropImage");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(crop);
		IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
		filter.addDataType("image/*");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(crop, filter);
	}

	@After
	public void tearDown() {
		// IsActive is static and a screen built by sendImg may not have been destroyed, so it is
		// cleared after each test.
		ImagePickerActivity.IsActive = false;
	}

	/** The permission screen answers pickFromAlbum's request, through CT3.onRequestPermissionsResult. */
	private void answerPermission(int result) {
		// The permission request is started directly, not through a chooser, so no inner action is
		// checked.
		IntentForResult request = next(ImagePickerJNI.MY_PERMISSION_REQUEST_STORAGE, null);
		assertArrayEquals(READ, request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
		// The result carries names and grant codes in the extras the platform's permission screen
		// returns, which Android turns into an onRequestPermissionsResult call.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, READ)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
	}

	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap is enough, since only its dimensions and the JPEG format are checked.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private Uri picked(byte[] data) {
		// The byte length in the path gives data of different lengths different Uris, and the
		// registered stream is what openInputStream returns for it.
		Uri uri = Uri.parse("content://media/external/images/media/" + data.length);
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(data));
		return uri;
	}

	private static String size(Bitmap b) {
		return b.getWidth() + "x" + b.getHeight();
	}

	private IntentForResult next(int requestCode, String action) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		if (action != null) {
			// Pickers are wrapped in a chooser, so the real intent is read from EXTRA_INTENT.
			Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(action, inner.getAction());
		}
		return started;
	}

	/** The crop screen checked and answered as the system's would: a 160x160 image in EXTRA_OUTPUT. */
	private void cropAndAnswer(File temp) throws Exception {
		IntentForResult crop = next(ImagePickerJNI.CROP_IMAGE, null);
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output Uri is the FileProvider form of the temp file, under the images path.
		assertEquals("content://kr.co.briredex.ct3.glbal.fileprovider/images/" + temp.getName(), out.toString());
		// The crop's input and output are the same Uri, so the crop overwrites the scaled image in
		// place.
		assertEquals(out, crop.intent.getData());
		try (FileOutputStream fos = new FileOutputStream(temp)) {
			fos.write(jpeg(160, 160));
		}
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(out));
		ShadowLooper.idleMainLooper();
	}

	private void assertCompleted(String expectedSize) {
		byte[] bytes = ShadowImagePickerJNI.bytes;
		// size must equal the length of the array handed over.
		assertEquals(bytes.length, ShadowImagePickerJNI.size);
		// The first two bytes must be 0xFF 0xD8, the JPEG start marker, which combined
		// little-endian read 0xd8ff.
		assertEquals(0xd8ff, (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8);
		// Decoding the bytes checks that the image sent has the expected dimensions.
		assertEquals(expectedSize, size(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
	}

	/** Permission asked, granted, a picked image scaled, cropped and its JPEG bytes to native. */
	@Test
	public void pickFromAlbum() throws Exception {
		ImagePickerJNI.pickFromAlbum();
		answerPermission(PackageManager.PERMISSION_GRANTED);

		// Once the permission is granted, the album chooser opens with the PICK_FROM_ALBUM request
		// code.
		IntentForResult chooser = next(ImagePickerJNI.PICK_FROM_ALBUM, Intent.ACTION_PICK);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked(jpeg(2000, 1500))));
		File temp = new File(ImagePickerJNI.getTempFileName());
		// A 2000x1500 pick is scaled to 1024x768: the longer side becomes 1024 and the 4:3 ratio
		// is kept.
		assertEquals("1024x768", size(BitmapFactory.decodeFile(temp.getPath())));

		cropAndAnswer(temp);
		assertCompleted("160x160");
		// The temp file is deleted once the bytes are sent.
		assertFalse(temp.exists());
	}

	@Test
	public void albumPermissionDeniedOrPresent() {
		ImagePickerJNI.pickFromAlbum();
		answerPermission(PackageManager.PERMISSION_DENIED);
		ShadowLooper.idleMainLooper();
		// A denial opens no chooser; instead a dialog is shown whose neutral button opens this
		// app's details in Settings.
		assertNull(shadowOf(activity).getNextStartedActivityForResult()); // no chooser
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:kr.co.briredex.ct3.glbal", settings.getDataString());

		// With the permission already held, pickFromAlbum opens the chooser without asking.
		shadowOf(activity.getApplication()).grantPermissions(READ);
		ImagePickerJNI.pickFromAlbum();
		next(ImagePickerJNI.PICK_FROM_ALBUM, Intent.ACTION_PICK);
	}

	@Test
	public void albumBitmapCancelAndBadData() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(READ);
		ImagePickerJNI.pickFromAlbum();
		IntentForResult chooser = next(ImagePickerJNI.PICK_FROM_ALBUM, null);
		// Without a Uri, the Bitmap in "data" is used; 512x256 is scaled up to 1024x512, so the
		// longer side ends at 1024 whether it starts larger or smaller.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888)));
		File temp = new File(ImagePickerJNI.getTempFileName());
		assertEquals("1024x512", size(BitmapFactory.decodeFile(temp.getPath())));
		cropAndAnswer(temp);
		assertCompleted("160x160");

		ImagePickerJNI.pickFromAlbum();
		// A cancelled chooser reaches nativeOnFail once.
		shadowOf(activity).receiveResult(next(ImagePickerJNI.PICK_FROM_ALBUM, null).intent, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowImagePickerJNI.fails);

		// With invalid image data no longer allowed, decoding the text below gives null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ImagePickerJNI.pickFromAlbum();
		temp = new File(ImagePickerJNI.getTempFileName());
		shadowOf(activity).receiveResult(next(ImagePickerJNI.PICK_FROM_ALBUM, null).intent, Activity.RESULT_OK,
				new Intent().setData(picked("not an image".getBytes())));
		ShadowLooper.idleMainLooper();
		assertEquals(2, ShadowImagePickerJNI.fails);
		// Undecodable data is a second failure, and the temp file is not left behind.
		assertFalse(temp.exists());
	}

	/** The camera writes to EXTRA_OUTPUT; the scanned photo is cropped and sent. */
	@Test
	public void pickFromCamera() throws Exception {
		ImagePickerJNI.pickFromCamera();
		IntentForResult camera = next(ImagePickerJNI.PICK_FROM_CAMERA, MediaStore.ACTION_IMAGE_CAPTURE);
		File temp = new File(ImagePickerJNI.getTempFileName());
		Intent inner = camera.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		// The camera is told to write to the temp file's Uri, so the photo is written straight to
		// that file as a camera would.
		assertEquals(ImagePickerJNI.getTempFileUri(), inner.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		try (FileOutputStream fos = new FileOutputStream(temp)) {
			fos.write(jpeg(1200, 900));
		}
		// The camera answers with no data and the temp path is handed to the media scanner;
		// onScanCompleted is then called by hand with the scanned Uri.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(temp.getPath()));
		activity.onScanCompleted(temp.getPath(), Uri.parse("content://media/external/images/media/7"));

		cropAndAnswer(temp);
		assertCompleted("160x160");
		assertFalse(temp.exists());
	}

	@Test
	public void cameraCancelOrScanFailure() {
		ImagePickerJNI.pickFromCamera();
		// Cancelling the camera is the first failure.
		shadowOf(activity).receiveResult(next(ImagePickerJNI.PICK_FROM_CAMERA, null).intent, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowImagePickerJNI.fails);

		ImagePickerJNI.pickFromCamera();
		shadowOf(activity).receiveResult(next(ImagePickerJNI.PICK_FROM_CAMERA, null).intent, Activity.RESULT_OK, null);
		// A scan that yields no Uri fails and starts no crop.
		activity.onScanCompleted(ImagePickerJNI.getTempFileName(), null);
		ShadowLooper.idleMainLooper();
		assertEquals(2, ShadowImagePickerJNI.fails);
		assertNull(shadowOf(activity).getNextStartedActivityForResult()); // no crop

		// With the crop activity removed, a good scan still fails because cropImage finds no
		// screen.
		shadowOf(activity.getPackageManager()).removeActivity(new ComponentName("com.android.camera", "com.android.camera.CropImage"));
		ImagePickerJNI.pickFromCamera();
		shadowOf(activity).receiveResult(next(ImagePickerJNI.PICK_FROM_CAMERA, null).intent, Activity.RESULT_OK, null);
		activity.onScanCompleted(ImagePickerJNI.getTempFileName(), Uri.parse("content://media/external/images/media/8"));
		ShadowLooper.idleMainLooper();
		assertEquals(3, ShadowImagePickerJNI.fails); // no crop screen
	}

	/** Starts sendImg's screen as Android would and waits (bounded) until its picker is open. */
	private ActivityController<ImagePickerActivity> sendImg(int mode) throws Exception {
		// sendImg starts ImagePickerActivity through CT3, so the started intent is read back and
		// used to build that screen.
		ImagePickerJNI.sendImg("http://127.0.0.1/img", "d", mode);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePickerActivity.class.getName(), started.getComponent().getClassName());
		// setup runs onCreate, which registers the receiver and sets IsActive, letting sendImg
		// send its broadcast.
		ActivityController<ImagePickerActivity> controller = Robolectric.buildActivity(ImagePickerActivity.class, started).setup();
		// count turns nonzero only when the broadcast arrives and opens the picker; the loop waits
		// at most 50 rounds of 100 ms, about 5 seconds.
		for (int i = 0; i < 50 && ImagePickerActivity.count == 0; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		return controller;
	}

	/** sendImg's screen takes the broadcast, picks per mode and the bytes reach native. */
	@Test
	public void sendImgFromAlbum() throws Exception {
		ActivityController<ImagePickerActivity> controller = sendImg(ImagePickerJNI.PICK_FROM_ALBUM);
		// The picker is started by ImagePickerActivity, not by CT3, so that screen's shadow is
		// read.
		IntentForResult chooser = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(ImagePickerJNI.PICK_FROM_ALBUM, chooser.requestCode);
		assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// This path sends the image unscaled and uncropped, so 300x200 arrives as 300x200.
		shadowOf(controller.get()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked(jpeg(300, 200))));
		ShadowLooper.idleMainLooper();
		assertCompleted("300x200");
		// The screen finishes itself after reporting.
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void sendImgFromCameraOrCancel() throws Exception {
		ActivityController<ImagePickerActivity> controller = sendImg(ImagePickerJNI.PICK_FROM_CAMERA);
		IntentForResult chooser = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(ImagePickerJNI.PICK_FROM_CAMERA, chooser.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The camera's inline Bitmap is compressed and sent as 64x48.
		shadowOf(controller.get()).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		ShadowLooper.idleMainLooper();
		assertCompleted("64x48");
		// Destroying the screen clears IsActive and unregisters its receiver before the next
		// sendImg builds another.
		controller.pause().stop().destroy();

		controller = sendImg(ImagePickerJNI.PICK_FROM_ALBUM);
		chooser = shadowOf(controller.get()).getNextStartedActivityForResult();
		// A cancelled pick through sendImg reaches nativeOnFail.
		shadowOf(controller.get()).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowImagePickerJNI.fails);
		controller.pause().stop().destroy();
	}
}
