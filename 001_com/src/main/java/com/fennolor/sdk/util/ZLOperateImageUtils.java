/*
 * Persists a device ID string in shared media storage as a file named zl_sdk_deviceid.png under
 * DCIM/Screenshots, and reads it back. saveDeviceIdToPictures and getDeviceIdFromPictures choose a
 * path by API level. Below Q they use File objects in the public directory. From Q on they use
 * MediaStore queries, inserts and content streams. Every write stores the DeviceUtil.encode output
 * of mCodeStr as text, and every read passes the file's text to DeviceUtil.decode, keyed by the
 * file name. The shared instance keeps mContext and mCodeStr between calls, so a save that hits
 * RecoverableSecurityException on R and above can be repeated from onActivityResult with the same
 * values.
 */
package com.fennolor.sdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.fennolor.log.ZLLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Instance fields carry the context and the code string from one call to the next: save, the
 * delete-request retry, and read. Callers therefore reach it through getInstance.
 */
public class ZLOperateImageUtils {

    /**
     * Bitmap height in pixels. With the text baseline at y=70 and a 60-pixel text size, the glyphs
     * fit inside it.
     */
    private static final int DEFAULT_HEIGHT = 100;
    private static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(238,238,238);
    private static final int DEFAULT_TEXT_SIZE = 60;
    /**
     * The context from the last save or read. onActivityResult reuses it to repeat the save.
     */
    private Context mContext;
    private int mPaddingLeft;
    private int mPaddingTop;
    /**
     * The device ID that both save paths encode and write. saveDeviceIdToPictures sets it, and so
     * does generateBitmapWithCodeStr, so it must hold a value before saveImageLessAndroidQ or
     * saveImageGreaterAndroidQ is called directly.
     */
    private String mCodeStr;
    /**
     * The same name is written out literally in both MediaStore selection strings below, so
     * changing it means changing them too.
     */
    private static final String SAVE_FILE_NAME = "zl_sdk_deviceid.png";
    /**
     * This path is relative to the external storage root. Below Q it names the public directory,
     * and from Q on it is the RELATIVE_PATH of the inserted entry.
     */
    private static final String SAVE_FILE_PATH = "DCIM/Screenshots";

    /**
     * Log calls append their text straight after this name with no separator.
     */
    private final String TAG = getClass().getSimpleName();

    private static ZLOperateImageUtils sInstance = null;

    /**
     * Creates the shared instance lazily. The second null check, inside the lock, stops two
     * threads that both passed the first check from each building an instance.
     */
    public static ZLOperateImageUtils getInstance() {
        if (sInstance == null) {
            synchronized (ZLOperateImageUtils.class) {
                if (sInstance == null) {
                    sInstance = new ZLOperateImageUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Draws each character in black on a light grey background, one per 50-pixel column. Example:
     * "AB3" gives a 150x100 bitmap with glyphs at x=8, 58 and 108 on baseline y=70. Returns null
     * on any exception, such as a null string, or an empty one, where width 0 makes createBitmap
     * throw.
     */
    public Bitmap generateBitmapWithCodeStr(String codeStr) {

        try {
            // Overwrites the shared code string, so a later save writes this value.
            mCodeStr = codeStr;
            mPaddingLeft = 0;
            mPaddingTop = 70;
            Bitmap codeBitmap = Bitmap.createBitmap(codeStr.length() * 50, DEFAULT_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(codeBitmap);
            // A fully transparent fill, which the opaque background on the next line then covers.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawColor(DEFAULT_BACKGROUND_COLOR);
            Paint paint = new Paint();
            paint.setColor(Color.rgb(0, 0, 0));
            paint.setFakeBoldText(true);
            paint.setTextSize(DEFAULT_TEXT_SIZE);
            for (int i = 0; i < mCodeStr.length(); i++) {
                mPaddingLeft = i * 50 + 8;
                canvas.drawText(String.valueOf(mCodeStr.charAt(i)), mPaddingLeft, mPaddingTop, paint);
            }
            canvas.save();
            canvas.restore();

            return codeBitmap;
        } catch (Exception e) {
            Log.e("", "", e);
            return null;
        }
    }

    /**
     * Android Q 以下文件存储方法
     * @param ctx  上下文
     */
    public boolean saveImageLessAndroidQ(final Context ctx) {
        try {
            // The public DCIM/Screenshots directory. It is created if absent, and if creation
            // fails the save ends with false.
            File file = Environment.getExternalStoragePublicDirectory(SAVE_FILE_PATH);
            if (!file.exists()){
                boolean isSuccess= file.mkdirs();//如果文件不存在，需要手动新建文件夹,不然无法将图片放入文件中
                if(!isSuccess){//如果文件夹没有创建成功，return
                    ZLLog.getInstance().d(TAG + "saveImageLessAndroidQ Pictures 文件夹不存在，并且未创建成功");
                    return false;
                }
            }

            // For an existing file with the fixed name, deletes the MediaStore entry whose DATA
            // column equals that file's absolute path, before the file is written again below.
            File[] files = file.listFiles();
            if(files != null && files.length > 0) {
                for (File item : files) {
                    if (item.getName().equals(SAVE_FILE_NAME)) {
                        ctx.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + "=?", new String[]{item.getAbsolutePath()});
                    }
                }
            }

            file = new File(file,SAVE_FILE_NAME);
            // Writes the encoded string as text, replacing any previous content, under the .png
            // name.
            FileWriter writer = new FileWriter(file.getAbsolutePath());
            writer.write(DeviceUtil.encode(mCodeStr,SAVE_FILE_NAME));
            writer.flush();
            writer.close();

            Uri uri = Uri.fromFile(file);

            // Asks the media scanner to index the file, so MediaStore queries can later find it by
            // display name.
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            return  true;
        } catch (FileNotFoundException e) {
            Log.e("", "", e);
        } catch (Exception e) {
            Log.e("", "", e);
        }
        // Reached only after an exception, because both catch blocks log and fall through to here.
        ZLLog.getInstance().d(TAG + "saveImageLessAndroidQ Pictures error!");

        return false ;
    }

    /**
     * 保存deviceId到Pictures中
     * @param context
     */
    public boolean saveDeviceIdToPictures(Context context, String deviceId) {
        if (context == null) {
            ZLLog.getInstance().d(TAG + "ZLOperateImageUtils saveDeviceIdToPictures context error!");
            return false;
        }
        // Stored so onActivityResult can repeat this call with the same context and ID.
        mContext = context;
        mCodeStr = deviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveImageGreaterAndroidQ(context);
        } else {
            return saveImageLessAndroidQ(context);
        }
    }

    public boolean saveImageGreaterAndroidQ(final Context context) {
        Uri contentUri = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Selects entries named zl_sdk_deviceid.png, newest modified first. Each match in the
            // loop overwrites contentUri, so the entry kept is the last one visited, which with
            // this order is the least recently modified.
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DISPLAY_NAME},
                    MediaStore.Images.Media.DISPLAY_NAME + "='zl_sdk_deviceid.png'",
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    if (!TextUtils.isEmpty(displayName) && displayName.equals("zl_sdk_deviceid.png")) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            // No entry exists, so a new one is inserted and written. Otherwise the existing entry
            // is overwritten in the else branch.
            if (contentUri == null) {
                // 设置保存参数到ContentValues中
                ContentValues contentValues = new ContentValues();
                // 设置文件名
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, SAVE_FILE_NAME);
                // android Q中不再使用DATA字段，而用RELATIVE_PATH代替
                // RELATIVE_PATH是相对路径不是绝对路径
                // 设置文件的相对路径
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, SAVE_FILE_PATH);
                // 设置文件类型
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/PNG");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // IS_PENDING 0 leaves the entry visible while it is being written. It is only
                    // put on R and above.
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                }

                // EXTERNAL_CONTENT_URI代表外部存储器
                contentUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                // 通过ContentResolver，根据uri将数据流写入相册共享空间
                if (contentUri != null) {
                    // 获得依照contentUri指定的文件操作流
                    OutputStream outputStream = context.getContentResolver().openOutputStream(contentUri);
                    if (outputStream != null) {
                        // 将编码后的deviceId写入文件
                        outputStream.write(DeviceUtil.encode(mCodeStr,SAVE_FILE_NAME).getBytes());
                        // Flush and close before the scan broadcast, so the entry holds the
                        // complete text.
                        outputStream.flush();
                        outputStream.close();
                        // 在相册显示该文件
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                        ZLLog.getInstance().d(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ success!");
                        return true;
                    } else {
                        ZLLog.getInstance().d(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ outputStream error!");
                        return false;
                    }
                } else {
                    ZLLog.getInstance().d(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ Uri error!");
                    return false;
                }
            } else {
                // Overwrites the existing entry through the application context's resolver. If the
                // entry belongs to another app, opening it for writing can raise
                // RecoverableSecurityException, which is handled below.
                OutputStream outputStream = context.getApplicationContext().getContentResolver().openOutputStream(contentUri);
                if (outputStream != null) {
                    // 将编码后的deviceId写入文件
                    outputStream.write(DeviceUtil.encode(mCodeStr,SAVE_FILE_NAME).getBytes());
                    outputStream.flush();
                    outputStream.close();
                    // 在相册显示该文件
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                    ZLLog.getInstance().d(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ success!");
                    return true;
                }
            }

        }catch (RecoverableSecurityException e) {
            ZLLog.getInstance().d(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ RecoverableSecurityException error!");
            Log.e("", "", e);
            // On R and above, the user is asked through the system delete dialog to remove the
            // existing entry. Request code 500010 is matched in onActivityResult, which then saves
            // again and inserts a fresh entry. On Q this branch only logs. Either way the ID is not
            // written yet, so the method returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (contentUri != null) {
                    PendingIntent pendingIntent = MediaStore.createDeleteRequest(context.getContentResolver(), Arrays.asList(contentUri));
                    try {
                        ((Activity)context).startIntentSenderForResult(pendingIntent.getIntentSender(), 500010,
                                null,0, 0,0);
                    } catch (IntentSender.SendIntentException sendException) {
                        Log.e("", "", sendException);
                        ZLLog.getInstance().d(TAG + "ZLOperateImageUtils startIntentSenderForResult error!");
                    }
                } else {
                    ZLLog.getInstance().d(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ contentUri is null!");
                }
            }
            return false;
        } catch (Exception e) {
            // Any other failure, such as an insert or write IOException, ends the save with false.
            ZLLog.getInstance().d(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ Exception error!");
            Log.e("", "", e);
            return false;
        }

        return true;
    }

    /**
     * Must be forwarded from the host Activity's onActivityResult. Any other request code, or a
     * cancelled dialog, is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK  && requestCode == 500010) {
            saveDeviceIdToPictures(mContext, mCodeStr);
        }
    }

    /**
     * 从Pictures中获取存储的DeviceId
     * @param context
     * @return
     */
    public String getDeviceIdFromPictures(Context context) {

        // A null context yields an empty string, not null.
        if (context == null) {
            ZLLog.getInstance().d(TAG + "ZLOperateImageUtils getDeviceIdFromPictures context error!");
            return "";
        }
        mContext = context;
        String picDeviceId = "";
        // Picks the read path that matches the write path used by saveDeviceIdToPictures on this
        // API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            picDeviceId = getDeviceIdGreaterAndroidQ(context);
        } else {
            picDeviceId = getDeviceIdLessAndroidQ();
        }

        // Cuts the value at its first space and then at its first '('. Example: "abc123 (x)"
        // becomes "abc123" in the first step, and "abc123(x)" becomes "abc123" in the second.
        if (picDeviceId != null) {
            if(picDeviceId.contains(" ")) {
                picDeviceId = picDeviceId.substring(0, picDeviceId.indexOf(' '));
            }
        }
        if (picDeviceId != null) {
            if(picDeviceId.contains("(")) {
                picDeviceId = picDeviceId.substring(0, picDeviceId.indexOf('('));
            }
        }
        return picDeviceId;
    }

    /**
     * Android Q 以下设备ID获取
     * @return
     */
    public String getDeviceIdLessAndroidQ() {
        try {
            String deviceId = "";
            // A missing directory means nothing was saved below Q, so an empty string is returned.
            File file = Environment.getExternalStoragePublicDirectory(SAVE_FILE_PATH);
            if (!file.exists()){
                ZLLog.getInstance().d(TAG + "ZLOperateImageUtils getDeviceIdLessAndroidQ picturesfile not exists!");
                return deviceId;
            }

            File[] files = file.listFiles();
            if(files != null && files.length > 0) {
                // Returns from inside the loop at the first file with the fixed name. If none
                // matches, the loop ends and execution falls to the empty return at the end.
                for (File item : files) {
                    String displayName = item.getName();
                    if (displayName.equals(SAVE_FILE_NAME)) {
                        InputStream input = new FileInputStream(item);
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int n = 0;
                        // Reads the whole file into memory in 1 KB chunks. read returns -1 at end
                        // of stream.
                        while (-1 != (n = input.read(buffer))) {
                            outputStream.write(buffer, 0, n);
                        }
                        input.close();
                        deviceId = outputStream.toString();
                        // If decode returns null, the raw file text is returned instead.
                        String result  = DeviceUtil.decode(deviceId,displayName);
                        if (result != null) {
                            deviceId = result;
                        }
                        return deviceId;
                    }
                }
            } else {
                // An empty or unlistable directory gives an empty string.
                return "";
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return "";
    }

    /**
     * Android Q以上版本，获取设备ID
     * @param context
     * @return
     */
    public String getDeviceIdGreaterAndroidQ(Context context) {
        // Declared outside the try so the finally block can close whichever was opened, on every
        // exit path.
        Cursor cursor = null;
        InputStream inputStream = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Same selection and order as the save path. Here the first matching row, the most
            // recently modified, is read and returned.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DISPLAY_NAME},
                    MediaStore.Images.Media.DISPLAY_NAME + "='zl_sdk_deviceid.png'",
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");

            if (cursor != null && cursor.moveToFirst()) {
                do { String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    if (!TextUtils.isEmpty(displayName) && displayName.equals(SAVE_FILE_NAME)) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        if (contentUri != null) {
                            inputStream = context.getContentResolver().openInputStream(contentUri);
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int n = 0;
                            // Copies the entry's content in 1 KB chunks until read returns -1.
                            while (-1 != (n = inputStream.read(buffer))) {
                                outputStream.write(buffer, 0, n);
                            }
                            String deviceId = outputStream.toString();
                            // As on the older path, a null decode result leaves the raw text as
                            // the answer.
                            String result = DeviceUtil.decode(deviceId,displayName);
                            if (result != null) {
                                deviceId = result;
                            }
                            return deviceId;
                        }
                    }
                } while (cursor.moveToNext());
            }

            // No entry with the fixed name was found.
            return "";
        }catch (Exception e) {
            ZLLog.getInstance().d(TAG + "ZLOperateImageUtils getDeviceIdGreaterAndroidQ Exception error!");
            Log.e("", "", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                Log.e("", "", e);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only when the try block threw. The exception is logged and an empty string is
        // returned.
        return "";
    }
}
