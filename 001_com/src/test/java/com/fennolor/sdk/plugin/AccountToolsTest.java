/*
 * Covers the tools a game calls outside a login: PC login by scanned QR code, the device id, the
 * SDK version, the Play Store page, third-party share and the user center. Tests run against the
 * shared stub server and check the parameters it recorded. The Gallery provider stands in for the
 * device's media store, so the device id kept there can be written and read back across simulated
 * restarts. The install helper makes an ACTION_VIEW Uri resolvable so the store fallback can be
 * seen.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLShareCallbackListener;
import com.fennolor.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account tools a game calls: PC login by QR code, the device id, the SDK version, the Play Store page,
 * third-party share and the user center.
 */
public class AccountToolsTest extends SdkGameTest {

    @Test
    public void pcLogsInWithTheScannedCodeOnceAndOnlyFromALoggedInGame() throws Exception {
        // A PC login needs a logged-in game, so the first try only toasts an error. The second
        // succeeds, and the third reuses a code the server has already consumed.
        String scanned = server.newQrLogin(SdkServer.EXAMPLE_APP_ID);
        FennoLorSDK.winLoginStart(scanned);
        assertEquals(string("error_win_login_need_account_info_error"), toast());

        guest();
        FennoLorSDK.winLoginStart(scanned);
        waitUntil("PC login", () -> string("win_login_success").equals(toast()));
        // The server must receive the uuid part of the scanned text, the part after "uuid=".
        assertEquals(scanned.split("uuid=")[1], server.last("/v2/qrcode_login").params.get("uuid"));

        FennoLorSDK.winLoginStart(scanned);
        assertEquals(string("qrcode_invalid"), awaitDialog("zl_tip_dialog_content"));
    }

    /** The device's gallery: named rows whose files their Uri opens. */
    public static class Gallery extends ContentProvider {
        /**
         * Display names in insert order. A row's id is its index plus one, and that id is also the
         * suffix of its cache file.
         */
        private final List<String> names = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            names.add(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
            // The returned Uri ends in the row's 1-based position. For example, the first insert
            // gets id 1, which openFile maps to gallery-1 and query reports as _ID 1.
            return ContentUris.withAppendedId(uri, names.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME});
            for (int i = 0; i < names.size(); i++) {
                // A row matches when the selection text contains its name in single quotes. For
                // example, a selection such as _display_name='x' returns only the row named x.
                if (selection.contains("'" + names.get(i) + "'")) rows.addRow(new Object[]{i + 1, names.get(i)});
            }
            return rows;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Files live in the cache directory under the row id, so data written through one
                // Uri is read back through the same Uri. Any failure to open is rethrown as
                // IllegalStateException.
                File file = new File(getContext().getCacheDir(), "gallery-" + ContentUris.parseId(uri));
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String deviceIdOfANewStart() throws Exception {
        // Each call begins with newProcess, so the id is worked out afresh. The callback's map is
        // copied into answer, and a state other than "0" fails the test.
        newProcess();
        final Map<String, String> answer = new HashMap<String, String>();
        FennoLorSDK.getDeviceId(game, answer::putAll);
        assertEquals("0", answer.get("state"));
        return answer.get("deviceId");
    }

    @Test
    public void deviceIdOutlivesTheAppsDataInTheGalleryAndAChangeIsReported() throws Exception {
        // The Gallery is registered under the MediaStore authority so the SDK's media queries and
        // writes reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        String deviceId = deviceIdOfANewStart();
        assertEquals(server.last("/api/sig").params.get("device_uuid"), deviceId);

        // Removing the saved id from the SDK's preferences does not change it, and no result
        // reaches the game for a value that is only missing.
        game.getSharedPreferences(FennoLorSDK.TAG, Context.MODE_PRIVATE).edit().remove("device_uuid").commit();
        assertEquals(deviceId, deviceIdOfANewStart());
        assertEquals("[]", names().toString());

        // A different saved value does not replace the id either. The SDK instead reports
        // CHANGE_DEVICEID_NOTICE with the current id and the cached one.
        game.getSharedPreferences(FennoLorSDK.TAG, Context.MODE_PRIVATE).edit().putString("device_uuid", "another").commit();
        assertEquals(deviceId, deviceIdOfANewStart());
        JSONObject change = new JSONObject(await(ZLSDKStatusCode.CHANGE_DEVICEID_NOTICE));
        assertEquals(deviceId, change.getString("curDeviceId"));
        assertEquals("another", change.getString("cacheDeviceId"));
    }

    @Test
    public void sdkVersionComesFromItsAssetAndGoesWithTheSignatureRequest() {
        // The version the SDK reads is the same one it sends as the version parameter of the
        // signature request.
        assertEquals(3061, FennoLorSDK.getSdkSvnVersion(game));
        assertEquals("3061", server.last("/api/sig").params.get("version"));
    }

    private static void install(String uri) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        // Each fake app is named after the Uri's scheme, such as app.for.https or app.for.market,
        // and is added for an ACTION_VIEW intent on that Uri.
        app.activityInfo.packageName = "app.for." + Uri.parse(uri).getScheme();
        app.activityInfo.name = "Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app);
    }

    @Test
    public void playStorePageOpensInTheStoreElseInTheBrowser() {
        String web = "https://play.google.com/store/apps/details?id=" + game.getPackageName();
        install(web);
        // With an empty package name the page opened is the game's own. Here only the https page
        // is resolvable, so the browser link is the one started.
        FennoLorSDK.openGooglePlayStore("");
        idle();
        assertEquals(web, shadowOf(game).getNextStartedActivity().getDataString());

        // Once an app handles the market Uri, that Uri is the one started for the given package.
        install("market://details?id=com.example.other");
        FennoLorSDK.openGooglePlayStore("com.example.other");
        idle();
        assertEquals("market://details?id=com.example.other", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareReportsThePlatformsResult() throws Exception {
        final List<String> shared = Collections.synchronizedList(new ArrayList<String>());
        // Each result is recorded as state then platform. The list is synchronized because the
        // listener and the waiting test may run on different threads.
        ZLShareCallbackListener listener = (state, platform, message) -> shared.add(state + " " + platform);
        FennoLorSDK.shareGameAppWithType(Collections.singletonMap("title", "Come and play"), ThirdSDKUtils.PLATFORM_FB, 3002, listener);
        FennoLorSDK.shareGameAppWithType(new HashMap<String, String>(), ThirdSDKUtils.PLATFORM_LINE, 3002, listener);
        waitUntil("share results", () -> shared.size() == 2);
        // The Facebook share is reported with state 0, and the LINE share, sent an empty map, with
        // -1.
        assertEquals("[0 facebook, -1 line]", shared.toString());
    }

    @Test
    public void userCenterShowsTheServersPageOfTheAccount() throws Exception {
        FennoLorSDK.startUserCenter();
        // Without a login the user center only shows a toast.
        assertEquals(string("error_need_login_first"), toast());

        JSONObject guest = guest();
        FennoLorSDK.startUserCenter();
        ZLUserCenterWebActivity screen = opened(ZLUserCenterWebActivity.class);
        // The account travels in the loaded URL's query. Fetching the same URL straight from the
        // server then shows the page carries the account's showname.
        String page = shadowOf((WebView) screen.findViewById(id("webview_sdk_usercenter"))).getLastLoadedUrl();
        Uri uri = Uri.parse(page);
        assertEquals("/v2/usercenter/getusercenterjsp", uri.getPath());
        assertEquals(guest.getString("userid"), uri.getQueryParameter("userid"));
        assertEquals(guest.getString("token"), uri.getQueryParameter("token"));
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(guest.getString("showname")));
        }
    }
}
