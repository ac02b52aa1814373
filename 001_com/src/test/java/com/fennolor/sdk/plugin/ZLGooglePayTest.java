package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.fennolor.sdk.pay.PayType;
import com.fennolor.stub.server.SdkServer;
import com.zalmemex.googlepay.GooglePayManager;
import com.zalmemex.googlepay.listeners.GooglePayCallBack;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;

/**
 * Pay through Google Play on the real billing library, which finds no Play Store here and answers
 * billing unavailable: every pay ends unpaid.
 */
public class ZLGooglePayTest extends PayGameTest {

    @Before
    public void useGooglePlay() {
        // This runs after SdkGameTest.startGame, so init has already run with the asset channel;
        // this switches to Google and re-inits its pay on the game.
        useChannel(PayType.GOOGLE);
    }

    @Test
    public void payEndsUnpaidWithTheServersBill() throws Exception {
        guest();
        // payUnpaid already checked product_id and pay_type on this request; the lines below check
        // the other order fields that pay() passed.
        HashMap<String, String> extra = payUnpaid("PAY_FAIL", "/account2/get_googleplay_billid_with_openid", "googlepay");
        SdkServer.Request order = server.last("/account2/get_googleplay_billid_with_openid");
        assertEquals("s1", order.params.get("server_id"));
        assertEquals("role7", order.params.get("roleid"));
        assertEquals("https://game.invalid/deliver", order.params.get("callback_url"));
        assertEquals(FennoLorSDK.getUserId(), order.params.get("openid"));
        // the billing library never got ready: the pay channel is not inited
        assertEquals("android", extra.get("payType"));
        assertEquals("5", extra.get("errorCode"));
    }

    @Test
    public void payIsRefusedBeforeLoginAndWithoutAnAmount() throws Exception {
        // No one is logged in yet, so the no-user tip shows; the empty amount after login is
        // refused the same way, and neither reaches the server or the pay listener.
        pay("order-1", "0.99");
        assertEquals(FennoLorSDK.getResourceString("error_pay_nouser"), awaitDialog("zl_tip_dialog_content"));
        guest();
        pay("order-1", "");
        assertEquals(FennoLorSDK.getResourceString("parameter_error"), awaitDialog("zl_tip_dialog_content"));
        assertNull(server.last("/account2/get_googleplay_billid_with_openid"));
        assertTrue(payResults.isEmpty());
    }

    @Test
    public void serverErrorOnOrderIsShown() throws Exception {
        guest();
        // The amount "0" is not empty, yet it ends at the product_amount_error tip with no pay
        // result.
        pay("order-1", "0");
        assertEquals(FennoLorSDK.getResourceString("product_amount_error"), awaitDialog("zl_tip_dialog_content"));
        assertTrue(payResults.isEmpty());
    }

    @Test
    public void pricesAnswerAnEmptyMap() throws Exception {
        assertNoPrices();
    }

    @Test
    public void purchaseFromTheStoreIsCheckedByTheServer() throws Exception {
        guest();
        pay("order-1", "0.99");
        String billId = result(0, "PAY_FAIL").get("billId");
        // the user paid the bill after all, and the store reports it
        Purchase purchase = new Purchase("{\"productId\":\"" + PRODUCT + "\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"gp-token\",\"obfuscatedAccountId\":\"" + billId + "\","
                + "\"obfuscatedProfileId\":\"order-1\"}", "gp-signature");
        ((GooglePayCallBack) field(GooglePayManager.getInstance(), "mGooglePayListener")).onPay(0, purchase, null);
        // Results keep their order: 0 is the failed pay, 1 the success for the same bill and 2 the
        // consume failure.
        assertEquals(billId, result(1, "PAY_SUCCESS").get("billId"));
        // checked and paid; consuming it needs the store, which is unavailable
        assertEquals("order-1", result(2, "PAY_CONSUME_FAIL").get("orderId"));
        assertEquals("paid", server.billState(billId));
        assertEquals("gp-signature", server.last("/account2/check_google_receipt_with_openid").params.get("signature"));
    }

    @Test
    public void cancelBillCancelsTheUnpaidBill() throws Exception {
        guest();
        pay("order-1", "0.99");
        String billId = result(0, "PAY_FAIL").get("billId");
        // With "googlepay" and "1" the SDK cancels the pending bill; bill_id leaving the current
        // pay info marks that as done.
        FennoLorSDK.isSDKShowing("googlepay", "1");
        waitUntil("cancelled bill", () -> !FennoLorSDK.get_curPayInfo().containsKey("bill_id"));
        assertEquals("cancelled", server.billState(billId));
        assertEquals("1", server.last("/api/cancel_billid_with_openid").params.get("cancel_type"));
    }
}
