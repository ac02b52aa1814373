package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.pay.PayType;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.stub.server.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A game session for the pay tests: the SDK server stand-in, the SDK inited on it (the storage
 * permission held from an earlier run), a guest login, and what reaches the pay listener.
 */
public class PaySession implements ZLPayCallbackListener {
    public static final String PRODUCT = "com.fennolor.example.gems60";

    public final SdkServer server = new SdkServer();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** Each result at the pay listener: its code's name, then its extra map. */
    public final List<Object[]> results = Collections.synchronizedList(new ArrayList<Object[]>());
    private final List<ZLSDKStatusCode> sdkResults = Collections.synchronizedList(new ArrayList<ZLSDKStatusCode>());

    /** Starts the server and inits the SDK on it; the channel is the one the test assets name. */
    public PaySession() throws Exception {
        server.start(0);
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        FennoLorSDK.is_get_show_plat = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FennoLorSDK.init(activity, new ZLCallbackListener() {
            @Override
            public void onResponse(ZLSDKStatusCode code, String param) {
                sdkResults.add(code);
            }
        }, SdkServer.EXAMPLE_APP_ID, SdkServer.EXAMPLE_APP_KEY, new ArrayList<String>(Arrays.asList(server.url())),
                new ArrayList<String>(Arrays.asList("localhost")), true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sdkResults.contains(ZLSDKStatusCode.INIT_SUCCESS);
            }
        });
    }

    /** Pays through another channel, as init does when the game's settings name it. */
    public void useChannel(PayType payType) {
        ZLPayFactory.setPayType(payType);
        ZLPayFactory.getPay().initPay(activity);
        idle();
    }

    public void guestLogin() {
        FennoLorSDK.guestQuickLogin(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FennoLorSDK.getAccountInfo().isLogined();
            }
        });
    }

    /** The game's pay call: product, order number, amount, currency, server, callback URL, role, ext, old token. */
    public void pay(String orderId, String amount) {
        FennoLorSDK.pay(activity, PRODUCT, orderId, amount, "USD", "s1", "https://game.invalid/deliver", "role7",
                "ext", "", this);
    }

    /**
     * Pays order-1 on a store that does not take the money: the pay ends with code, for the bill
     * that the server made from the order (at orderPath, with payType), still unpaid.
     */
    public HashMap<String, String> payUnpaid(String code, String orderPath, String payType) {
        pay("order-1", "0.99");
        HashMap<String, String> extra = result(0, code);
        assertEquals("order-1", extra.get("orderId"));
        assertEquals("created", server.billState(extra.get("billId")));
        SdkServer.Request order = server.last(orderPath);
        assertEquals(PRODUCT, order.params.get("product_id"));
        assertEquals(payType, order.params.get("pay_type"));
        return extra;
    }

    /** Asks the prices of the game's product and subscription: no store gives any. */
    public void assertNoPrices() {
        assertTrue(prices(false).isEmpty());
        assertTrue(prices(true).isEmpty());
    }

    private Map<String, String> prices(boolean subs) {
        final List<Map<String, String>> answers = new ArrayList<Map<String, String>>();
        ZLPayGetPriceCallbackListener listener = new ZLPayGetPriceCallbackListener() {
            @Override
            public void onGetPriceCallBack(Map<String, String> priceMap) {
                answers.add(priceMap);
            }
        };
        if (subs) {
            FennoLorSDK.getSUBSProductPrice(activity, Arrays.asList(PRODUCT), listener);
        } else {
            FennoLorSDK.getProductPrice(activity, Arrays.asList(PRODUCT), listener);
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        return answers.get(0);
    }

    @Override
    public void onResponse(ZLSDKStatusCode code, HashMap<String, String> extraMap) {
        results.add(new Object[]{code.name(), extraMap});
    }

    /** The extra map of the n-th pay result, once it has come, after checking its code. */
    @SuppressWarnings("unchecked")
    public HashMap<String, String> result(final int n, String code) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() > n;
            }
        });
        assertEquals(code, results.get(n)[0]);
        return (HashMap<String, String>) results.get(n)[1];
    }

    /** The text of the error dialog the SDK shows last. */
    public String shownError() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && errorText(dialog) != null;
            }
        });
        return errorText(ShadowDialog.getLatestDialog()).getText().toString();
    }

    private TextView errorText(Dialog dialog) {
        return dialog.findViewById(activity.getResources().getIdentifier("zl_tip_dialog_content", "id",
                activity.getPackageName()));
    }

    /** Runs the main looper until the condition holds (the SDK's requests run on their own threads). */
    public void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads a private field: how a test reaches a billing client to stand in for its store. */
    public static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    public void stop() {
        server.stop();
    }
}
