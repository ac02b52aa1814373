// Stand-in for the Xiaomi billing client (not served): the billing client. No Xiaomi store is on this device, so
// it answers unpaid: the connection is set up, the catalog and the owned purchases are empty, and every
// purchase flow ends with the user cancelling. Answers arrive on the main thread. A test may subclass it to stand in
// for a store where the user pays.
package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);

        void onBillingServiceDisconnected();
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(int responseCode, List<Purchase> purchases);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(int responseCode, String purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored in this stub, though the real client needs it to connect to the
        // store's service.
        return new Builder();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    protected BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponseCode.OK);
            }
        });
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus, final SkuDetailsResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The requested type and skus are not read here; every query gets the same empty
                // list.
                listener.onSkuDetailsResponse(BillingResponseCode.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(BillingResponseCode.OK, new ArrayList<Purchase>());
            }
        });
    }

    /**
     * Starts the purchase of sku for the bill (obfuscatedAccountId) and order (obfuscatedProfileId);
     * its end goes to the PurchasesUpdatedListener.
     */
    public int launchBillingFlow(Activity activity, String sku, String obfuscatedAccountId, String obfuscatedProfileId,
                                 String webHookUrl) {
        // The sku, both ids, the webhook URL and the activity are ignored here, unlike the real
        // client, which opens the store's purchase screen for them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(BillingResponseCode.USER_CANCELED, null);
                }
            }
        });
        return BillingResponseCode.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Every token is answered with ITEM_NOT_OWNED here, even one the caller believes
                // valid, because this stub holds no purchases.
                listener.onConsumeResponse(BillingResponseCode.ITEM_NOT_OWNED, purchaseToken);
            }
        });
    }
}
