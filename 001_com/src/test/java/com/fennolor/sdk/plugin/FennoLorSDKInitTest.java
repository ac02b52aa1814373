/*
 * Runs FennoLorSDK.init as a game would, with tests that start uninitialised because initSdk is
 * left empty. The permission step is handled by grantPermission: it confirms the tip dialog,
 * grants what was asked and passes the result back. Then comes the signature request to the main
 * or backup URL, followed by the hidden-platform list. Outcomes are read from the result names the
 * game received, FennoLorSDK.mInitStatus, and the requests counted on the stub server.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.stub.server.SdkServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK init as a game runs it: FennoLorSDK.init, the storage permission granted by the user, the
 * signature and the platform list from the SDK server.
 */
public class FennoLorSDKInitTest extends SdkGameTest {

    /** Each test inits the SDK itself. */
    @Override
    protected void initSdk() {
    }

    /** Inits against the given servers, grants the permission as the user would, waits for the result. */
    private String initGrantingPermission(String appKey, String... urls) throws Exception {
        init(appKey, urls);
        return grantPermission();
    }

    /** The user confirms the SDK's explanation and grants the permission it asks for; the init result. */
    private String grantPermission() throws Exception {
        // The tip dialog must exist before any permission request, since confirming it is what
        // starts the request.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull("the permission is explained first", tip);
        tip.findViewById(id("zl_tip_dialog_confirm_btn")).performClick();
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        // The permissions are granted both in the shadow application and through
        // handleRequestPermissionsResult, passing the request code the SDK uses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        FennoLorSDK.handleRequestPermissionsResult(500021, asked, granted);
        waitUntil("init result", () -> !results.isEmpty());
        // Returns the first result's name, such as INIT_SUCCESS.
        return results.get(0)[0];
    }

    private static int freePort() throws Exception {
        // Binding port 0 on loopback gets a free port. Closing the socket straight away leaves a
        // port with nothing listening, which serves as a server that is down.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private int sigRequests() {
        int count = 0;
        for (SdkServer.Request request : server.requests()) {
            if (request.path.equals("/api/sig")) count++;
        }
        return count;
    }

    @Test
    public void initGetsSignatureAndPlatformsFromTheServer() throws Exception {
        // The platform that the server hides must appear in ZLUIConfig's hidden list after init.
        server.app(SdkServer.EXAMPLE_APP_ID).hiddenPlatforms.add(ThirdSDKUtils.PLATFORM_TWITTER);
        assertEquals("INIT_SUCCESS", initGrantingPermission(SdkServer.EXAMPLE_APP_KEY, server.url(), server.url()));
        assertEquals(InitStatus.INITED, FennoLorSDK.mInitStatus);
        assertEquals(FennoLorSDK.getDeviceId(), server.last("/api/sig").params.get("device_uuid"));
        // The platform-list request is signed with the signature that init stored.
        assertEquals(server.last("/api/get_thirdplat_hide").params.get("sig"), FennoLorSDK.getLocalSignature());
        assertTrue(ZLUIConfig.getInstance().getSdkCheckHidePlatformList().contains(ThirdSDKUtils.PLATFORM_TWITTER));

        // a second init answers at once, without asking the server again
        init(SdkServer.EXAMPLE_APP_KEY, server.url());
        assertEquals(Arrays.asList("INIT_SUCCESS", "INIT_SUCCESS"), names());
        assertEquals(1, sigRequests());
    }

    @Test
    public void deviceIdAskedWhileInitAsksForThePermissionIsAnsweredAfterIt() throws Exception {
        init(SdkServer.EXAMPLE_APP_KEY, server.url());
        final Map<String, String> answer = new HashMap<String, String>();
        // The device id is requested before the permission is granted, and its callback is checked
        // only after grantPermission.
        FennoLorSDK.getDeviceId(game, answer::putAll);
        assertEquals("INIT_SUCCESS", grantPermission());
        waitUntil("the device id", () -> !answer.isEmpty());
        assertEquals("0", answer.get("state"));
        assertEquals(server.last("/api/sig").params.get("device_uuid"), answer.get("deviceId"));
    }

    @Test
    public void wrongAppKeyIsRefused() throws Exception {
        // A wrong key fails with INIT_GET_SIG_ERROR and leaves the SDK UNINITED.
        assertEquals("INIT_GET_SIG_ERROR", initGrantingPermission("not-the-app-key", server.url(), server.url()));
        assertEquals(InitStatus.UNINITED, FennoLorSDK.mInitStatus);
        // a refusal is not retried on the backup server
        assertEquals(1, sigRequests());
    }

    @Test
    public void backupServerIsUsedWhenTheMainServerIsDown() throws Exception {
        String down = "https://localhost:" + freePort();
        assertEquals("INIT_SUCCESS", initGrantingPermission(SdkServer.EXAMPLE_APP_KEY, down, server.url()));
        // Index 1 is the second URL passed to init, the backup that answered.
        assertEquals(1, HttpConstant.getZlSvrIndex());
        assertEquals(server.url(), HttpConstant.getZlSvrUrl());
    }

    @Test
    public void missingAppKeyIsAParameterErrorThatLeavesInitOpen() {
        // An empty app key is rejected before any permission dialog, so the result is read without
        // grantPermission.
        init("", "https://localhost:3443");
        assertEquals(Arrays.asList("INIT_PARAMETER_ERROR"), names());
        assertEquals(InitStatus.UNINITED, FennoLorSDK.mInitStatus);
        // so is a missing activity
        FennoLorSDK.init(null, listener, SdkServer.EXAMPLE_APP_ID, SdkServer.EXAMPLE_APP_KEY,
                new ArrayList<String>(Arrays.asList(server.url())), new ArrayList<String>(Arrays.asList("localhost")), true);
        assertEquals(Arrays.asList("INIT_PARAMETER_ERROR", "INIT_PARAMETER_ERROR"), names());
    }

    @Test
    public void serverDownEndsInSignatureError() throws Exception {
        String down = "https://localhost:" + freePort();
        // With both the main and the backup URL down, init ends in INIT_GET_SIG_ERROR and stays
        // UNINITED.
        assertEquals("INIT_GET_SIG_ERROR", initGrantingPermission("key", down, down));
        assertEquals(InitStatus.UNINITED, FennoLorSDK.mInitStatus);
    }
}
