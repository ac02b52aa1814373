package com.fennolor.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.FennoLorSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/**
 * The custom actions FennolorAboardSDK hands to the SDK core, and the device id change it reports.
 */
public class SdkActionsTest extends AboardGameTest {

    @Test
    public void infoActionsAnswer() throws Exception {
        assertEquals("fennolor", call("getChannelType"));
        assertEquals("1001", call("getAppId"));
        // getAppId and isInit both return their value and repeat it in an on-prefixed callback,
        // and each copy is checked.
        assertEquals("1001", await("onGetAppId").get("appId"));
        assertEquals("0", call("isInit"));
        assertEquals("0", await("onIsInit").get("isInit"));
        assertEquals(String.valueOf(FennoLorSDK.getSdkSvnVersion(game)), call("getSdkSvnVersion"));
        call("getDeviceId");
        HashMap<String, String> deviceId = await("onGetDeviceId");
        assertEquals("0", deviceId.get("state"));
        // The reported device id must equal the device_uuid the SDK sent in its /api/sig request.
        assertEquals(server.last("/api/sig").params.get("device_uuid"), deviceId.get("deviceId"));
    }

    @Test
    public void sharesAnswerWithTheirPlatform() throws Exception {
        call("share2Facebook", "shareType", "0", "targetUrl", "https://localhost:3443/invite");
        HashMap<String, String> facebook = await("onShare2Facebook");
        assertEquals("0", facebook.get("stateCode"));
        assertEquals("facebook", facebook.get("platform"));

        // a text share without its text is refused before the platform is asked
        call("share2Twitter", "shareType", "0");
        assertEquals("-1", await("onShare2Twitter").get("stateCode"));
        // A picture share asked for facebook is expected to fail with stateCode -1 and to report
        // platform none, not the platform asked for.
        call("SharePicture", "platform", "facebook");
        HashMap<String, String> picture = await("onSharePicture");
        assertEquals("-1", picture.get("stateCode"));
        assertEquals("none", picture.get("platform"));
    }

    @Test
    public void loginActionsStartTheLogin() throws Exception {
        // Play Games is off in the game's settings: autoLogin logs in as the device's guest
        assertEquals("success", call("autoLogin"));
        HashMap<String, String> login = await("onLogin");
        assertEquals("0", login.get("flag"));
        // The guest login request carries the SDK's current device id as device_uuid.
        assertEquals(server.last("/v2/guest_login").params.get("device_uuid"), FennoLorSDK.getDeviceId());
        // Ids and tokens handed to the game carry fixed suffixes: the user id ends in $fennolor,
        // and the token in $sdk$1.0$ followed by app id 1001.
        assertTrue(login.get("userId"), login.get("userId").endsWith("$fennolor"));
        assertTrue(login.get("token"), login.get("token").endsWith("$sdk$1.0$1001"));

        assertEquals("success", call("guestQuickLogin"));

        // the guest bound to a full account: the game hears both accounts and the new token
        FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.GUEST_BIND_ACCOUNT,
                "{\"token\":\"t2\",\"openid\":\"o2\",\"guestOpenid\":\"o1\",\"guestToken\":\"t1\"}");
        // The JSON fields reach the game's map by name, so token t2 and guestOpenid o1 come back
        // unchanged.
        HashMap<String, String> bound = await("onGuestBindAccount");
        assertEquals("t2", bound.get("token"));
        assertEquals("o1", bound.get("guestOpenid"));
    }

    @Test
    public void facebookEventsReachTheAppEventsLog() {
        call("setFacebookLoggerDebug", "debug", "true");
        // The count is taken after debug is switched on, so the comparison below sees only what
        // the empty-name event adds, which must be nothing.
        int events = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").size();
        // an event without its name is refused before the Facebook SDK is asked
        call("sendFacebookEvent", "eventName", "");
        assertEquals(events, ShadowLog.getLogsForTag("FacebookSDK.AppEvents").size());
        call("sendFacebookEvent", "eventName", "fb_mobile_level_achieved", "level", "5");
        assertTrue(logged("Created app event") && logged("\"_eventName\":\"fb_mobile_level_achieved\""));
    }

    @Test
    public void deviceIdChangeIsReportedAndBoundToAppsFlyer() {
        // This is read before the notice because the AppsFlyer entry logged below must carry this
        // same id as adDeviceId.
        String appsFlyerId = call("getAppsFlyerId");
        FennoLorSDK.getCommonLinstener().onResponse(ZLSDKStatusCode.CHANGE_DEVICEID_NOTICE,
                "{\"curDeviceId\":\"device-new\",\"cacheDeviceId\":\"device-old\"}");
        // One device-id change is expected to log each of these entries by its bracketed code.
        // Expectations without a closing brace match only a prefix, so more fields may follow.
        assertTrue(logged("[30000001] {deviceId=device-new,cacheDeviceId=device-old}"));
        assertTrue(logged("[30000002] {type=2,deviceId=device-new,cacheDeviceId=device-old"));
        assertTrue(logged("[30000003] {step=1002,deviceId=device-new"));
        assertTrue(logged("[30000004] {adDeviceId=" + appsFlyerId + ",deviceId=device-new"));
        assertTrue(logged("[60000005] {userid=device-new}"));
    }
}
