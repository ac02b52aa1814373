package com.fennolor.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.PaySession;
import com.fennolor.stub.server.SdkServer;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.Purchase;
import com.zalmemex.mipay.MiPayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

/**
 * Pay through Xiaomi, the channel the test assets name, on the Xiaomi billing stand-in (no store:
 * the user cancels), and once on a store that a test makes paid.
 */
@RunWith(RobolectricTestRunner.class)
public class MiPayTest {
    private PaySession session;

    @Before
    public void setUp() throws Exception {
        session = new PaySession();
        session.guestLogin();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void payEndsCancelledWithTheServersBill() {
        assertEquals(PayType.XIAOMI, ZLPayFactory.getPayType());
        session.payUnpaid("PAY_CANCEL", "/v2/get_xiaomi_billid_with_openid", "xiaomi");
        assertTrue(session.server.last("/account2/xiaomiPayInit") != null);
    }

    /** A store where the user pays: the purchase comes back for the bill, and consuming it succeeds. */
    static class PaidStore extends BillingClient {
        private final PurchasesUpdatedListener listener;

        PaidStore(PurchasesUpdatedListener listener) {
            super(listener);
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public int launchBillingFlow(Activity activity, String sku, String billId, String orderId, String webHookUrl) {
            Purchase purchase = new Purchase(sku, billId, orderId, "mi-" + billId, 1);
            listener.onPurchasesUpdated(BillingResponseCode.OK, Collections.singletonList(purchase));
            return BillingResponseCode.OK;
        }

        @Override
        public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
            listener.onConsumeResponse(BillingResponseCode.OK, purchaseToken);
        }
    }

    @Test
    public void paidPurchaseIsCheckedByTheServerAndConsumed() throws Exception {
        MiPayManager manager = MiPayManager.getInstance();
        BillingClient store = (BillingClient) PaySession.field(manager, "mBillingClient");
        PaySession.setField(manager, "mBillingClient", new PaidStore(
                (BillingClient.PurchasesUpdatedListener) PaySession.field(store, "purchasesUpdatedListener")));
        session.pay("order-2", "4.99");
        String billId = session.result(0, "PAY_SUCCESS").get("billId");
        HashMap<String, String> consumed = session.result(1, "PAY_CONSUME_SUCCESS");
        assertEquals(billId, consumed.get("billId"));
        assertEquals("order-2", consumed.get("orderId"));
        assertEquals("paid", session.server.billState(billId));
        SdkServer.Request check = session.server.last("/v2/check_xiaomi_receipt_with_openid");
        assertEquals("mi-" + billId, check.params.get("purchase_token"));
        assertEquals(FennoLorSDK.getUserId(), check.params.get("openid"));
    }

    @Test
    public void pricesAnswerAnEmptyMap() {
        session.assertNoPrices();
    }
}
