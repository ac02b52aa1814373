package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.pay.PayType;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.stub.server.SdkServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay tests' game (an SdkGameTest: the SDK inited on the server stand-in, the storage permission held from an
 * earlier run): its pay call and what reaches the pay listener; the channel is the one the test assets name.
 */
public abstract class PayGameTest extends SdkGameTest {
    public static final String PRODUCT = "com.fennolor.example.gems60";

    /** Each result at the pay listener: its code's name, then its extra map. */
    protected final List<Object[]> payResults = Collections.synchronizedList(new ArrayList<Object[]>());
    protected final ZLPayCallbackListener payListener = (code, extraMap) -> payResults.add(new Object[]{code.name(), extraMap});

    /** Pays through another channel, as init does when the game's settings name it. */
    protected void useChannel(PayType payType) {
        ZLPayFactory.setPayType(payType);
        ZLPayFactory.getPay().initPay(game);
        idle();
    }

    /** The game's pay call: product, order number, amount, currency, server, callback URL, role, ext, old token. */
    protected void pay(String orderId, String amount) {
        FennoLorSDK.pay(game, PRODUCT, orderId, amount, "USD", "s1", "https://game.invalid/deliver", "role7",
                "ext", "", payListener);
    }

    /**
     * Pays order-1 on a store that does not take the money: the pay ends with code, for the bill
     * that the server made from the order (at orderPath, with payType), still unpaid.
     */
    protected HashMap<String, String> payUnpaid(String code, String orderPath, String payType) throws Exception {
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
    protected void assertNoPrices() throws Exception {
        assertTrue(prices(false).isEmpty());
        assertTrue(prices(true).isEmpty());
    }

    private Map<String, String> prices(boolean subs) throws Exception {
        final List<Map<String, String>> answers = new ArrayList<Map<String, String>>();
        ZLPayGetPriceCallbackListener listener = answers::add;
        if (subs) {
            FennoLorSDK.getSUBSProductPrice(game, Arrays.asList(PRODUCT), listener);
        } else {
            FennoLorSDK.getProductPrice(game, Arrays.asList(PRODUCT), listener);
        }
        waitUntil("prices", () -> !answers.isEmpty());
        return answers.get(0);
    }

    /** The extra map of the n-th pay result, once it has come, after checking its code. */
    @SuppressWarnings("unchecked")
    protected HashMap<String, String> result(final int n, String code) throws Exception {
        waitUntil("pay result " + n, () -> payResults.size() > n);
        assertEquals(code, payResults.get(n)[0]);
        return (HashMap<String, String>) payResults.get(n)[1];
    }

    /** Reads a private field: how a test reaches a billing client to stand in for its store. */
    protected static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
