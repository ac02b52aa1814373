package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.fennolor.sdk.pay.PayType;
import com.fennolor.stub.server.SdkServer;
import com.zalmemex.googlepay.GooglePayManager;
import com.zalmemex.googlepay.listeners.GooglePayCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Pay through Google Play on the real billing library, which finds no Play Store here and answers
 * billing unavailable: every pay ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ZLGooglePayTest {
    private PaySession session;

    @Before
    public void setUp() throws Exception {
        session = new PaySession();
        session.useChannel(PayType.GOOGLE);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void payEndsUnpaidWithTheServersBill() {
        session.guestLogin();
        HashMap<String, String> extra = session.payUnpaid("PAY_FAIL", "/account2/get_googleplay_billid_with_openid", "googlepay");
        SdkServer.Request order = session.server.last("/account2/get_googleplay_billid_with_openid");
        assertEquals("s1", order.params.get("server_id"));
        assertEquals("role7", order.params.get("roleid"));
        assertEquals("https://game.invalid/deliver", order.params.get("callback_url"));
        assertEquals(FennoLorSDK.getUserId(), order.params.get("openid"));
        // the billing library never got ready: the pay channel is not inited
        assertEquals("android", extra.get("payType"));
        assertEquals("5", extra.get("errorCode"));
    }

    @Test
    public void payIsRefusedBeforeLoginAndWithoutAnAmount() {
        session.pay("order-1", "0.99");
        assertEquals(FennoLorSDK.getResourceString("error_pay_nouser"), session.shownError());
        session.guestLogin();
        session.pay("order-1", "");
        assertEquals(FennoLorSDK.getResourceString("parameter_error"), session.shownError());
        assertNull(session.server.last("/account2/get_googleplay_billid_with_openid"));
        assertTrue(session.results.isEmpty());
    }

    @Test
    public void serverErrorOnOrderIsShown() {
        session.guestLogin();
        session.pay("order-1", "0");
        assertEquals(FennoLorSDK.getResourceString("product_amount_error"), session.shownError());
        assertTrue(session.results.isEmpty());
    }

    @Test
    public void pricesAnswerAnEmptyMap() {
        session.assertNoPrices();
    }

    @Test
    public void purchaseFromTheStoreIsCheckedByTheServer() throws Exception {
        session.guestLogin();
        session.pay("order-1", "0.99");
        String billId = session.result(0, "PAY_FAIL").get("billId");
        // the user paid the bill after all, and the store reports it
        Purchase purchase = new Purchase("{\"productId\":\"" + PaySession.PRODUCT + "\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"gp-token\",\"obfuscatedAccountId\":\"" + billId + "\","
                + "\"obfuscatedProfileId\":\"order-1\"}", "gp-signature");
        ((GooglePayCallBack) PaySession.field(GooglePayManager.getInstance(), "mGooglePayListener")).onPay(0, purchase, null);
        assertEquals(billId, session.result(1, "PAY_SUCCESS").get("billId"));
        // checked and paid; consuming it needs the store, which is unavailable
        assertEquals("order-1", session.result(2, "PAY_CONSUME_FAIL").get("orderId"));
        assertEquals("paid", session.server.billState(billId));
        assertEquals("gp-signature", session.server.last("/account2/check_google_receipt_with_openid").params.get("signature"));
    }

    @Test
    public void cancelBillCancelsTheUnpaidBill() {
        session.guestLogin();
        session.pay("order-1", "0.99");
        String billId = session.result(0, "PAY_FAIL").get("billId");
        FennoLorSDK.isSDKShowing("googlepay", "1");
        session.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !FennoLorSDK.get_curPayInfo().containsKey("bill_id");
            }
        });
        assertEquals("cancelled", session.server.billState(billId));
        assertEquals("1", session.server.last("/api/cancel_billid_with_openid").params.get("cancel_type"));
    }
}
