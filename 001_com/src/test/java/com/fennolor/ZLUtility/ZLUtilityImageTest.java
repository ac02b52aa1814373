/*
 * Drives ZLUtility's image actions through the Robolectric game activity and checks what ZLUtility
 * reports to the engine through EngineCalls. getImage shows a chooser, where item 0 is the camera
 * and item 1 the album, and starts an activity for a result. The test sends that result back
 * through the shadow activity. A reported path must then hold the same bytes as the source PNG.
 * Decoding a file to a Bitmap and saving an image through DeviceMediaProvider, registered as the
 * media store, are also covered.
 */
package com.fennolor.ZLUtility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.epicgames.ue4.EngineCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Native graphics mode makes compress and decode produce real PNG data and real bitmaps, which the
 * byte comparisons and the width check need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZLUtilityImageTest extends EngineTest {

    /**
     * Every file is the same blank 3×2 PNG, and the tests rely on files with different names
     * having identical bytes.
     */
    private File png(String name) throws Exception {
        File file = new File(activity.getCacheDir(), "zl_camera/" + name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Sends getImage, picks the chooser's item and returns the activity started for its result. */
    private ShadowActivity.IntentForResult pick(int item) {
        // action already idles the main looper, so the chooser dialog exists when clickOnItem
        // runs.
        action("getImage");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Takes the last recorded call, requires status 0, and strips the prefix and the closing
     * parenthesis to leave the path.
     */
    private String reportedPath() {
        List<String> calls = EngineCalls.all();
        String last = calls.get(calls.size() - 1);
        assertTrue(last, last.startsWith("ZLUtility.onGetImage(0, "));
        return last.substring("ZLUtility.onGetImage(0, ".length(), last.length() - 1);
    }

    @Test
    public void imageFromCameraOrAlbum() throws Exception {
        // Creates androidx FileProvider from its manifest entry for the package's ".fileprovider"
        // authority, including its meta-data. getUriForFile and openOutputStream on its Uris need
        // it.
        String authority = activity.getPackageName() + ".fileprovider";
        Robolectric.buildContentProvider(FileProvider.class)
                .create(activity.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA));
        // The reference bytes. The album and camera results are checked against these.
        byte[] image = Files.readAllBytes(png("picked.png").toPath());

        ShadowActivity.IntentForResult album = pick(1);
        assertEquals(10001, album.requestCode);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri picked = FileProvider.getUriForFile(activity, authority, png("album.png"));
        // The picked Uri points at album.png, a different file with the same bytes, so the
        // comparison below checks content, not the file name.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(image, Files.readAllBytes(new File(reportedPath()).toPath()));

        ShadowActivity.IntentForResult camera = pick(0);
        assertEquals(10000, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes its picture into the Uri it was given
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(image);
        }
        // Data is null here: the picture exists only behind the output Uri that the camera intent
        // carried.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(image, Files.readAllBytes(new File(reportedPath()).toPath()));

        shadowOf(activity).receiveResult(pick(1).intent, Activity.RESULT_CANCELED, null);
        // The album and camera successes are calls 0 and 1, so the cancel is call 2, reported as
        // status 1 with "failed".
        assertEquals("ZLUtility.onGetImage(1, failed)", EngineCalls.all().get(2));
    }

    @Test
    public void aLostPickIsResetByTheNextRequest() {
        pick(1);
        // the result never came back: the next request only resets, the one after picks again
        action("getImage");
        // The resetting request starts no activity at all.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(10001, pick(1).requestCode);
        // Neither the lost pick nor the reset reports anything to the engine.
        assertEquals(Collections.emptyList(), EngineCalls.all());
    }

    @Test
    public void pictureIsDecodedToABitmap() throws Exception {
        String path = png("decode.png").getAbsolutePath();
        action("getPictureData", "filename", path);
        String missing = new File(activity.getCacheDir(), "missing.png").getAbsolutePath();
        action("getPictureData", "filename", missing);
        List<String> calls = EngineCalls.all();
        // The Bitmap's toString ends in an identity hash, so only the prefix up to "@" is checked.
        assertTrue(calls.get(0), calls.get(0).startsWith("ZLUtility.onGetPictureData(0, " + path + ", android.graphics.Bitmap@"));
        assertEquals("ZLUtility.onGetPictureData(1, " + missing + ", null)", calls.get(1));
    }

    @Test
    public void imageIsSavedToTheAlbum() throws Exception {
        // Registered under MediaStore.AUTHORITY, so ZLUtility's inserts and writes end up in
        // media.rows and its cache files.
        DeviceMediaProvider media = Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY);
        String path = png("save.png").getAbsolutePath();
        assertEquals("true", action("saveImageToAlbum", "filename", path, "nameInAlbum", "shot"));
        assertEquals("shot", media.rows.get(0).getAsString(MediaStore.Images.Media.TITLE));
        // Row 1's file holds what ZLUtility wrote. Decoding it to width 3 shows the PNG's pixels
        // arrived.
        Bitmap saved = BitmapFactory.decodeFile(media.file(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)).getPath());
        assertEquals(3, saved.getWidth());
        String missing = new File(activity.getCacheDir(), "missing.png").getAbsolutePath();
        action("saveImageToAlbum", "filename", missing, "nameInAlbum", "shot");
        assertEquals(Arrays.asList("ZLUtility.onSaveImageToAlbum(0, " + path + ", shot)",
                "ZLUtility.onSaveImageToAlbum(1, " + missing + ", )"), EngineCalls.all());
    }
}
