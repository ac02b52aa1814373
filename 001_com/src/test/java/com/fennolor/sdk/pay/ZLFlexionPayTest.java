package com.fennolor.sdk.pay;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.PaySession;
import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;
import com.flexionmobile.sdk.billing.ItemType;
import com.flexionmobile.sdk.billing.OnConsumeFinishedCallback;
import com.flexionmobile.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.flexionmobile.sdk.billing.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Pay through Flexion on the Flexion billing stand-in (no store: the user cancels), and a restore
 * on a store that a test makes own a paid purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class ZLFlexionPayTest {
    private PaySession session;

    @Before
    public void setUp() throws Exception {
        session = new PaySession();
        session.useChannel(PayType.FLEXION);
        session.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return (Boolean) PaySession.field(ZLFlexionPay.getInstance(), "flexionIsSupportInApp");
            }
        });
        session.guestLogin();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void payEndsCancelledWithTheServersBill() {
        session.payUnpaid("PAY_CANCEL", "/account2/get_flexion_billid_with_openid", "flexionpay");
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
            callback.onSuccess(itemType, Collections.singletonMap(purchase.getItemId(), purchase));
        }

        @Override
        public void consumePurchase(String token, OnConsumeFinishedCallback callback) {
            callback.onSuccess();
        }
    }

    @Test
    public void restoreChecksAndConsumesAnOwnedPurchase() throws Exception {
        session.pay("order-1", "0.99");
        String billId = session.result(0, "PAY_CANCEL").get("billId");
        // the user paid the bill after all: the store owns the purchase
        PaySession.setField(ZLFlexionPay.getInstance(), "billingService", new OwningStore(session.activity,
                new Purchase(PaySession.PRODUCT, billId, "flexion-token", "flexion-signature")));
        FennoLorSDK.queryGooglePayPurchases(session.activity);
        HashMap<String, String> consumed = session.result(1, "PAY_CONSUME_SUCCESS");
        assertEquals(billId, consumed.get("billId"));
        assertEquals("order-1", consumed.get("orderId"));
        assertEquals("paid", session.server.billState(billId));
        assertEquals("flexion-signature", session.server.last("/account2/check_flexion_receipt_with_openid").params.get("signature"));
    }

    @Test
    public void pricesAnswerAnEmptyMap() {
        session.assertNoPrices();
    }
}
