/*
 * Runs PayGameTest's pay flow on the Flexion channel. Before each test the channel is selected,
 * and login waits until the pay singleton's flexionIsSupportInApp flag, read by reflection, is
 * true. The restore test first lets a pay end cancelled to get a bill ID. It then swaps in
 * OwningStore holding a purchase for that bill, so the purchase query finds it, the server checks
 * it and the purchase is consumed.
 */
package com.fennolor.sdk.pay;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.PayGameTest;
import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;
import com.flexionmobile.sdk.billing.ItemType;
import com.flexionmobile.sdk.billing.OnConsumeFinishedCallback;
import com.flexionmobile.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.flexionmobile.sdk.billing.Purchase;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Pay through Flexion on the Flexion billing stand-in (no store: the user cancels), and a restore
 * on a store that a test makes own a paid purchase.
 */
public class ZLFlexionPayTest extends PayGameTest {

    @Before
    public void useFlexionAndLogIn() throws Exception {
        useChannel(PayType.FLEXION);
        waitUntil("Flexion in-app", () -> (Boolean) field(ZLFlexionPay.getInstance(), "flexionIsSupportInApp"));
        guest();
    }

    @Test
    public void payEndsCancelledWithTheServersBill() throws Exception {
        payUnpaid("PAY_CANCEL", "/account2/get_flexion_billid_with_openid", "flexionpay");
    }

    /** A store that owns one paid purchase and consumes it. */
    static class OwningStore extends FlexionBillingServiceAsync {
        private final Purchase purchase;

        OwningStore(Context context, Purchase purchase) {
            super(context);
            this.purchase = purchase;
        }

        @Override
        public void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback) {
            // Every query answers with the single owned purchase keyed by its item ID, whatever
            // item type or IDs were asked for.
            callback.onSuccess(itemType, Collections.singletonMap(purchase.getItemId(), purchase));
        }

        @Override
        public void consumePurchase(String token, OnConsumeFinishedCallback callback) {
            // Consumption always succeeds.
            callback.onSuccess();
        }
    }

    @Test
    public void restoreChecksAndConsumesAnOwnedPurchase() throws Exception {
        pay("order-1", "0.99");
        // The cancelled pay's bill ID is passed into the owned purchase, so the restored purchase
        // matches that bill and order.
        String billId = result(0, "PAY_CANCEL").get("billId");
        // the user paid the bill after all: the store owns the purchase
        setField(ZLFlexionPay.getInstance(), "billingService", new OwningStore(game,
                new Purchase(PRODUCT, billId, "flexion-token", "flexion-signature")));
        // The purchase query drives the restore. Index 1 is the consume success because index 0
        // holds the earlier cancel, and the server's receipt check must carry the store's
        // signature.
        FennoLorSDK.queryGooglePayPurchases(game);
        HashMap<String, String> consumed = result(1, "PAY_CONSUME_SUCCESS");
        assertEquals(billId, consumed.get("billId"));
        assertEquals("order-1", consumed.get("orderId"));
        assertEquals("paid", server.billState(billId));
        assertEquals("flexion-signature", server.last("/account2/check_flexion_receipt_with_openid").params.get("signature"));
    }

    @Test
    public void pricesAnswerAnEmptyMap() throws Exception {
        assertNoPrices();
    }
}
