/*
 * A singleton holds the state of one image request: getImage raises the busy flag and posts a
 * chooser dialog to the UI thread, and the dialog then launches the camera or gallery activity. A
 * failure or cancel clears the state and reports code 1 to ZLUtility.onGetImage. The busy flag and
 * dialog stay set until reSetGetImage or checkNeedReSetGetImage clears them.
 */
package com.fennolor.sdk.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.log.ZLLog;

import java.io.File;

/**
 * 引擎取图：弹窗选择拍照（请求码 10000，照片写入 FileProvider 的 Uri）或相册（10001）。
 * 结果由游戏转给 ZLUtility.onActivityResult，它读取 getImageUri 并调用 reSetGetImage。
 */
public class ZLPhotoUtils {
    private static final String TAG = "ZLPhotoUtils";
    private static final int REQUEST_CAMERA = 10000;
    private static final int REQUEST_ALBUM = 10001;
    private static final ZLPhotoUtils INSTANCE = new ZLPhotoUtils();

    /**
     * Set as soon as getImage is called, before the dialog exists, and cleared only by
     * reSetGetImage.
     */
    private boolean isGetImage = false;
    /**
     * Kept so checkNeedReSetGetImage can tell whether the chooser is still open; it is null before
     * the first dialog is built and after a reset.
     */
    private AlertDialog chooseDialog;
    /**
     * Set only by the camera choice; the album choice does not touch it.
     */
    private Uri imageUri;

    private ZLPhotoUtils() {
    }

    public static ZLPhotoUtils getInstance() {
        return INSTANCE;
    }

    public boolean isGetImage() {
        return isGetImage;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void reSetGetImage() {
        isGetImage = false;
        chooseDialog = null;
    }

    /**
     * 引擎再次取图时，选择弹窗已关闭说明上次的结果已丢失（游戏回到前台前结果就该到了），重置后下次可重新取图。
     */
    public void checkNeedReSetGetImage() {
        // True both when no dialog has been built and when the previous one was closed by a choice
        // or a cancel.
        if (chooseDialog == null || !chooseDialog.isShowing()) {
            ZLLog.getInstance().d(TAG + " checkNeedReSetGetImage reset");
            reSetGetImage();
        }
    }

    public void getImage(final Activity activity) {
        // Raised on the caller's thread before posting, so isGetImage reads true at once even
        // though the dialog appears later.
        isGetImage = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] items = {getString(activity, "zl_photo_camera"), getString(activity, "zl_photo_album")};
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (which == 0) {
                                // Each capture gets a millisecond-stamped name, so earlier photos
                                // are not overwritten; mkdirs creates the zl_camera folder on
                                // first use.
                                File file = new File(activity.getCacheDir(), "zl_camera/IMG_" + System.currentTimeMillis() + ".jpg");
                                file.getParentFile().mkdirs();
                                // The authority is the package name plus .fileprovider and must
                                // match a provider the app declares, else getUriForFile throws and
                                // the catch below cancels.
                                imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                // Lets the camera app write the photo into the content Uri and
                                // read it back.
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivityForResult(intent, REQUEST_CAMERA);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("image/*");
                                activity.startActivityForResult(intent, REQUEST_ALBUM);
                            }
                        } catch (Exception e) {
                            ZLLog.getInstance().d(TAG + " getImage error! msg = " + e.getMessage());
                            // An exception here, for instance when no activity can handle the
                            // intent, is reported as a failure just like a cancel.
                            cancel();
                        }
                    }
                });
                // Only the back key or a tap outside fires this; picking an item closes the dialog
                // without it, so only a real cancel reports failure.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                });
                chooseDialog = builder.create();
                chooseDialog.show();
            }
        });
    }

    /**
     * Clears the state before telling the engine, so the engine can ask again from inside its
     * failure handling.
     */
    private void cancel() {
        reSetGetImage();
        ZLUtility.onGetImage(1, "failed");
    }

    /**
     * Looks the string up by name at runtime; an unknown name gives id 0, and getString then
     * throws.
     */
    private static String getString(Activity activity, String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
