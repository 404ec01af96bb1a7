package com.ai.browser.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.ValueCallback;

import com.ai.browser.Activity.ClientActivity;
import com.ai.browser.View.Dialog.ActionSheetDialog;

import java.io.File;

/**
 * A page's file input: offers camera or gallery, then hands the chosen file (or null when the choice
 * is cancelled) to the web view's callback that was set. The activity passes its results on through
 * onActivityResult.
 */
public class PickPhotoUtil {

    public static final int REQUEST_CAMERA = 0x5101;
    public static final int REQUEST_GALLERY = 0x5102;

    /** The callbacks of the current file input (android.webkit's type, which X5's extends). */
    public static ValueCallback<Uri[]> mFilePathCallback;
    public static ValueCallback<Uri> mFilePathCallback4;

    private static Uri mCameraUri;

    private final Activity mActivity;

    public PickPhotoUtil() {
        mActivity = ClientActivity.getInstance();
    }

    /** Asks for camera or gallery; the cancel row answers the page with no file. */
    public void promptDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(mActivity)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        openCamera();
                    }
                })
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        openFileManager();
                    }
                });
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResult(null);
            }
        });
        dialog.show();
    }

    /** Picks an image from the gallery. */
    public void openFileManager() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        start(Intent.createChooser(intent, "选择图片"), REQUEST_GALLERY);
    }

    private void openCamera() {
        File dir = mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir() : mActivity.getCacheDir();
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        mCameraUri = FileProvider.getUriForFile(mActivity, "com.ai.browser.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAMERA);
    }

    private void start(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
    }

    /** Takes the activity's result of a camera or gallery request; false for other requests. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            onResult(resultCode == Activity.RESULT_OK ? mCameraUri : null);
        } else if (requestCode == REQUEST_GALLERY) {
            onResult(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        } else {
            return false;
        }
        return true;
    }

    private static void onResult(Uri uri) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            mFilePathCallback = null;
        }
        if (mFilePathCallback4 != null) {
            mFilePathCallback4.onReceiveValue(uri);
            mFilePathCallback4 = null;
        }
    }
}
