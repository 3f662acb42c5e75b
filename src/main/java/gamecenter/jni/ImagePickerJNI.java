/*
 * Lets native code obtain a user-chosen image as JPEG bytes. It picks from the album (after a
 * storage or media-images permission check on API 23+) or takes a camera photo, writes the image
 * to a temporary JPEG in the app's external files directory, and runs a 1:1 crop activity on that
 * file. It then hands the cropped JPEG bytes to nativeOnComplete, or signals nativeOnFail. The
 * host activity must call Init first and forward its onRequestPermissionsResult and
 * onActivityResult calls here, because each step resumes from those callbacks. The temporary path
 * and URI are shared static state: genTempFileName sets them and cleanUp clears them after a
 * result is delivered.
 */
package gamecenter.jni;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.briredex.ct3.glbal.R;

public class ImagePickerJNI
{
    /**
     * Used to start every intent, check permissions and open content streams; set by Init and
     * needed before any other static method runs.
     */
    private static Activity mainActivity;
    /**
     * Each hand-off to native code goes through posts to this handler, and so does the
     * permission-denied dialog.
     */
    private static Handler mainHandler;

    /**
     * Absolute path of the current temporary JPEG, regenerated by each pick call; decoded album
     * images are written here before cropping, and cleanUp deletes the file.
     */
    private static String tempFileName;
    /**
     * URI for tempFileName that is handed to the camera and crop activities: a FileProvider
     * content URI on API 24+, a file URI below; cleanUp sets it to null while tempFileName keeps
     * its last value.
     */
    private static Uri tempFileUri;

    /**
     * Optional; when set, a camera result is media-scanned with this listener and cropImage is not
     * called from here, so the flow continues only from that listener.
     */
    private static MediaScannerConnection.OnScanCompletedListener scannerListener;

    final static String TAG = "ImagePickerJNI";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; no method
     * here starts DIRECT_SEND_IMG, whose result is expected to carry ready JPEG bytes.
     */
    public static final int PICK_FROM_ALBUM = 1;
    public static final int PICK_FROM_CAMERA = 2;
    public static final int CROP_IMAGE = 3;
    public static final int DIRECT_SEND_IMG = 4;

    /**
     * Matched in onRequestPermissionsResult to resume the album pick after the permission dialog.
     */
    public static final int MY_PERMISSION_REQUEST_STORAGE = 1200;  // PERMISSION

    /**
     * Stores the activity, handler and optional scan listener in static fields; a later call
     * replaces them for all callbacks that follow.
     */
    public static void Init(Activity _theActivity, Handler _theHandler, MediaScannerConnection.OnScanCompletedListener _scannerListener)
    {
        mainHandler = _theHandler;
        mainActivity = _theActivity;

        scannerListener = _scannerListener;
    }

    /**
     * Runtime permissions exist only from API 23 (M), so older devices open the picker at once,
     * while newer ones may pause for the permission dialog and resume in
     * onRequestPermissionsResult.
     */
    public static void pickFromAlbum()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            interanlCheckPermission();
        else
            internalPickFromAlbum();
    }

    private static void interanlCheckPermission()
    {
        // Storage 권한 획득
        String[] permissions;

        // From API 33 (TIRAMISU) reading images needs READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            permissions = new String[] { Manifest.permission.READ_MEDIA_IMAGES };
        }
        else
        {
            permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
        }

        // Only ungranted permissions are collected, so the dialog asks for just those.
        List<String> requestPermissionList = new ArrayList<String>();
        for(String permission : permissions)
        {
            // 현재 해당 permission이 허용되어있는지 확인
            if(ContextCompat.checkSelfPermission(mainActivity, permission) != PackageManager.PERMISSION_GRANTED)
            {
                // 거부되었으면 거부된 permission 목록에 추가한다.
                requestPermissionList.add(permission);
            }
        }

        // 거부된 permission이 있으면
        if(requestPermissionList.size() > 0)
        {
            String[] list = requestPermissionList.toArray(new String[requestPermissionList.size()]);
            // 퍼미션을 요청한다. -> onRequestPermissionsResult() 콜백으로 결과받음
            ActivityCompat.requestPermissions(mainActivity, list, MY_PERMISSION_REQUEST_STORAGE);
        }
        else
        {
            // 모든 권한이 허용되어 있으므로 앨범에서 이미지를 선택한다.
            internalPickFromAlbum();
        }
    }

    /**
     * A fresh temp path is made before the picker starts because onActivityResult writes the
     * chosen image to tempFileName; the chooser title comes from the photo string resource.
     */
    private static void internalPickFromAlbum()
    {
        // 앨범에서 이미지 선택하기
        genTempFileName();

        Intent intent = new Intent();

        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        mainActivity.startActivityForResult(Intent.createChooser(intent, mainActivity.getResources().getString(R.string.photo)), PICK_FROM_ALBUM);
    }

    /**
     * Resumes the album pick only when every entry of grantResults is granted; an empty
     * grantResults leaves check_result true and so also starts the picker. Other request codes are
     * ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSION_REQUEST_STORAGE:
                boolean check_result = true;

                // 모든 permission을 허용했는지 체크
                for(int result : grantResults)
                {
                    if(result != PackageManager.PERMISSION_GRANTED)
                    {
                        check_result = false;
                        break;
                    }
                }
                if(check_result)
                {
                    // 모든 권한이 허용되었으므로 앨범에서 이미지를 선택한다.
                    internalPickFromAlbum();
                }
                else
                {
                    // The denial path only shows a dialog; neither nativeOnComplete nor
                    // nativeOnFail is called for it.
                    Log.d(TAG, "Permission always deny");

                    // Posted so the dialog is built and shown on mainHandler's thread.
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
                            alertDialog.setTitle("Notice");
                            alertDialog.setMessage("Storage permission denied. If you want to use it, you need to allow the permission directly in the settings.");

                            // Opens this app's system details page, where the user can grant the
                            // permission by hand.
                            alertDialog.setNeutralButton("Settings", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
                                    mainActivity.startActivity(intent);
                                }
                            });

                            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                            // Not cancelable, so the user must press Settings or Ok to close it.
                            alertDialog.setCancelable(false);

                            alertDialog.create().show();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Dispatches on the request code to the next step: album and camera results lead to cropImage,
     * the crop result is encoded to JPEG bytes for native code, and DIRECT_SEND_IMG bytes are
     * forwarded unchanged. Every failure branch ends in handleOnFail, which also deletes the temp
     * file; unknown request codes are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == PICK_FROM_ALBUM)
        {
            // A null intent counts as failure because the image is read from it.
            if (resultCode != Activity.RESULT_OK || data == null)
            {
                Log.d(TAG, "PICK FROM ALBUM FAIL");
                handleOnFail();
                return;
            }

            Uri albumUri = data.getData();

            // Without a URI the picker may still return a bitmap in the "data" extra, so that is
            // tried before failing.
            if (albumUri == null)
            {
                Log.d(TAG, "RESULT_DATA_BITMAP");

                //이미지를 선택했을 경우 Bitmap 형태로 받는다.
                Bitmap src = data.getParcelableExtra("data");

                if (src != null)
                {
                    try
                    {
                        FileOutputStream fos = new FileOutputStream(new File(tempFileName));

                        // Scales to 1024 pixels wide and keeps the aspect ratio; e.g. 800x600
                        // becomes 1024 x (1024*600/800) = 1024x768, and integer division rounds
                        // the height down.
                        src = Bitmap.createScaledBitmap(src, 1024, 1024 * src.getHeight() / src.getWidth(), true);

                        // Quality 100 JPEG into tempFileName, the file whose URI cropImage passes
                        // to the crop activity.
                        src.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                        fos.close();

                        // Called only after fos is closed, so the crop activity reads a complete
                        // file.
                        cropImage();
                    }
                    catch (Exception e)
                    {
                        Log.d(TAG, e.toString());
                        handleOnFail();
                    }
                }
                else
                { // bitmap이 null을때
                    Log.d(TAG, "PICK FROM ALBUM FAIL + Bitmap is null");
                    handleOnFail();
                }
            }
            else
            {
                Log.d(TAG, "RESULT_DATA_URI");

                // try-with-resources closes both streams even when decoding or scaling throws; the
                // explicit close calls below just close them before cropImage runs.
                try (InputStream input = mainActivity.getContentResolver().openInputStream(albumUri);
                     FileOutputStream fos = new FileOutputStream(new File(tempFileName)))
                {
                    // decodeStream returns null for data it cannot decode; the
                    // NullPointerException this causes on the next line is caught by the generic
                    // catch and reported through handleOnFail.
                    Bitmap src = BitmapFactory.decodeStream(input);

                    // Same 1024-wide scaling as the bitmap branch, e.g. 3000x4000 becomes
                    // 1024x1365.
                    src = Bitmap.createScaledBitmap(src, 1024, 1024 * src.getHeight() / src.getWidth(), true);

                    src.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    input.close();
                    fos.close();

                    cropImage();
                }
                catch (FileNotFoundException e)
                {
                    Log.d(TAG, e.toString());
                    handleOnFail();
                }
                catch (IOException e)
                {
                    Log.d(TAG, e.toString());
                    handleOnFail();
                }
                catch (Exception e)
                {
                    Log.d(TAG, e.toString());
                    handleOnFail();
                }
            }
        }
        else if (requestCode == PICK_FROM_CAMERA)
        {
            // 스냅사진 가져오기 성공
            if(resultCode != Activity.RESULT_OK)
            {
                Log.d(TAG, "PICK FROM CAMEAR FAIL");
                handleOnFail();
                return;
            }

            // With a listener, the captured file is registered with the media scanner and cropping
            // is left to that listener; without one, cropping starts at once.
            if (scannerListener != null)
            {
                String[] paths = new String[1];
                String[] mimeTypes = new String[2];

                // The camera wrote here because pickFromCamera passed tempFileUri as EXTRA_OUTPUT.
                paths[0] = tempFileName;
                mimeTypes[0] = "image/jpeg";
                mimeTypes[1] = "image/jpeg";

                MediaScannerConnection.scanFile(mainActivity.getApplicationContext(), paths, mimeTypes, scannerListener);
            }
            else
            {
                cropImage();
            }
        }
        else if (requestCode == CROP_IMAGE)
        {
            // The cropped image is read only from the returned intent and never from tempFileUri,
            // so a null intent counts as failure.
            if(resultCode != Activity.RESULT_OK || data == null)
            {
                Log.d(TAG, "CROP IMAGE FAIL + " + resultCode);
                handleOnFail();
                return;
            }

            // 크롭된 사진을 JPEG로 변환해 전달한다.
            Bitmap src = null;

            // Crop activities may return the image inline in the "data" extra (requested with
            // return-data true below API 24) or as a URI in the intent data.
            if(data.hasExtra("data") == true)
            {
                Log.d(TAG, "RESULT_DATA_EXTRA");
                src = data.getParcelableExtra("data");
            }
            else
            {
                Uri cropUri = data.getData();

                if (cropUri != null)
                {
                    Log.d(TAG, "RESULT_DATA_URI");

                    try
                    {
                        // An IOException here only logs and leaves src null, which the null check
                        // below turns into a failure.
                        InputStream inputStream = mainActivity.getContentResolver().openInputStream(cropUri);

                        src = BitmapFactory.decodeStream(inputStream);

                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        Log.d(TAG, e.toString());
                    }

                    // Deletes the file at the URI's path after decoding, when such a file exists.
                    File f = new File(cropUri.getPath());
                    if (f.exists() == true)
                        f.delete();
                }
                else
                {
                    Log.d(TAG, "RESULT_DATA_?");
                }
            }

            if (src != null)
            {
                // Encodes in memory so the bytes go straight to native code without another file.
                ByteArrayOutputStream byteArrayOutPutStream = new ByteArrayOutputStream();

                // compress returns false if encoding fails.
                boolean isSuccess = src.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutPutStream);

                if (isSuccess == true)
                {
                    byte[] jpegBytes = byteArrayOutPutStream.toByteArray();

                    // The native signature takes the byte count next to the array; here it is
                    // always the full array length.
                    handleOnComplete(jpegBytes, jpegBytes.length);
                }
                else
                {
                    Log.d(TAG, "CROP IMAGE FAIL + Bitmap compress fail");
                    handleOnFail();
                }

                try {
                    byteArrayOutPutStream.close();
                } catch (IOException e) {
                    Log.d(TAG, "CLOSE " + e.toString());
                }
            }
            else
            { // bitmap이 null을때
                Log.d(TAG, "CROP IMAGE FAIL + Bitmap is null");
                handleOnFail();
            }
        }
        else if(requestCode == DIRECT_SEND_IMG)
        {
            // The bytes from the "img" extra go to native code unchanged, with no crop step.
            if(resultCode == Activity.RESULT_OK && data != null)
            {
                byte[] bytes = data.getByteArrayExtra("img");

                handleOnComplete(bytes, bytes.length);
            }
            else
            {
                Log.d(TAG, "DIRECT SEND IMAGE FAIL + " + resultCode);
                handleOnFail();
            }
        }
    }

    /**
     * Sends the request parameters as a "kr.co.briredex.getphoto" broadcast.
     */
    public static class CallGetPhoto implements Runnable
    {
        private String data;
        private String url;
        private int mode;

        public CallGetPhoto(String _url, String _data, int _mode)
        {
            url = _url;
            data = _data;
            mode = _mode;
        }

        /**
         * sendImg posts this to mainHandler, so the broadcast is sent from the handler's thread
         * once ImagePickerActivity reports it is active.
         */
        public void run()
        {
            final Intent in = new Intent("kr.co.briredex.getphoto");
            in.putExtra("data", data);
            in.putExtra("url", url);
            in.putExtra("mode", mode);
            mainActivity.sendBroadcast(in);
        }
    }

    /**
     * Starts ImagePickerActivity after setting its count to zero, then a background thread polls
     * its static IsActive flag every 500 ms. Once the flag is true, it posts CallGetPhoto with the
     * given values. The wait has no time limit, so the thread keeps polling while IsActive stays
     * false.
     */
    public static void sendImg(final String url, final String data, final int mode)
    {
        Log.d("DS", "START DS");

        ImagePickerActivity.count = 0;

        Intent dialogIntent = new Intent(mainActivity, ImagePickerActivity.class);
        mainActivity.startActivity(dialogIntent);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (!ImagePickerActivity.IsActive)
                {
                    try
                    {
                        // Interrupts are swallowed, so the loop ends only when IsActive becomes
                        // true.
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                CallGetPhoto cb = new CallGetPhoto(url, data, mode);
                mainHandler.post(cb);
                Log.d("DS", "Send Broadcast");
            }
        }).start();
    }

    /**
     * Path of the current temp file; cleanUp deletes the file but leaves this value set.
     */
    public static String getTempFileName()
    {
        return tempFileName;
    }

    /**
     * Null after cleanUp until the next pick generates a new file.
     */
    public static Uri getTempFileUri()
    {
        return tempFileUri;
    }

    /**
     * The URI goes in EXTRA_OUTPUT, so the camera writes the full-size photo to tempFileName;
     * onActivityResult then crops that same file.
     */
    public static void pickFromCamera()
    {
        // 촬영한 사진을 저장할 파일 생성
        genTempFileName();

        Intent intentCamera = new Intent();
        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);

        mainActivity.startActivityForResult(Intent.createChooser(intentCamera, mainActivity.getResources().getString(R.string.photo)), PICK_FROM_CAMERA);
    }

    /**
     * Launches a crop activity on tempFileUri with a 1:1 aspect and 160x160 output; both branches
     * report back under CROP_IMAGE, and the API 24+ branch fails at once when no crop activity
     * resolves.
     */
    public static void cropImage()
    {
        // 크롭 기능 호출

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
        {//7.0

            // From API 24 the file is shared through a content URI, so the crop app needs explicit
            // read and write grants; this first grant names a fixed camera package before any
            // lookup.
            mainActivity.grantUriPermission("com.android.camera", tempFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent intent = new Intent("com.android.camera.action.CROP");

            intent.setDataAndType(tempFileUri, "image/*");
            // Finds activities that handle the crop action for this URI; with none, the flow ends
            // in a toast and handleOnFail.
            List<ResolveInfo> list = mainActivity.getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() == 0)
            {
                Toast.makeText(mainActivity, "Canceled.", Toast.LENGTH_SHORT).show();
                handleOnFail();
                return;
            }
            else
            {
                // Only the first resolved activity is used; it is granted access here and again
                // below, and its component is set on the launched intent.
                mainActivity.grantUriPermission(list.get(0).activityInfo.packageName, tempFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                //크롭 기능 호출
                intent.putExtra("crop", "true");
                intent.putExtra("outputX", 160);
                intent.putExtra("outputY", 160);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // With return-data false and EXTRA_OUTPUT, the crop activity is asked to write the
                // result back into tempFileUri instead of returning a bitmap extra.
                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                // The copy keeps all extras and flags; the explicit component sends it to the
                // resolved activity without a chooser.
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);

                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                mainActivity.grantUriPermission(res.activityInfo.packageName, tempFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                mainActivity.startActivityForResult(i, CROP_IMAGE);
            }
        }
        else
        {
            // Below API 24 the file URI is used directly, return-data true asks for the cropped
            // bitmap in the "data" extra, and a chooser lets the user pick the crop app.
            Intent intent = new Intent();

            intent.setDataAndType(tempFileUri, "image/*");
            intent.putExtra("outputX", 160);
            intent.putExtra("outputY", 160);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            intent.putExtra("crop", "true");
            intent.setAction("com.android.camera.action.CROP");

            mainActivity.startActivityForResult(Intent.createChooser(intent, mainActivity.getResources().getString(R.string.photo)), CROP_IMAGE);
        }
    }

    /**
     * Deletes the current temp file if it exists and clears tempFileUri; because tempFileName is
     * kept, a second call finds no file and does nothing more. Exceptions are logged, not
     * rethrown.
     */
    public static void cleanUp()
    {
        try
        {
            if (tempFileName == null) {
                Log.d("DS", "cleanup1 = nofile");
                return;
            }

            File f = new File(tempFileName);

            if(f.exists() == true)
            {
                if(f.delete() == true)
                {
                    Log.d("IMAGEPICKER", "IMAGEPICKER - CLEANUP");
                }
            }
        }
        catch (Exception e)
        {
            Log.d("DS", "cleanup1 = " + e.toString());
        }

        tempFileUri = null;
    }

    /**
     * Builds tmp_<current millis>.jpg under the app's external files directory, so two calls in
     * the same millisecond yield the same name, and derives the matching URI for the running API
     * level.
     */
    private static void genTempFileName()
    {
        String fileName = "tmp_" + System.currentTimeMillis() + ".jpg";

        tempFileName = mainActivity.getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // The authority must match a FileProvider configured for this directory, or
            // getUriForFile throws.
            tempFileUri = FileProvider.getUriForFile(mainActivity, "kr.co.briredex.ct3.glbal.fileprovider", new File(tempFileName));
        }
        else
        {
            tempFileUri = Uri.fromFile(new File(tempFileName));
        }

        Log.d(TAG, "TEMPFILENAME " + tempFileName);
    }

    /**
     * Implemented in native code; called only from the handler posts below.
     */
    public static native void nativeOnComplete(byte[] imgBytes, int imgSize);
    public static native void nativeOnFail();

    /**
     * Posts the delivery so native code runs on mainHandler's thread, and deletes the temp file
     * right after in the same post.
     */
    public static void handleOnComplete(final byte[] imgBytes, final int imgSize)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                nativeOnComplete(imgBytes, imgSize);
                cleanUp();
            }
        });
    }

    /**
     * Same posting and cleanup as handleOnComplete; used by every failure branch of
     * onActivityResult and cropImage.
     */
    public static void handleOnFail()
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                nativeOnFail();
                cleanUp();
            }
        });
    }
}
