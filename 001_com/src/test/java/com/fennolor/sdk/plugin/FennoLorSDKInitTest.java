package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.stub.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * SDK init as a game runs it: FennoLorSDK.init, the storage permission granted by the user, the
 * signature and the platform list from the SDK server.
 */
@RunWith(RobolectricTestRunner.class)
public class FennoLorSDKInitTest {

    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final SdkServer server = new SdkServer();
    private Activity activity;

    @Before
    public void setUp() {
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        FennoLorSDK.is_get_show_plat = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private final ZLCallbackListener listener = new ZLCallbackListener() {
        @Override
        public void onResponse(ZLSDKStatusCode code, String param) {
            if (code != ZLSDKStatusCode.HTTP_CONNECT_STATE) {
                results.add(code.name());
            }
        }
    };

    /** Inits against the given servers, grants the permission as the user would, waits for the result. */
    private String init(String appKey, String... urls) throws Exception {
        ArrayList<String> hosts = new ArrayList<String>();
        for (String url : urls) {
            hosts.add(url.replace("https://", "").replaceAll(":\\d+$", ""));
        }
        FennoLorSDK.init(activity, listener, SdkServer.EXAMPLE_APP_ID, appKey, new ArrayList<String>(Arrays.asList(urls)), hosts, true);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull("the permission is explained first", tip);
        tip.findViewById(activity.getResources().getIdentifier("zl_tip_dialog_confirm_btn", "id", activity.getPackageName())).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        FennoLorSDK.handleRequestPermissionsResult(500021, asked, granted);
        long end = System.currentTimeMillis() + 60000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.isEmpty() ? "no result" : results.get(0);
    }

    private static int freePort() throws Exception {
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
        server.start(0);
        server.app(SdkServer.EXAMPLE_APP_ID).hiddenPlatforms.add(ThirdSDKUtils.PLATFORM_TWITTER);
        assertEquals("INIT_SUCCESS", init(SdkServer.EXAMPLE_APP_KEY, server.url(), server.url()));
        assertEquals(InitStatus.INITED, FennoLorSDK.mInitStatus);
        assertEquals(FennoLorSDK.getDeviceId(), server.last("/api/sig").params.get("device_uuid"));
        assertEquals(server.last("/api/get_thirdplat_hide").params.get("sig"), FennoLorSDK.getLocalSignature());
        assertTrue(ZLUIConfig.getInstance().getSdkCheckHidePlatformList().contains(ThirdSDKUtils.PLATFORM_TWITTER));

        // a second init answers at once, without asking the server again
        FennoLorSDK.init(activity, listener, SdkServer.EXAMPLE_APP_ID, SdkServer.EXAMPLE_APP_KEY,
                new ArrayList<String>(Arrays.asList(server.url())), new ArrayList<String>(Arrays.asList("localhost")), true);
        assertEquals(Arrays.asList("INIT_SUCCESS", "INIT_SUCCESS"), results);
        assertEquals(1, sigRequests());
    }

    @Test
    public void wrongAppKeyIsRefused() throws Exception {
        server.start(0);
        assertEquals("INIT_GET_SIG_ERROR", init("not-the-app-key", server.url(), server.url()));
        assertEquals(InitStatus.UNINITED, FennoLorSDK.mInitStatus);
        // a refusal is not retried on the backup server
        assertEquals(1, sigRequests());
    }

    @Test
    public void backupServerIsUsedWhenTheMainServerIsDown() throws Exception {
        server.start(0);
        String down = "https://localhost:" + freePort();
        assertEquals("INIT_SUCCESS", init(SdkServer.EXAMPLE_APP_KEY, down, server.url()));
        assertEquals(1, HttpConstant.getZlSvrIndex());
        assertEquals(server.url(), HttpConstant.getZlSvrUrl());
    }

    @Test
    public void missingAppKeyIsAParameterErrorThatLeavesInitOpen() {
        FennoLorSDK.init(activity, listener, SdkServer.EXAMPLE_APP_ID, "",
                new ArrayList<String>(Arrays.asList("https://localhost:3443")), new ArrayList<String>(Arrays.asList("localhost")), true);
        assertEquals(Arrays.asList("INIT_PARAMETER_ERROR"), results);
        assertEquals(InitStatus.UNINITED, FennoLorSDK.mInitStatus);
    }

    @Test
    public void serverDownEndsInSignatureError() throws Exception {
        String down = "https://localhost:" + freePort();
        assertEquals("INIT_GET_SIG_ERROR", init("key", down, down));
        assertEquals(InitStatus.UNINITED, FennoLorSDK.mInitStatus);
    }
}
