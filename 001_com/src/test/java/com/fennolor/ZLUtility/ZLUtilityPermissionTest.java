/*
 * Checks ZLUtility's camera permission actions, with Robolectric shadows playing the system. The
 * shadow package manager decides whether a rationale should be shown. answerRequest answers the
 * last request and grants the permission when asked, and ForwardingGameActivity passes the answer
 * on to ZLUtility. Results reach the engine as onPermissionResult(requestCode, permission, flag)
 * in EngineCalls, where 1 means granted and 0 not granted. The staged getPermission flow always
 * reports request code 10002 and picks one of three dialogs from the permission state.
 */
package com.fennolor.ZLUtility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.epicgames.ue4.EngineCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ZLUtilityPermissionTest extends EngineTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    /** The system answers the last request as the user chose; the game forwards it. */
    private void answerRequest(int expectedRequestCode, boolean grant) {
        // Must match what ZLUtility passed to requestPermissions: the engine's request code and a
        // list holding only CAMERA.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(expectedRequestCode, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        if (grant) {
            // The grant is made before the result is delivered, so a later checkSelfPermission
            // sees it.
            shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        }
        // Calling the activity's override, not ZLUtility directly, also exercises
        // ForwardingGameActivity's forwarding.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private void assertSettingsOpened() {
        // The app's own details page, addressed by a package: Uri.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void checkRationaleRequestResultAndSettings() {
        // Nothing is granted at the start, and the shadow reports no rationale until the test sets
        // one.
        assertEquals("false", action("checkSelfPermission", "permission", CAMERA));
        assertEquals("false", action("shouldShowRequestPermission", "permission", CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertEquals("true", action("shouldShowRequestPermission", "permission", CAMERA));

        // The request code given by the engine is passed through. The denial reports 0 under 7 and
        // the grant reports 1 under 8.
        action("requestPermissions", "permission", CAMERA, "requestCode", "7");
        answerRequest(7, false);
        action("requestPermissions", "permission", CAMERA, "requestCode", "8");
        answerRequest(8, true);
        assertEquals(Arrays.asList("ZLUtility.onPermissionResult(7, android.permission.CAMERA, 0)",
                "ZLUtility.onPermissionResult(8, android.permission.CAMERA, 1)"), EngineCalls.all());
        assertEquals("true", action("checkSelfPermission", "permission", CAMERA));

        // Both actions must open the same settings page.
        action("showPermissionSettings");
        assertSettingsOpened();
        action("getAppDetailSettingIntent");
        assertSettingsOpened();
    }

    /**
     * Three dialog sets: 1 for the first ask, 2 when a rationale should be shown after a denial,
     * and 3 when it should not, which leads to settings.
     */
    private String getPermission() {
        return action("getPermission", "isNativeReq", "true", "permissionStr", CAMERA,
                "title1", "why", "content1", "c1", "confirmButtonStr1", "ok", "cancelButtonStr1", "no",
                "title2", "again", "content2", "c2", "confirmButtonStr2", "ok", "cancelButtonStr2", "no",
                "title3", "settings", "content3", "c3", "confirmButtonStr3", "ok", "cancelButtonStr3", "no");
    }

    private static void assertDialog(String title) {
        assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void stagedPermissionDialogs() {
        // first ask: why, then the system request, denied
        assertEquals("0", getPermission());
        assertDialog("why");
        click(AlertDialog.BUTTON_POSITIVE);
        answerRequest(10002, false);
        // denied once: explained again, the user cancels
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        getPermission();
        assertDialog("again");
        // Cancelling the second dialog reports 0 under 10002, the second entry below.
        click(AlertDialog.BUTTON_NEGATIVE);
        // denied for good: go to the settings page
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        getPermission();
        assertDialog("settings");
        // Confirming the settings dialog opens the page but reports nothing, which is why only
        // three calls are recorded.
        click(AlertDialog.BUTTON_POSITIVE);
        assertSettingsOpened();
        // granted there: reported at once
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Once granted, no dialog is shown and 1 is reported at once.
        getPermission();
        assertEquals(Arrays.asList("ZLUtility.onPermissionResult(10002, android.permission.CAMERA, 0)",
                "ZLUtility.onPermissionResult(10002, android.permission.CAMERA, 0)",
                "ZLUtility.onPermissionResult(10002, android.permission.CAMERA, 1)"), EngineCalls.all());
    }

    @Test
    public void appDetailSettingDialog() {
        action("showAppDetailSettingAlterDialog", "isNativeReq", "true", "permissionStr", CAMERA,
                "title", "settings", "content", "c", "confirmButtonStr", "ok", "cancelButtonStr", "no");
        assertDialog("settings");
        // The positive button only opens settings and reports nothing.
        click(AlertDialog.BUTTON_POSITIVE);
        assertSettingsOpened();
        action("showAppDetailSettingAlterDialog", "isNativeReq", "true", "permissionStr", CAMERA,
                "title", "settings", "content", "c", "confirmButtonStr", "ok", "cancelButtonStr", "no");
        // The negative button reports 0 under 10002, the only recorded call.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList("ZLUtility.onPermissionResult(10002, android.permission.CAMERA, 0)"), EngineCalls.all());
    }
}
