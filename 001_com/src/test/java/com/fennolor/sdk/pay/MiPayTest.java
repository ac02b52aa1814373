/*
 * Runs PayGameTest's pay flow against MiPayManager after a guest login. One test lets the default
 * billing client end the pay cancelled, then checks the server's bill and init calls. Another test
 * uses reflection to replace the manager's private billing client with PaidStore, wired to the
 * original client's purchase listener. The purchase then comes straight back, and the server check
 * and consume steps run.
 */
package com.fennolor.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.PayGameTest;
import com.fennolor.stub.server.SdkServer;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.Purchase;
import com.zalmemex.mipay.MiPayManager;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;

/**
 * Pay through Xiaomi, the channel the test assets name, on the Xiaomi billing stand-in (no store:
 * the user cancels), and once on a store that a test makes paid.
 */
public class MiPayTest extends PayGameTest {

    @Before
    public void logIn() throws Exception {
        guest();
    }

    @Test
    public void payEndsCancelledWithTheServersBill() throws Exception {
        payUnpaid("PAY_CANCEL", "/v2/get_xiaomi_billid_with_openid", "xiaomi");
        // Besides the bill request, the cancelled pay must also have reached the pay-init
        // endpoint.
        assertTrue(server.last("/account2/xiaomiPayInit") != null);
    }

    /** A store where the user pays: the purchase comes back for the bill, and consuming it succeeds. */
    static class PaidStore extends BillingClient {
        private final PurchasesUpdatedListener listener;

        /**
         * The listener is kept here as well as passed to the superclass, so launchBillingFlow can
         * report the purchase to it directly.
         */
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
            // The purchase token is "mi-" plus the bill ID, and the server's receipt check is
            // later expected to receive exactly that token.
            Purchase purchase = new Purchase(sku, billId, orderId, "mi-" + billId, 1);
            listener.onPurchasesUpdated(BillingResponseCode.OK, Collections.singletonList(purchase));
            return BillingResponseCode.OK;
        }

        @Override
        public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
            // Consuming always succeeds and echoes the token back.
            listener.onConsumeResponse(BillingResponseCode.OK, purchaseToken);
        }
    }

    @Test
    public void paidPurchaseIsCheckedByTheServerAndConsumed() throws Exception {
        MiPayManager manager = MiPayManager.getInstance();
        // The replacement reuses the purchasesUpdatedListener of the client the manager built, so
        // purchases from PaidStore reach the manager's own handler.
        BillingClient store = (BillingClient) field(manager, "mBillingClient");
        setField(manager, "mBillingClient", new PaidStore(
                (BillingClient.PurchasesUpdatedListener) field(store, "purchasesUpdatedListener")));
        pay("order-2", "4.99");
        // Results are read by position: 0 is the pay success carrying the bill ID, and 1 is the
        // consume success for the same bill and order.
        String billId = result(0, "PAY_SUCCESS").get("billId");
        HashMap<String, String> consumed = result(1, "PAY_CONSUME_SUCCESS");
        assertEquals(billId, consumed.get("billId"));
        assertEquals("order-2", consumed.get("orderId"));
        // After the check, the server holds the bill as paid, and its last receipt check carried
        // PaidStore's token and the logged-in user's ID as openid.
        assertEquals("paid", server.billState(billId));
        SdkServer.Request check = server.last("/v2/check_xiaomi_receipt_with_openid");
        assertEquals("mi-" + billId, check.params.get("purchase_token"));
        assertEquals(FennoLorSDK.getUserId(), check.params.get("openid"));
    }

    @Test
    public void pricesAnswerAnEmptyMap() throws Exception {
        assertNoPrices();
    }
}
